// Stand-in for the platform SDK core's content query helper: reads the first row of a Uri as a map.
package com.heytap.sdk.core.internal.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class QueryUtils {
    private QueryUtils() {
    }

    public static Map<String, String> query(Context context, Uri uri) {
        Map<String, String> row = new HashMap<>();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
            }
        }
        return row;
    }
}
