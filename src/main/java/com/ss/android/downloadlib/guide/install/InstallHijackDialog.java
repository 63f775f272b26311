/*
 * Full-width bottom sheet dialog showing the downloaded app's name and icon, a ROM-specific
 * install hint and a countdown on the install button. onCreate binds the views, inflates the hint
 * layout and slides the content up with BezierInterpolator. When the slide ends, it starts
 * CountdownRunnable ticks on the shared main-thread handler. The countdown, the click layout and
 * back press close through dismissGuide, which dismisses while the host activity is alive and
 * otherwise only notifies the callback. dismiss finishes the host and notifies the callback once,
 * then clears it, which also ends any pending tick.
 */
package com.ss.android.downloadlib.guide.install;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ss.android.downloadlib.R;
import com.ss.android.downloadlib.core.DownloadGlobals;
import com.ss.android.downloadlib.launch.AppUtils;
import com.ss.android.socialbase.appdownloader.callback.Notifier;
import com.ss.android.socialbase.appdownloader.event.EventManager;
import com.ss.android.socialbase.downloader.base.DownloadConstants;
import com.ss.android.socialbase.downloader.netutil.RomDetector;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;

import java.lang.ref.WeakReference;
import java.util.Locale;

public final class InstallHijackDialog extends Dialog {

    private static short[] encodedStrings = {-14565, -14564, -14591, -14586, -14573, -14562, -14562, -14547, -14571, -14585, -14565, -14570, -14569, -14547, -14576, -14573, -14575, -14567, 1868, 12020, 9742, -2750, 32167, 32162, 32227, 32167, 1109, 14026, 7542, 15640, 14025, 13271, -8037, 9926, 1924, 30307, 10392, 10386, 3574, -8518, 30306, 13864, -6812, -2604, -1341, 15084, 14960, 13940, -1664, 12822, -7846, 32275, 32374, 32369, 32258, 32372, 32262, 32371};
    private ClipImageView iconView;
    private TextView descriptionView;
    /**
     * Package-visible so that CountdownRunnable can rewrite its text on each tick.
     */
    TextView installButton;
    private TextView appNameView;
    private ViewStub hijackViewStub;
    private boolean layoutInflated;
    private View localInstallLayout;
    View contentLayout;
    /**
     * Main-looper handler shared with CountdownRunnable, so every tick runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Held weakly so the dialog does not keep the host activity alive; a cleared reference counts
     * as not alive in dismissGuide.
     */
    WeakReference<Activity> activityRef;
    private final int downloadId;
    private String appName;
    private Drawable appIcon;
    private String packageName;
    /**
     * Non-null until the first notification. Both dismiss and dismissGuide null it after onFinish,
     * so it fires once, and CountdownRunnable stops when it sees null.
     */
    Notifier callback;
    /**
     * Seconds left on the countdown, shared with CountdownRunnable, which decrements it.
     */
    int countdownSeconds;

