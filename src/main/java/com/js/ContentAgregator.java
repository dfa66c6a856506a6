/*
 * Reads every row of a content URI into a list of maps that hold only the requested columns.
 */
package com.js;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContentAgregator {

	public ContentAgregator(Activity activity) {
		contentResolver = activity.getContentResolver();
	}

	private ContentResolver contentResolver = null;

	public List<HashMap<String, String>> getData(List<String> columnsList,
			Uri contentURI) {
		Cursor cursor = contentResolver.query(contentURI, null, null, null,
				null);

		List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

		// Each row gives one map, even when all its requested values are null, so the result has
		// one entry per row; a null value leaves its key out instead of storing null.
		while (cursor.moveToNext()) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			for (String column : columnsList) {
				String value = cursor.getString(cursor.getColumnIndex(column));
				if (value != null)
					hashMap.put(column, value);
			}
			dataList.add(hashMap);
		}
		cursor.close();
		return dataList;
	}
}
