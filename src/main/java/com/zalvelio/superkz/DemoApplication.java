/*
 * Application object holding process-wide state: a static instance for getInstance, the logged-in
 * user name cached from the "user" preferences, and a contact map loaded lazily from UserDao.
 * onCreate registers a contact listener that stores incoming friend requests as InviteMessage rows
 * and raises the unread count on the "item_new_friends" row; when friends are added, it builds
 * contacts from their earlier requests. It also reapplies a saved language choice to the app's
 * resources.
 */
package com.zalvelio.superkz;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.zalvelio.superkz.db.InviteMessgeDao;
import com.zalvelio.superkz.db.UserDao;
import com.zalvelio.superkz.domain.InviteMessage;
import com.zalvelio.superkz.domain.InviteMessage.InviteMesageStatus;
import com.zalvelio.superkz.domain.User;
import com.zalvelio.superkz.utils.MusicSharePreference;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DemoApplication extends Application {

	private static DemoApplication instance;
	private String userName;
	private Map<String, User> contactList;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so getInstance works for any component started after this.
		instance = this;
		// 在任何登录之前注册，登录时收到的好友请求才不会丢
		EMContactManager.getInstance().setContactListener(contactListener);
		// 选过语言时按保存的序号显示，序号与 LanguageSelectActivity.setSelect 相同
		MusicSharePreference sp = new MusicSharePreference(this);
		int index = sp.getLanguageIndex();
		// With no saved choice, or an index outside 1..4, the system locale is kept; index 1 picks
		// Simplified Chinese and index 2 ar-IL, for example.
		if (sp.getLanguage() && index >= 1 && index <= 4) {
			Locale locale = new Locale[] { Locale.SIMPLIFIED_CHINESE, new Locale("ar", "IL"), new Locale("ru", "RU"),
					new Locale("kk", "KZ") }[index - 1];
			Locale.setDefault(locale);
			Configuration config = getResources().getConfiguration();
			config.locale = locale;
			// Updating the application's resources affects strings loaded later through this
			// context.
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}
	}

	/**
	 * 收到的好友请求存入新的朋友列表；同意后的好友存为联系人，资料取自他的请求
	 */
	private EMContactListener contactListener = new EMContactListener() {
		@Override
		public void onContactInvited(String username, String reason) {
			InviteMessage msg = new InviteMessage();
			msg.setFrom(username);
			msg.setReason(reason);
			msg.setStatus(InviteMesageStatus.BEINVITEED);
			new InviteMessgeDao(DemoApplication.this).saveMessage(msg);
			// The "item_new_friends" row is saved by LoginActivity.saveUser; the count changes
			// only in memory here and is read by MainActivity.onResume.
			User newFriends = getContactList().get("item_new_friends");
			newFriends.setUnreadMsgCount(newFriends.getUnreadMsgCount() + 1);
		}

		@Override
		public void onContactAdded(List<String> usernameList) {
			// Only person-to-person requests (no group id) from a sender in the added list who is
			// not yet a contact are used; later duplicates for the same sender are skipped because
			// the first one puts the sender into the map.
			for (InviteMessage msg : new InviteMessgeDao(DemoApplication.this).getMessagesList()) {
				if (msg.getGroupId() == null && usernameList.contains(msg.getFrom())
						&& !getContactList().containsKey(msg.getFrom())) {
					User user = new User();
					user.setUserName(msg.getFrom());
					user.setFamilyName(msg.getFamilyName());
					user.setUserHeadPhotoURL(msg.getPhotoUrl());
					user.setBornDate(msg.getBir());
					user.setLivePlace(msg.getLivePlace());
					user.setOccupation(msg.getOccupation());
					user.setSex(msg.getSex());
					// Written to both the database and the in-memory map so they stay in step
					// without a reload.
					new UserDao(DemoApplication.this).saveContact(user);
					getContactList().put(user.getUserName(), user);
				}
			}
		}
	};

	public static DemoApplication getInstance() {
		return instance;
	}

	private SharedPreferences getUserPreferences() {
		return getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	/**
	 * 当前登录的用户名，还没有登录或注册过时为 null
	 */
	public String getUserName() {
		// Read from preferences once; later calls return the field until setUserName changes it.
		if (userName == null) {
			userName = getUserPreferences().getString("username", null);
		}
		return userName;
	}

	public void setUserName(String username) {
		// commit writes synchronously, so the name is on disk before the field is updated.
		getUserPreferences().edit().putString("username", username).commit();
		userName = username;
	}

	/**
	 * 好友列表，第一次调用时从数据库读取
	 */
	public Map<String, User> getContactList() {
		// Loaded once per process; callers mutate this same map instance, so changes show up
		// everywhere without a reload.
		if (contactList == null) {
			contactList = new UserDao(this).getContactList();
		}
		return contactList;
	}
}
