/*
 * Serves shared-preference reads, writes and removals to other processes as a content-provider
 * handler. Each call takes the store name from the URI's query and the key from the third path
 * segment, then passes the work to SharedPrefsCache with the attached context.
 */
package com.bytedance.sdk.openadsdk.multipro.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bytedance.sdk.openadsdk.multipro.ProviderHandler;

import java.util.List;
import java.util.Map;

/**
 * Server side of {@link MultiProcessSp}: the path is /name/type/key, the store name is the one
 * query parameter, and an update carries the value as its only column.
 */
public class SharedPrefsHandler implements ProviderHandler {
    /**
     * Set by attachContext, which must run before getType, update or delete, since each of them
     * passes this context on.
     */
    private Context context;

    @Override
    public String getProviderName() {
        return "";
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void attachContext(Context context) {
        this.context = context;
    }

    /**
     * Returns the value of the first query parameter the URI yields, whatever its name; a URI
     * without a query gives null.
     */
    private static String spName(Uri uri) {
        for (String name : uri.getQueryParameterNames()) {
            return uri.getQueryParameter(name);
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // Example: /n/string/token?x=prefs gives segments n, string and token, so the store is
        // prefs, the type is string and the key is token. A path of fewer than three segments
        // gives null.
        List<String> path = uri.getPathSegments();
        if (path.size() < 3) {
            return null;
        }
        return SharedPrefsCache.getString(context, spName(uri), path.get(2), path.get(1));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 3 || values == null) {
            return 0;
        }
        // Only the first non-null value is stored, under the key segment, and one row is reported.
        // A short path, null values or only null entries report zero.
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            if (entry.getValue() != null) {
                SharedPrefsCache.put(context, spName(uri), path.get(2), entry.getValue());
                return 1;
            }
        }
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        // With a key segment, only that key is removed; a shorter path clears the whole store.
        // Both branches report one row.
        if (path.size() >= 3) {
            SharedPrefsCache.remove(context, spName(uri), path.get(2));
        } else {
            SharedPrefsCache.clear(context, spName(uri));
        }
        return 1;
    }
}
