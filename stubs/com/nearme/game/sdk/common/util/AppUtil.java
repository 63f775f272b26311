// Stand-in for the game-centre sign-in SDK's process helper: finishes the game's activities and kills its process.
package com.nearme.game.sdk.common.util;

import android.app.Activity;
import android.os.Process;

public class AppUtil {
    public static void exitGameProcess(Activity activity) {
        System.out.println("[game-centre] exitGameProcess");
        activity.finishAffinity();
        Process.killProcess(Process.myPid());
    }
}
