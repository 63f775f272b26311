package com.ss.android.downloadlib.guide.install;

import android.view.View;

/**
 * The guide's install button: closes the guide so that the install goes on.
 */
final class InstallClickListener implements View.OnClickListener {

    private final InstallHijackDialog dialog;

    InstallClickListener(InstallHijackDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismissGuide();
    }
}
