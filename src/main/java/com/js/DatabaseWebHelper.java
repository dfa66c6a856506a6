/*
 * Wraps one SQLite database, opened at version 1, with map-based insert, update and delete, a
 * query that returns rows as string maps, and a table dump to the log. onCreate and onUpgrade only
 * log, so the schema comes entirely from callers.
 */
package com.js;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DatabaseWebHelper extends SQLiteOpenHelper {

	private String databaseName = null;

	public DatabaseWebHelper(Context context, String DBName) {
		// The version stays 1, so onUpgrade is reached only if this number is raised.
		super(context, DBName, null, 1);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logging.trace("create database " + db.toString());

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logging.trace("upgrage database");

	}

	public long insertInTable(String tableName, Map<String, Object> data) {
		SQLiteDatabase database = this.getWritableDatabase();
		// Returns the new row id, or -1 when the insert fails.
		return database.insert(tableName, null, getContValsByMap(data));
	}

	public int updateInTable(String tableName, Map<String, Object> data,
			String where) {
		SQLiteDatabase database = this.getWritableDatabase();
		// The where text is used as written, with no bound arguments; a null where updates every
		// row. Returns the number of changed rows.
		return database.update(tableName, getContValsByMap(data),
				where, null);

	}

	public int deleteInTable(String tableName, String where) {
		SQLiteDatabase database = this.getWritableDatabase();
		// A null where deletes every row; returns the number of deleted rows.
		return database.delete(tableName, where, null);
	}

	private ContentValues getContValsByMap(Map<String, Object> data) {
		ContentValues cv = new ContentValues();
		Set<String> keySet = data.keySet();
		Iterator<String> iterator = keySet.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Object value = data.get(key);

			// Each value must be non-null, since getClass is called on it.
			String classStr = value.getClass().getName();
			Logging.trace("classStr " + classStr);
			// Only String and Double values are copied. Any other type, such as Integer, is left
			// out without notice, so on insert that column gets its default and on update it stays
			// unchanged.
			if (value.getClass().equals(String.class)) {
				cv.put(key, (String) value);
				Logging.trace("put string " + classStr);
			} else if (value.getClass().equals(Double.class)) {
				cv.put(key, (Double) value);
				Logging.trace("put double " + classStr);
			}
		}

		return cv;
	}

	public List<Map<String, String>> rawQuery(String query) {

		SQLiteDatabase database = this.getWritableDatabase();

		List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();

		Cursor cursor = database.rawQuery(query, null);

		int columnNumber = cursor.getColumnCount();

		while (cursor.moveToNext()) {

			Map<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < columnNumber; i++) {
				// Every column is read with getString, so numbers come back as text; when two
				// result columns share a name, only the later value stays in the map.
				String value = cursor.getString(i);
				String columnName = cursor.getColumnName(i);

				map.put(columnName, value);
			}

			resultList.add(map);

		}
		cursor.close();

		return resultList;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void logDB(String tableName) {
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.query(tableName, null, null, null, null, null,
				null);
		// Moves to the first row so that getType, which needs API 11 and so the HONEYCOMB target,
		// can read column types from it. An empty table has no row to read types from.
		boolean hasRow = cursor.moveToFirst();

		int columnNumber = cursor.getColumnCount();
		String log = "";
		for (int i = 0; i < columnNumber; i++) {
			log += cursor.getColumnName(i) + " ";
			if (hasRow)
				log += cursor.getType(i) + " ";

		}
		log += "\n";
		// Steps back before the first row, so the first moveToNext lands on row 0 again; without
		// this, that row would be missing from the dump.
		cursor.moveToPrevious();
		while (cursor.moveToNext()) {
			for (int i = 0; i < columnNumber; i++) {
				String value = cursor.getString(i);
				log += value + " ";
			}
			log += "\n";

		}
		cursor.close();

		Logging.trace("table " + tableName + "\n" + log);
	}

}
