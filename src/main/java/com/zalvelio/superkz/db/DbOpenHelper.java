/*
 * Opens the app's SQLite file superkz.db and, when the file is first created, makes three tables:
 * user profiles, local music rows and invite messages. Callers get it through getInstance, which
 * keeps one helper bound to the application context, so every DAO shares one helper and its open
 * database.
 */
package com.zalvelio.superkz.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：联系人、音乐、好友请求
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases instead of
	 * onCreate.
	 */
	private static final int DATABASE_VERSION = 1;
	private static DbOpenHelper instance;
	private Context appContext;

	private static final String USER_TABLE_CREATE = "CREATE TABLE uers ("
			+ "username TEXT PRIMARY KEY, bornDate TEXT, occupation TEXT, sex TEXT, "
			+ "userHeadPhotoURL TEXT, livePlace TEXT, nick TEXT);";

	private static final String MUSIC_TABLE_CREATE = "CREATE TABLE musics ("
			+ "_id TEXT PRIMARY KEY, title TEXT, artist TEXT, duration TEXT, album TEXT, "
			+ "album_id TEXT, size INTEGER, data TEXT);";

	/**
	 * The table name comes from InviteMessgeDao, so the DAO's queries and this schema always name
	 * the same table, and these columns match what the DAO reads back.
	 */
	private static final String INIVTE_MESSAGE_TABLE_CREATE = "CREATE TABLE "
			+ InviteMessgeDao.TABLE_NAME + " ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, groupid TEXT, groupname TEXT, "
			+ "reason TEXT, status INTEGER, time INTEGER, familyName TEXT, photoUrl TEXT, "
			+ "bir TEXT, livePlace TEXT, occupation TEXT, sex TEXT);";

	private DbOpenHelper(Context context) {
		super(context, "superkz.db", null, DATABASE_VERSION);
		appContext = context;
	}

	/**
	 * 每个应用一个实例
	 */
	public static synchronized DbOpenHelper getInstance(Context context) {
		// Keying on the application context means a passed-in Activity is never held. A new helper
		// is built only on first use or when a different application context arrives.
		Context app = context.getApplicationContext();
		if (instance == null || instance.appContext != app) {
			instance = new DbOpenHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This runs only when the database file does not exist yet, so a table added here alone
		// never reaches databases created earlier.
		db.execSQL(USER_TABLE_CREATE);
		db.execSQL(MUSIC_TABLE_CREATE);
		db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
