package com.bytedance.sdk.openadsdk.multipro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * One part of the multi-process provider, chosen by the first segment of the URI path.
 */
public interface ProviderHandler {
    String getProviderName();

    void onCreate();

    void attachContext(Context context);

    String getType(Uri uri);

    Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    Uri insert(Uri uri, ContentValues values);

    int update(Uri uri, ContentValues values, String selection, String[] selectionArgs);

    int delete(Uri uri, String selection, String[] selectionArgs);
}
