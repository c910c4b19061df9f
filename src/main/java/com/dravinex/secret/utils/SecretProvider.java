package com.dravinex.secret.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * SecretColumn 与 RemindColumn 的缓存表，表名取自 URI 的路径
 */
public class SecretProvider extends ContentProvider {

	static final String AUTHORITY = "com.dravinex.secret.provider";
	static final String TABLE_SECRET = "secret";
	static final String TABLE_REMIND = "remind";

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "secret.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE_SECRET + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " secretid INTEGER, content TEXT, bgid INTEGER, bgimage TEXT, liked INTEGER,"
						+ " likenum INTEGER, replynum INTEGER, linknum INTEGER, location TEXT,"
						+ " dtime INTEGER, canreply INTEGER)");
				db.execSQL("CREATE TABLE " + TABLE_REMIND + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " content TEXT, read INTEGER, imageUrl TEXT, bgId INTEGER, secretId INTEGER,"
						+ " linknum INTEGER, location TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String table(Uri uri) {
		return uri.getLastPathSegment();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
				null, null, sortOrder == null ? "_id" : sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(table(uri), null, values);
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
