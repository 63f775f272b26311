package com.ixtavio.mobad.cmn.report;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens the system installer for a downloaded app.
 */
public final class ApkInstaller {

    public static void install(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android 7 a file URI may not leave the app; the app's FileProvider shares the file.
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path))
                : Uri.fromFile(new File(path));
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
