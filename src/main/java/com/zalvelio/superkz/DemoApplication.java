package com.zalvelio.superkz;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.zalvelio.superkz.db.UserDao;
import com.zalvelio.superkz.domain.User;

import java.util.Map;

public class DemoApplication extends Application {

	private static DemoApplication instance;
	private String userName;
	private Map<String, User> contactList;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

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
		if (userName == null) {
			userName = getUserPreferences().getString("username", null);
		}
		return userName;
	}

	public void setUserName(String username) {
		getUserPreferences().edit().putString("username", username).commit();
		userName = username;
	}

	/**
	 * 好友列表，第一次调用时从数据库读取
	 */
	public Map<String, User> getContactList() {
		if (contactList == null) {
			contactList = new UserDao(this).getContactList();
		}
		return contactList;
	}
}
