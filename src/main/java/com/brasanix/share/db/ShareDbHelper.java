/*
 * Keeps saved lists in one SQLite table, one row per user id and channel name wb. save updates the
 * matching row and inserts only when none matched, so these methods never create a second row for
 * the same pair. Rows are addressed by their position in _id order, which is save order, through
 * LIMIT 1 OFFSET. getInstance hands out one shared helper per application context, and every
 * public method is synchronized on it.
 */
package com.brasanix.share.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brasanix.share.model.ShareItemModel;

/**
 * 本地保存的微博列表与各渠道(wb)列表, 每个用户每个渠道一行, 按保存先后排列
 */
public final class ShareDbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "brasanix_share.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "share_item";
	/** 微博列表所在行的渠道名 */
	private static final String WB_WEIBO = "weibo";

	private static ShareDbHelper instance = null;

	private Context context;

	private ShareDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	public static synchronized ShareDbHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// Activity contexts of the same app map to one application context and reuse the helper. A
		// different application context closes the old helper and opens a new one.
		if (instance == null || instance.context != appContext) {
			if (instance != null) {
				instance.close();
			}
			instance = new ShareDbHelper(appContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "user_id INTEGER, wb TEXT, user_info_url TEXT, language TEXT, country TEXT, list TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so all saved lists are lost and the table is rebuilt
		// empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * @return 保存的行数
	 */
	public synchronized int getCount() {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
		try {
			// COUNT(*) always yields one row; the 0 fallback only covers an empty cursor.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * @param index 位置, 从 0 开始
	 * @return 该位置的行, 没有时为 null
	 */
	public synchronized ShareItemModel getItem(int index) {
		// For example, index 2 skips the two oldest rows. An index past the end yields no row, so
		// the method returns null. Only user_id is read.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT user_id FROM " + TABLE
				+ " ORDER BY _id LIMIT 1 OFFSET ?", new String[] { String.valueOf(index) });
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			return new ShareItemModel(cursor.getInt(0));
		} finally {
			cursor.close();
		}
	}

	/**
	 * 保存某渠道的列表, 同一用户同一渠道只留一行
	 */
	public synchronized void saveWbList(int userId, String wb, String userInfoUrl, String wbList) {
		ContentValues values = new ContentValues();
		values.put("user_info_url", userInfoUrl);
		values.put("list", wbList);
		save(userId, wb, values);
	}

	/**
	 * 保存微博列表及当时的语言和国家, 每个用户只留一行
	 */
	public synchronized void saveWeiboList(int userId, String language, String country, String weiboList) {
		ContentValues values = new ContentValues();
		values.put("language", language);
		values.put("country", country);
		values.put("list", weiboList);
		save(userId, WB_WEIBO, values);
	}

	/**
	 * @param index 位置, 从 0 开始
	 */
	public synchronized void deleteItem(int index) {
		// The subquery picks the _id at that position, so a position past the end deletes nothing.
		getWritableDatabase().execSQL("DELETE FROM " + TABLE + " WHERE _id IN (SELECT _id FROM "
				+ TABLE + " ORDER BY _id LIMIT 1 OFFSET ?)", new Object[] { index });
	}

	private void save(int userId, String wb, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		String[] args = new String[] { String.valueOf(userId), wb };
		// update returns the number of rows changed. 0 means no row exists for this user and
		// channel, so both keys are added to values and a new row is inserted.
		if (db.update(TABLE, values, "user_id = ? AND wb = ?", args) == 0) {
			values.put("user_id", userId);
			values.put("wb", wb);
			db.insert(TABLE, null, values);
		}
	}
}
