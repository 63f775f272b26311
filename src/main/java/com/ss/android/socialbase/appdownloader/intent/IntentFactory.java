/*
 * Supplies the launch intent for its parent type. The intent's action is built from a stored short
 * table, and its flags make it open as a new task that leaves no history or recents entry.
 */
package com.ss.android.socialbase.appdownloader.intent;

import android.content.Context;
import android.content.Intent;

/**
 * 创建带启动标志的Intent
 */
public final class IntentFactory extends InstallIntentResult {
    @Override
    public final Intent createFlaggedIntent() {
        // The action uses all 34 entries of the table, each XOR-ed with the key.
        Intent intent = new Intent(decode(0, 34, 6562));
        // A new task is required when the intent is started from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    public IntentFactory(Context context) {
        super(context, null);
    }

    private static short[] encodedStrings = {6595, 6604, 6598, 6608, 6605, 6603, 6598, 6540, 6609, 6599, 6614, 6614, 6603, 6604, 6597, 6609, 6540, 6641, 6631, 6625, 6647, 6640, 6635, 6646, 6651, 6653, 6641, 6631, 6646, 6646, 6635, 6636, 6629, 6641};

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }
}
