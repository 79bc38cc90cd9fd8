package com.pelrelio.util;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the upload JSON of the log rows a cursor holds: one object per row with every column.
 * An empty cursor gives an empty string.
 */
public class LogJsonBuilder {

    public static String build(Cursor c, Context context) {
        JSONArray rows = new JSONArray();
        // Reading starts at the first row. The cursor is left past the end and is not closed here.
        if (c.moveToFirst()) {
            do {
                JSONObject row = new JSONObject();
                try {
                    for (String column : c.getColumnNames()) {
                        // Every value is put as a string. JSONObject.put with a null value removes
                        // the key, so a null column is left out of the row.
                        row.put(column, c.getString(c.getColumnIndex(column)));
                    }
                } catch (JSONException e) {
                    // Inside a do-while, continue jumps to the moveToNext check, so a failing row
                    // is skipped and iteration still advances.
                    continue;
                }
                rows.put(row);
            } while (c.moveToNext());
        }
        // This also gives an empty string when every row was skipped.
        return rows.length() == 0 ? "" : rows.toString();
    }
}
