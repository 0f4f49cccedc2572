package com.gallarel.app.dikeinspection.databaseclasses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallarel.app.dikeinspection.util.Converter;

import java.io.IOException;

/**
 * The app's SQLite database. createDataBase builds it once from the schema and reference data in
 * assets/dikeinspection.sql; every other call works on the one open connection.
 */
public class DatabaseHelper {

	private static final String DB_NAME = "dikeinspection.db";
	private static final String DB_SCRIPT = "dikeinspection.sql";

	private static DatabaseHelper helper;
	private final Context context;
	private SQLiteDatabase db;

	private DatabaseHelper(Context context) {
		this.context = context;
	}

	/**
	 * One helper per application, shared by every screen and task.
	 */
	public static synchronized DatabaseHelper getDataHelper(Context context) {
		Context app = context.getApplicationContext();
		if (helper == null || helper.context != app) {
			helper = new DatabaseHelper(app);
		}
		return helper;
	}

	/**
	 * Runs the asset script when the database file does not exist yet.
	 */
	public synchronized void createDataBase() throws IOException {
		if (context.getDatabasePath(DB_NAME).exists()) {
			return;
		}
		// Converter joins the lines without a separator, so each statement stands on its own line.
		String script = Converter.inputStreamToString(context.getAssets().open(DB_SCRIPT)).toString();
		openDataBase();
		db.beginTransaction();
		try {
			for (String statement : script.split(";")) {
				if (statement.trim().length() > 0) {
					db.execSQL(statement);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void openDataBase() {
		if (db == null || !db.isOpen()) {
			db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		}
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return db.rawQuery(sql, selectionArgs);
	}

	/**
	 * Returns the new row's _id, or -1 when the row could not be inserted.
	 */
	public long insert(String table, ContentValues values) {
		return db.insert(table, null, values);
	}

	public int updateAll(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	public int deleteData(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}
}
