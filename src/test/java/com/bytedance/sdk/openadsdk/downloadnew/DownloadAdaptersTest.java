/*
 * Covers the download layer's dialog helper, its permission handler and its storage-denied path.
 * Dialogs are built with a listener that records "positive", "negative" or "cancel" in seen. One
 * is shown on an activity, where the helper returns the dialog, and one on the application, where
 * the helper returns null yet a dialog still appears. Permission checks follow Robolectric's grant
 * state, and an empty request is granted at once. The last test clicks a download ad whose
 * controller forbids external storage, and checks that no permission screen or request appears and
 * nothing is fetched.
 */
package com.bytedance.sdk.openadsdk.downloadnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.downloadnew.dialog.DownloadDialogHelper;
import com.bytedance.sdk.openadsdk.downloadnew.dialog.DownloadPermissionHandler;
import com.bytedance.sdk.openadsdk.utils.PermissionHelper;
import com.ss.android.download.api.model.DialogModel;
import com.ss.android.downloadsdk.api.config.PermissionCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The TT SDK's prompts and permission checks that the app-download layer calls. */
@RunWith(RobolectricTestRunner.class)
public class DownloadAdaptersTest {
    /**
     * Shared by the dialog and permission callbacks; JUnit makes a new instance per test, so each
     * test starts with it empty.
     */
    private final List<String> seen = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AdSdkManager.init(app);
    }

    private DialogModel prompt(android.content.Context context, int type) {
        DialogModel.Builder builder = new DialogModel.Builder(context).setTitle("t").setMessage("m")
                .setPositiveText("yes").setNegativeText("no").setListener(new DialogModel.OnClickListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        seen.add("positive");
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        seen.add("negative");
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        seen.add("cancel");
                    }
                });
        builder.dialogType = type;
        return builder.build();
    }

    @Test
    public void promptsOnAnActivityAndWithoutOneTellTheListener() {
        DownloadDialogHelper helper = new DownloadDialogHelper(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog own = helper.showDialog(prompt(activity, 1));
        assertTrue(own.isShowing());
        own.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // With the application as context, showDialog returns null, so the dialog it still shows
        // is fetched from ShadowDialog.
        assertNull(helper.showDialog(prompt(app, 1)));
        AlertDialog overlay = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        overlay.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs any work that the clicks queued on the main looper before the order is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Positive comes from the activity dialog and negative from the second dialog; "cancel"
        // must not appear.
        assertEquals(List.of("positive", "negative"), seen);
    }

    @Test
    public void permissionChecksFollowTheSystemAndAnEmptyRequestIsGranted() {
        DownloadPermissionHandler handler = new DownloadPermissionHandler(app);
        // Robolectric denies permissions until they are granted, so the first check returns false.
        assertFalse(handler.hasPermission(null, Manifest.permission.READ_PHONE_STATE));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(handler.hasPermission(null, Manifest.permission.READ_PHONE_STATE));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler.requestPermission(activity, new String[0], new PermissionCallback() {
            @Override
            public void onGranted() {
                seen.add("granted");
            }

            @Override
            public void onDenied(String permission) {
                seen.add("denied");
            }
        });
        // This is checked straight after the call without idling the looper, so the empty request
        // must reach onGranted synchronously.
        assertEquals(List.of("granted"), seen);
    }

    /** The only TT download of this class (the download layer keeps process-wide state). */
    @Test
    public void storageForbiddenByTheAppIsDeniedWithoutAskingTheSystem() throws Exception {
        DownloadClickTest.Device device = new DownloadClickTest.Device();
        try {
            device.clickDownloadAd(new TTCustomController() {
                @Override
                public boolean isCanUseWriteExternal() {
                    return false;
                }
            });
            device.settle(3_000);
            // A toast must be shown in place of any permission prompt.
            assertNotNull(ShadowToast.getLatestToast());
            assertFalse(device.screens.isEmpty());
            for (Activity screen : device.screens) {
                // No screen may be the permission activity, and no screen may have issued a system
                // permission request.
                assertFalse(screen instanceof PermissionHelper.RequestActivity);
                assertNull(shadowOf(screen).getLastRequestedPermission());
            }
            assertEquals(0, device.fetched.get());
            assertNull(DownloadClickTest.Device.reportedStorageStatus());
        } finally {
            device.close();
        }
    }
}
