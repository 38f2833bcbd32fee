/*
 * Keeps a static registry of live objects by name so other code can find or close them.
 * DeleteActivity finishes every registered Activity and then empties the map.
 */
package com.zalvelio.superkz.utils;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名字登记打开的 Activity（以及音乐服务 "musicservice"）
 */
public class ActivityManager {

	private static Map<String, Object> activities = new HashMap<String, Object>();

	/**
	 * Registering a name again replaces the object stored under it.
	 */
	public static void AddActivity(String name, Object activity) {
		activities.put(name, activity);
	}

	/**
	 * 没有登记时返回 null
	 */
	public static Object GetActivity(String name) {
		return activities.get(name);
	}

	public static void RemoveActivity(String name) {
		activities.remove(name);
	}

	/**
	 * 关闭所有登记的 Activity 并清空
	 */
	public static void DeleteActivity() {
		// Entries that are not Activities, such as the music service, are skipped here but are
		// still removed by clear.
		for (Object o : activities.values()) {
			if (o instanceof Activity) {
				((Activity) o).finish();
			}
		}
		activities.clear();
	}
}
