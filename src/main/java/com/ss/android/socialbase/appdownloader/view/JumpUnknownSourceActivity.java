/*
 * Unpacks an install intent and a JSON config from its extras and asks
 * UnknownSourceInstaller.tryInstallApk to handle the install. When that returns false, it starts
 * the install intent itself, and it finishes in every case.
 */
package com.ss.android.socialbase.appdownloader.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ss.android.socialbase.appdownloader.UnknownSourceInstaller;

import org.json.JSONObject;

/**
 * Invisible step that sends the user to the unknown-sources setting, with the install intent and
 * the install config that UnknownSourceInstaller put in its extras.
 */
public class JumpUnknownSourceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent installIntent = null;
        JSONObject config = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Any Intent extra becomes the install intent and any String extra that parses as JSON
            // becomes the config. Strings that fail to parse are skipped, and a later match
            // replaces an earlier one.
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof Intent) {
                    installIntent = (Intent) value;
                } else if (value instanceof String) {
                    try {
                        config = new JSONObject((String) value);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        // Without a parsed config nothing is started, even if an install intent arrived.
        if (config != null && !UnknownSourceInstaller.tryInstallApk(this, installIntent, config) && installIntent != null) {
            try {
                // Errors from starting, such as no activity to handle the intent, are swallowed so
                // the activity still finishes.
                startActivity(installIntent);
            } catch (Exception ignored) {
            }
        }
        finish();
    }
}