    @Override // android.app.Dialog
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature 1 is Window.FEATURE_NO_TITLE; it must be requested before setContentView is
        // called.
        requestWindowFeature(1);
        setContentView(R.layout.ttdownloader_dialog_apk_install_guide);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.ttdownloader_bg_transparent);
            // -1 is MATCH_PARENT for both sides and gravity 80 is Gravity.BOTTOM, so the
            // transparent window fills the screen and the content sits at its bottom.
            window.setLayout(-1, -1);
            window.setGravity(80);
        }
        // Neither back nor a touch outside cancels the dialog; back is handled only in
        // onBackPressed.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.iconView = (ClipImageView) findViewById(R.id.app_icon_iv);
        this.installButton = (TextView) findViewById(R.id.install_app_tv);
        this.appNameView = (TextView) findViewById(R.id.app_name_tv);
        this.hijackViewStub = (ViewStub) findViewById(R.id.install_hijack_view);
        this.installButton.setOnClickListener(new InstallClickListener(this));
        this.appNameView.setText(this.appName);
        this.iconView.enableClip();
        this.iconView.setCornerRadius(AppUtils.dpToPx(DownloadGlobals.getContext(), 4.0f));
        // An icon bitmap held by EventManager for this download takes precedence over the drawable
        // loaded from the APK; with neither, the layout's own image stays.
        Bitmap bitmap = EventManager.getInstance().getIconBitmap(this.downloadId);
        if (bitmap != null) {
            this.iconView.setImageBitmap(bitmap);
        } else {
            Drawable drawable = this.appIcon;
            if (drawable != null) {
                this.iconView.setImageDrawable(drawable);
            }
        }
        // Shows the starting count before the first tick, which runs one second after the slide-in
        // ends.
        this.installButton.setText(String.format(Locale.getDefault(), decodeString(18, 27, 32135), Integer.valueOf(this.countdownSeconds)));
        this.localInstallLayout = findViewById(R.id.local_install_hijack_layout);
        this.contentLayout = findViewById(R.id.content_ll);
        // Inflate the ROM-specific install hint layout once
        if (!this.layoutInflated) {
            this.layoutInflated = true;
            int layoutRes;
            if (RomDetector.isVendorRomB()) {
                layoutRes = R.layout.ttdownloader_layout_install_hijack_xiaomi;
            } else if (RomDetector.matchesBaseRom()) {
                layoutRes = R.layout.ttdownloader_layout_install_hijack_kllk;
            } else if (RomDetector.isVendorRomC()) {
                layoutRes = R.layout.ttdownloader_layout_install_hijack_vivo;
            } else if (RomDetector.isVendorRomA()) {
                layoutRes = R.layout.ttdownloader_layout_install_hijack_huawei;
            } else {
                layoutRes = 0;
            }
            if (layoutRes != 0) {
                this.hijackViewStub.setLayoutResource(layoutRes);
                this.hijackViewStub.inflate();
            }
        }
        // Slide the content up from below, then start the countdown
        this.contentLayout.post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                // The bottom margin goes from minus the content height up to 0, for example from
                // -600 to 0 for 600px of content, so the content rises from below the screen edge.
                ValueAnimator animator = ValueAnimator.ofInt(contentLayout.getHeight() * -1, 0);
                animator.setInterpolator(new BezierInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
                    public final void onAnimationUpdate(ValueAnimator animation) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
                        // Setting the params again requests a new layout that uses the updated
                        // margin.
                        params.bottomMargin = (Integer) animation.getAnimatedValue();
                        contentLayout.setLayoutParams(params);
                    }
                });
                animator.addListener(new Animator.AnimatorListener() {
                    @Override // android.animation.Animator.AnimatorListener
                    public final void onAnimationStart(Animator animation) {
                    }

                    @Override // android.animation.Animator.AnimatorListener
                    public final void onAnimationEnd(Animator animation) {
                        // The countdown begins only after the 450 ms slide has finished, and its
                        // first tick comes one second later.
                        handler.postDelayed(new CountdownRunnable(InstallHijackDialog.this), 1000L);
                    }

                    @Override // android.animation.Animator.AnimatorListener
                    public final void onAnimationCancel(Animator animation) {
                    }

                    @Override // android.animation.Animator.AnimatorListener
                    public final void onAnimationRepeat(Animator animation) {
                    }
                });
                animator.setDuration(450L);
                animator.start();
            }
        });
        TextView kllkView = (TextView) findViewById(R.id.kllk_install_tv);
        if (kllkView != null) {
            // The view is looked up after the hint layout is inflated and may be absent, hence the
            // null check.
            kllkView.setText(DownloadConstants.LABEL_PREFIX + decodeString(27, 33, 26718));
        }
        this.descriptionView = (TextView) findViewById(R.id.install_dialog_description);
        String highlightedText = decodeString(33, 41, 22143);
        String descriptionText = new StringBuilder(decodeString(41, 45, 28065)).append(highlightedText).append(decodeString(45, 51, 27039)).toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(descriptionText);
        // The three pieces are 4, 8 and 6 chars long, so span 4..12 colors exactly the middle
        // piece, and the other two spans set the outer pieces to opaque black (-16777216 is
        // 0xFF000000). Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor(decodeString(51, 58, 32304))), 4, 12, 33);
        builder.setSpan(new ForegroundColorSpan(-16777216), 0, 4, 33);
        builder.setSpan(new ForegroundColorSpan(-16777216), 12, descriptionText.length(), 33);
        this.descriptionView.setText(builder);
        ((LinearLayout) findViewById(R.id.install_dialog_click_layout)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                dismissGuide();
            }
        });
    }

    @Override // android.app.Dialog, android.content.DialogInterface
    public final void dismiss() {
        super.dismiss();
        Activity activity = this.activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        Notifier callback = this.callback;
        if (callback != null) {
            callback.onFinish();
            this.callback = null;
        }
    }


    public InstallHijackDialog(@NonNull Activity activity, int downloadId, String appName, Drawable appIcon, String packageName, long timeoutMillis, @NonNull Notifier callback) {
        super(activity);
        this.activityRef = new WeakReference<>(activity);
        this.downloadId = downloadId;
        this.appName = appName;
        this.appIcon = appIcon;
        this.packageName = packageName;
        this.callback = callback;
        // Integer division drops the remainder: 3000 gives 3, 3500 also gives 3, and anything
        // under 1000 gives 0. With 0, the first tick goes to -1 and dismisses at once.
        this.countdownSeconds = (int) (timeoutMillis / 1000);
    }

    @Override // android.app.Dialog
    public final void onBackPressed() {
        // Back closes the guide only when the download's setting equals 1, which is also the
        // default; any other value makes back do nothing.
        if (DownloadSettings.obtain(this.downloadId).getInt(decodeString(0, 18, -14478), 1) == 1) {
            super.onBackPressed();
            dismissGuide();
        }
    }

    /**
     * With a live host the full dismiss runs, and it notifies the callback. If the host is gone or
     * finishing, the window is not dismissed here, and the callback is only notified and cleared.
     */
    final void dismissGuide() {
        Activity activity = this.activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            dismiss();
            return;
        }
        Notifier callback = this.callback;
        if (callback != null) {
            callback.onFinish();
            this.callback = null;
        }
    }

    /**
     * Each masked entry in the range is XORed with key to produce one char of the result.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }

}
