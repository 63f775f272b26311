/*
 * A ContentProvider that forwards each call to one of three handlers. onCreate sets the shared
 * provider URI, registers the handlers in a fixed order and attaches each to the context before
 * its own onCreate. route matches the first path segment against each handler's provider name,
 * skipping the shared-preferences handler, which takes any URI no other handler claims. getType,
 * query, insert, delete and update all go through route, so a handler's name is its whole routing
 * key.
 */
package com.bytedance.sdk.openadsdk.multipro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.bytedance.sdk.openadsdk.multipro.prefs.SharedPrefsHandler;
import com.bytedance.sdk.openadsdk.multipro.provider.MultiProProvider;
import com.bytedance.sdk.openadsdk.multipro.provider.MultiProcessProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The provider that hosts the SDK's cross-process handlers. A call goes to the handler named by
 * the first path segment; the shared-preferences handler takes the rest.
 */
public class AdProcessProvider extends ContentProvider {
    private final List<ProviderHandler> handlers = new ArrayList<>();
    private final ProviderHandler fallback = new SharedPrefsHandler();

    @Override
    public boolean onCreate() {
        // Sets the provider URI before any handler is created or started.
        ProcessConfig.init(getContext());
        handlers.add(new MultiProProvider());
        handlers.add(new MultiProcessProvider());
        handlers.add(fallback);
        for (ProviderHandler handler : handlers) {
            // attachContext comes before onCreate, so a handler's onCreate can use the context.
            handler.attachContext(getContext());
            handler.onCreate();
        }
        return true;
    }

    private ProviderHandler route(Uri uri) {
        List<String> path = uri.getPathSegments();
        // A URI with no path gives a null name, which no equals call matches, so it goes to the
        // fallback.
        String name = path.isEmpty() ? null : path.get(0);
        for (ProviderHandler handler : handlers) {
            // The fallback is skipped by identity, so it is reached only by default: a path whose
            // first segment matches neither other handler's name lands there.
            if (handler != fallback && handler.getProviderName().equals(name)) {
                return handler;
            }
        }
        return fallback;
    }

    @Override
    public String getType(Uri uri) {
        return route(uri).getType(uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return route(uri).query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return route(uri).insert(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return route(uri).delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return route(uri).update(uri, values, selection, selectionArgs);
    }
}
