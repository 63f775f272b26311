/*
 * One tick of the install dialog's countdown, run on the dialog's main-thread handler once per
 * second. Each tick decrements the dialog's shared countdownSeconds, then either rewrites the
 * install button text and posts a fresh tick, or dismisses the guide once the count reaches zero.
 * A null dialog callback, which is set after dismissal, stops the chain.
 */
package com.ss.android.downloadlib.guide.install;

import android.app.Activity;

import java.util.Locale;

final class CountdownRunnable implements Runnable {

    private static short[] encodedStrings = {-9342, -3526, -1344, 10636, -24215, -24212, -24275, -24215, -10085};
    final InstallHijackDialog dialog;

    @Override // java.lang.Runnable
    public final void run() {
        // dismiss and dismissGuide clear the callback after notifying it, so a null here means the
        // guide has already ended.
        if (dialog.callback == null) {
            return;
        }
        Activity activity = (Activity) dialog.activityRef.get();
        // A finishing host stops the ticks; a host that has already been collected (null) does
        // not.
        if (activity != null && activity.isFinishing()) {
            return;
        }
        InstallHijackDialog dialog = this.dialog;
        dialog.countdownSeconds--;
        InstallHijackDialog dialog2 = this.dialog;
        // With timeoutMillis 3000 the count starts at 3: the first two ticks leave 2 and then 1 on
        // the button, and the third tick reaches 0 and dismisses.
        if (dialog2.countdownSeconds > 0) {
            dialog2.installButton.setText(String.format(Locale.getDefault(), decodeString(0, 9, -24247), Integer.valueOf(this.dialog.countdownSeconds)));
            this.dialog.handler.postDelayed(new CountdownRunnable(this.dialog), 1000L);
            return;
        }
        dialog.dismissGuide();
    }

    CountdownRunnable(InstallHijackDialog dialog) {
        this.dialog = dialog;
    }

    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }

}
