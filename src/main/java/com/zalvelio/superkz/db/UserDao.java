/*
 * Stores contacts in the uers table and rebuilds User objects from it. saveContactList replaces
 * the whole table, saveContact and deleteContact change single rows matched by username, and
 * searchContact returns the first row whose chosen column equals a value. getContactList reads
 * every row into a map keyed by username and gives each User an index header. The header comes
 * from the nick column after CHexConver.hexStr2Str, or from the username when nick is empty. The
 * nick column holds the User's familyName in both directions.
 */
package com.zalvelio.superkz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.util.HanziToPinyin;
import com.zalvelio.superkz.domain.User;
import com.zalvelio.superkz.utils.CHexConver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人
 * 
 */
public class UserDao {

	private DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 保存好友list
	 * 
	 * @param contactList
	 */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// 删除原数据表
			db.delete("uers", null, null);
			// 添加数据
			for (User user : contactList) {
				ContentValues values = new ContentValues();
				values.put("username", user.getUserName());
				values.put("bornDate", user.getBornDate());
				values.put("occupation", user.getOccupation());
				values.put("sex", user.getSex());
				values.put("userHeadPhotoURL", user.getUserHeadPhotoURL());
				values.put("livePlace", user.getLivePlace());
				values.put("nick", user.getFamilyName());
				
				// replace overwrites a row that clashes with a unique constraint, so a username
				// repeated in contactList leaves a single row.
				db.replace("uers", null, values);
			}
		}
	}

	/**
	 * 获取contactlist
	 * 
	 * @return
	 */
	public Map<String, User> getContactList() {
		Log.d("getContactList", "getContactList");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, User> users = new HashMap<String, User>();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from uers", null);
			// The cursor starts before the first row, so the first moveToNext lands on row 0. An
			// empty table skips the loop.
			while (cursor.moveToNext()) {
				String username = cursor.getString(cursor.getColumnIndex("username"));
				String borndate = cursor.getString(cursor.getColumnIndex("bornDate"));
				String occupation = cursor.getString(cursor.getColumnIndex("occupation"));
				String sex = cursor.getString(cursor.getColumnIndex("sex"));
				String photourl = cursor.getString(cursor.getColumnIndex("userHeadPhotoURL"));
				String liveplace = cursor.getString(cursor.getColumnIndex("livePlace"));
				String familyName = cursor.getString(cursor.getColumnIndex("nick"));
				
				User user = new User();
				user.setUserName(username);
				user.setFamilyName(familyName);
				user.setBornDate(borndate);
				user.setOccupation(occupation);
				user.setSex(sex);
				user.setUserHeadPhotoURL(photourl);
				user.setLivePlace(liveplace);

				String headerName = null;
				if (!TextUtils.isEmpty(user.getFamilyName())) {//显示该好友的familyname
					// Only the header uses the converted value. The User keeps the raw nick string
					// as its familyName.
					headerName = CHexConver.hexStr2Str(user.getFamilyName());
				} else {//如果为空、则显示好友的Username
					headerName = user.getUserName();
				}
				if (username.equals("item_new_friends") || username.equals("item_groups")) {
					// The two fixed usernames get an empty header, which String.compareTo places
					// before any letter or "#".
					user.setHeader("");
				} else {
					//判断首字符是不是数字
					if(Character.isDigit(headerName.charAt(0))){
						// A leading digit gives "#". For example, a name starting with "3" is
						// filed under "#".
						user.setHeader("#");
					}else{
						//判断是不是英文字母
						user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
								.toUpperCase());
						// The header is the first letter of the first pinyin token's target,
						// upper-cased; for example, "zhang" gives "Z". Anything outside a–z after
						// lower-casing falls back to "#".
						char header = user.getHeader().toLowerCase().charAt(0);
						if (header < 'a' || header > 'z') {
							user.setHeader("#");
						}
					}
				}
				// Keyed by username, so if two rows share a username, the one read last wins.
				users.put(username, user);
			}
			cursor.close();
		}
		return users;
	}

	/**
	 * 删除一个联系人
	 * 
	 * @param username
	 */
	public void deleteContact(String username) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Deletes every row whose username equals the argument, passed as a bound parameter.
			// No match deletes nothing.
			db.delete("uers", "username = ?", new String[] { username });
		}

	}

	/**
	 * 查找联系人
	 * 
	 * @param key 查询的列名
	 * @param value
	 * @return 找到的联系人，没有则为null
	 */
	public User searchContact(String key, String value) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// 列名作为标识符加引号，避免拼接注入
		String column = "\"" + key.replace("\"", "\"\"") + "\"";
		// Only the value is bound as an argument. For example, key a"b becomes "a""b" in the SQL,
		// so it is read as one identifier.
		Cursor cursor = db.rawQuery("select * from uers where " + column + " =?", new String[] {value});
		User user = null;
		// Only the first matching row is used, and no match returns null. Unlike getContactList,
		// this path does not set a header.
		if (cursor.moveToFirst()) {
			user = new User();
			String username = cursor.getString(cursor.getColumnIndex("username"));
			String borndate = cursor.getString(cursor.getColumnIndex("bornDate"));
			String occupation = cursor.getString(cursor.getColumnIndex("occupation"));
			String sex = cursor.getString(cursor.getColumnIndex("sex"));
			String photourl = cursor.getString(cursor.getColumnIndex("userHeadPhotoURL"));
			String liveplace = cursor.getString(cursor.getColumnIndex("livePlace"));
			String familyName = cursor.getString(cursor.getColumnIndex("nick"));
			
			user.setUserName(username);
			user.setFamilyName(familyName);
			user.setBornDate(borndate);
			user.setOccupation(occupation);
			user.setSex(sex);
			user.setUserHeadPhotoURL(photourl);
			user.setLivePlace(liveplace);

		}
		// The cursor is closed whether or not a row was found.
		cursor.close();
		return user;
	}

	/**
	 * 保存一个联系人
	 * 
	 * @param user
	 */
	public void saveContact(User user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Uses the same column mapping as saveContactList, with familyName stored under nick.
		ContentValues values = new ContentValues();
		values.put("username", user.getUserName());
		values.put("bornDate", user.getBornDate());
		values.put("occupation", user.getOccupation());
		values.put("sex", user.getSex());
		values.put("userHeadPhotoURL", user.getUserHeadPhotoURL());
		values.put("livePlace", user.getLivePlace());
		values.put("nick", user.getFamilyName());

		db.replace("uers", null, values);

		if (db.isOpen()) {
			db.replace("uers", null, values);
		}
	}
}
