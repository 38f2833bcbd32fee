/*
 * Reads and writes friend and group requests in the new_friends_msgs table through the shared
 * DbOpenHelper. saveMessage inserts a row stamped with the current time, updateMessage changes
 * chosen columns by row id, and getMessagesList rebuilds InviteMessage objects newest first. The
 * status column holds the enum ordinal, so all three methods rely on InviteMesageStatus keeping
 * its order.
 */
package com.zalvelio.superkz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvelio.superkz.domain.InviteMessage;
import com.zalvelio.superkz.domain.InviteMessage.InviteMesageStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友请求和群申请
 */
public class InviteMessgeDao {
	static final String TABLE_NAME = "new_friends_msgs";

	private DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 获取所有请求，最新的在前
	 */
	public List<InviteMessage> getMessagesList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		if (db.isOpen()) {
			// Sorting by id after time also puts rows saved in the same millisecond in reverse
			// insert order.
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " order by time desc, id desc", null);
			while (cursor.moveToNext()) {
				InviteMessage msg = new InviteMessage();
				msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
				msg.setFrom(cursor.getString(cursor.getColumnIndex("username")));
				msg.setGroupId(cursor.getString(cursor.getColumnIndex("groupid")));
				msg.setGroupName(cursor.getString(cursor.getColumnIndex("groupname")));
				msg.setReason(cursor.getString(cursor.getColumnIndex("reason")));
				// The stored ordinal indexes values(): 0 gives BEINVITEED and 4 gives REFUSED. A
				// number outside 0 to 4 throws here.
				msg.setStatus(InviteMesageStatus.values()[cursor.getInt(cursor.getColumnIndex("status"))]);
				msg.setFamilyName(cursor.getString(cursor.getColumnIndex("familyName")));
				msg.setPhotoUrl(cursor.getString(cursor.getColumnIndex("photoUrl")));
				msg.setBir(cursor.getString(cursor.getColumnIndex("bir")));
				msg.setLivePlace(cursor.getString(cursor.getColumnIndex("livePlace")));
				msg.setOccupation(cursor.getString(cursor.getColumnIndex("occupation")));
				msg.setSex(cursor.getString(cursor.getColumnIndex("sex")));
				msgs.add(msg);
			}
			cursor.close();
		}
		// The list is empty when the table has no rows or the database is not open.
		return msgs;
	}

	/**
	 * 保存一条收到的请求，时间为现在
	 */
	public void saveMessage(InviteMessage message) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			// Only sender, reason, status and time are written. The group and profile columns stay
			// null until updateMessage fills them, and the id comes from AUTOINCREMENT.
			values.put("username", message.getFrom());
			values.put("reason", message.getReason());
			values.put("status", message.getStatus().ordinal());
			values.put("time", System.currentTimeMillis());
			db.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * 更新一条请求，values 的键是列名
	 */
	public void updateMessage(int msgId, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Example: values holding status=3 with msgId 7 sets row 7 to AGREED. An id with no
			// row changes nothing.
			db.update(TABLE_NAME, values, "id = ?", new String[] { String.valueOf(msgId) });
		}
	}
}
