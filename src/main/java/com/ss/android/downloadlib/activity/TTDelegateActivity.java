/*
 * Acts as an invisible helper activity that runs one UI action needing an Activity: a runtime
 * permission request, opening a URL in another app, a confirmation dialog for a stored record, or
 * an install dialog. Each static helper puts an integer action code and its arguments into an
 * intent flagged NEW_TASK and starts it from the global context. onCreate and onNewIntent both
 * copy the incoming intent into the intent field and call handleIntent, which switches on the code
 * and then clears the field. Dialog and permission branches keep the activity open until a
 * callback finishes it.
 */
package com.ss.android.downloadlib.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.ss.android.downloadsdk.api.config.UiFactory;
import com.ss.android.downloadsdk.api.config.PermissionCallback;
import com.ss.android.download.api.model.DialogModel;
import com.ss.android.ad.model.StatRecord;
import com.ss.android.downloadlib.core.dialog.InstallDialog;
import com.ss.android.downloadlib.core.model.AdInfoManager;
import com.ss.android.downloadlib.core.DownloadGlobals;
import com.ss.android.downloadlib.core.InstallCallbackHelper;
import com.ss.android.downloadlib.handler.DownloadActionHandler;
import com.ss.android.downloadlib.launch.AppUtils;
import com.ss.android.downloadlib.launch.PermissionHelper;
import com.ss.android.downloadlib.report.EventLogger;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskRegistry;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Implements the permission-result callback so that the system result can be forwarded to the
 * download listener that made the request.
 */
public class TTDelegateActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback
{
    /**
     * Holds the intent still waiting to be handled; handleIntent reads it and then sets it to
     * null, and onNewIntent replaces it.
     */
    protected Intent intent = null;

    // Runs the request stored in the current intent; paths that leave nothing on screen finish the activity.
    protected void handleIntent()
    {
        if (intent != null) {
            // A missing code reads as 0, which has no case and falls to the default branch that
            // only finishes; code 3 and any other unlisted value do the same.
            switch (intent.getIntExtra(decode(79, 83, 3629), 0)) {
                case 1:
                    String requestKey = intent.getStringExtra(decode(313, 330, 6121));
                    String[] permissions = intent.getStringArrayExtra(decode(330, 352, 3554));

                    // A request needs a non-empty key and at least one permission; otherwise
                    // control drops to the finish below and no callback ever fires.
                    if ((!TextUtils.isEmpty(requestKey)) && (permissions != null) && (permissions.length > 0)) {
                        PermissionCallback callback = new PermissionCallback() {
                            // Only a weak reference is kept, so a pending permission flow does not
                            // hold the activity alive; if it has been collected, null is passed to
                            // finishActivity.
                            private WeakReference<Activity> activityRef = new WeakReference<>(TTDelegateActivity.this);

                            @Override
                            public final void onDenied(String permission) {
                                // A refusal reports the refused permission under the request key
                                // before closing the activity.
                                PermissionHelper.notifyResult(requestKey, permission);
                                AppUtils.finishActivity(this.activityRef.get());
                            }

                            @Override
                            public final void onGranted() {
                                PermissionHelper.notifyCompleted(requestKey);
                                AppUtils.finishActivity(this.activityRef.get());
                            }
                        };
                        // Runtime permission requests exist only from API 23; below that, and when
                        // the listener call throws, the request is treated as granted without
                        // asking.
                        if (Build.VERSION.SDK_INT >= 23) {
                            try {
                                DownloadGlobals.getDownloadListener().requestPermission(this, permissions, callback);

                                // Once the listener accepts the request, the activity stays open
                                // and is finished later by the callback.
                                break;
                            } catch (Exception ignored) {
                                callback.onGranted();

                                break;
                            }
                        }

                        callback.onGranted();

                        break;
                    }

                    AppUtils.finishActivity(this);
                    break;
                case 2:
                    // An empty URL finishes at once; otherwise an intent is built from an action
                    // string in the table, with the parsed URL as data and the raw URL as an
                    // extra.
                    String url = intent.getStringExtra(decode(271, 279, 375));
                    if (TextUtils.isEmpty(url)) {
                        AppUtils.finishActivity(this);
                        break;
                    }
                    try {
                        Uri uri = Uri.parse(url);
                        Intent viewIntent = new Intent(decode(279, 305, 2309));
                        viewIntent.setData(uri);
                        viewIntent.putExtra(decode(305, 313, 4222), url);
                        // The target is launched in its own task, so it does not depend on this
                        // transparent activity, which finishes straight after.
                        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.startActivity(viewIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block closes the activity whether the launch worked or Uri
                        // parsing or startActivity threw.
                        AppUtils.finishActivity(this);
                    }
                    break;
                case 4:
                    // A missing extra gives id 0, which is looked up like any other id.
                    long recordId = intent.getLongExtra(decode(204, 212, 5046), 0);
                    StatRecord record = AdInfoManager.getInstance().getRecordById(recordId);
                    // With no stored record, the current stack is reported and no dialog is shown.
                    if (record == null) {
                        AppUtils.reportCurrentStack();
                        AppUtils.finishActivity(this);
                        break;
                    }

                    UiFactory dialogFactory = DownloadGlobals.getEventHelper();
                    // The message formats the record's screen value into a template, using a fixed
                    // fallback string when that value is empty; the icon is loaded from the
                    // record's category.
                    DialogModel.Builder builder = new DialogModel.Builder(this).setTitle(decode(212, 217, 1330)).setMessage(String.format(decode(217, 234, 8016), TextUtils.isEmpty(record.getScreen()) ? decode(234, 241, 2104) : record.getScreen())).setPositiveText(decode(241, 243, 7137)).setNegativeText(decode(243, 245, 142)).setCancelable().setIcon(AppUtils.loadAppIcon(this, record.getCategory())).setListener(new DialogModel.OnClickListener() {
                        // The listener keeps its own short table and decode method, separate from
                        // the outer class's table.
                        private short[] strings = {4136, 4132, 4151, 4142, 4128, 4145, 4122, 4138, 4149, 4128, 4139, 4132, 4149, 4149, 4122, 4134, 4132, 4139, 4134, 4128, 4137};

                        @Override
                        public final void onPositiveClick(DialogInterface dialogInterface) {
                            // Confirming hands the record to the click handler, then dismisses the
                            // dialog and closes the activity.
                            DownloadActionHandler.handleClick(record);
                            dialogInterface.dismiss();
                            AppUtils.finishActivity(TTDelegateActivity.this);
                        }

                        @Override
                        public final void onNegativeClick(DialogInterface dialogInterface) {
                            EventLogger.getInstance();
                            // Declining reports an event with the record before closing, and the
                            // click handler is not called.
                            EventLogger.reportEvent(decode(0, 21, 4165), record);
                            dialogInterface.dismiss();
                            AppUtils.finishActivity(TTDelegateActivity.this);
                        }

                        @Override
                        public final void onCancel(DialogInterface dialogInterface) {
                            // Cancelling closes the activity with no report and no click.
                            AppUtils.finishActivity(TTDelegateActivity.this);
                        }

                        private String decode(int pos, int end, int index) {
                            StringBuilder result = new StringBuilder();

                            while (pos < end) {
                                // Each short is XORed with index and cast to char, and end is
                                // exclusive, so decode(0, 21, ...) reads all 21 entries of this
                                // table.
                                result.append((char) ((int) this.strings[pos++] ^ index));
                            }
                            return result.toString();
                        }
                    });
                    // The dialog type is set directly on the builder after the chain and before
                    // build(), so it is part of the built model.
                    builder.dialogType = 2;
                    dialogFactory.showDialog(builder.build());
                    EventLogger.getInstance();
                    // This event is reported as soon as the dialog is requested, before the user
                    // presses anything.
                    EventLogger.reportEvent(decode(245, 271, 8027), record);
                    break;
                case 5:
                    long installId = intent.getLongExtra(decode(83, 91, 1683), 0);
                    // Without a pending install this branch shows nothing and finishes. A missing
                    // record skips only the report; the dialog is still shown.
                    if (InstallCallbackHelper.getPendingInstall() != null) {
                        StatRecord installRecord = AdInfoManager.getInstance().getRecordById(installId);
                        if (installRecord != null) {
                            // The registry instance is obtained with the global context before the
                            // static lookup by the record's index.
                            DownloadTaskRegistry.getInstance(DownloadGlobals.getContext());
                            DownloadInfo info = DownloadTaskRegistry.getDownloadInfo(installRecord.getIndex());
                            JSONObject extra = new JSONObject();
                            try {
                                // Stores the current time minus the record's duration field; at a
                                // current time of 10,000 ms and a duration of 4,000 it stores
                                // 6,000.
                                extra.putOpt(decode(91, 107, 4171), System.currentTimeMillis() - installRecord.getDuration());
                                extra.putOpt(decode(107, 126, 5644), installRecord.getEndTime());
                                if (info != null) {
                                    extra.putOpt(decode(126, 141, 4498), info.getCurBytes());
                                    // The quotient is taken in floating point, so 500 of 1000
                                    // bytes gives 0.5. A total of 0 gives a non-finite value that
                                    // throws here and is caught, which leaves out the total-bytes
                                    // key but keeps the keys already added.
                                    extra.putOpt(decode(141, 157, 604), (double) info.getCurBytes() / info.getTotalBytes());
                                    extra.putOpt(decode(157, 174, 3150), info.getTotalBytes());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            EventLogger.getInstance();
                            // The report is sent even if a put threw partway through, carrying
                            // whatever keys were added before the failure.
                            EventLogger.reportWithExtra(decode(174, 204, 6091), extra, installRecord);
                        }

                        // The dialog takes the pending install; the activity is not finished here,
                        // so its closing is left to the dialog.
                        new InstallDialog(this, InstallCallbackHelper.getPendingInstall()).show();
                    } else {
                        AppUtils.finishActivity(this);
                    }
                    break;
                default:
                    AppUtils.finishActivity(this);
                    break;
            }

            // Clearing the field makes a repeat call a no-op until onNewIntent supplies another
            // intent.
            intent = null;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle)
    {
        super.onCreate(bundle);
        // The delegate activity stays invisible.
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.alpha = 0;
        window.setAttributes(attributes);
        intent = getIntent();
        // The activity is registered with DownloadGlobals before handleIntent runs, ahead of every
        // branch that reads the globals.
        DownloadGlobals.initContext(this);
        handleIntent();
    }

    /**
     * Sends action code 2 with the URL; NEW_TASK is needed because the start goes through the
     * global context rather than through an Activity.
     */
    public static void openUrl(String url)
    {
        Intent intent = new Intent(DownloadGlobals.getContext(), TTDelegateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(decode(12, 16, 6818), 2);
        intent.putExtra(decode(16, 24, 6463), url);

        // With no global context, the intent is built but never sent, and the caller gets no
        // signal.
        if (DownloadGlobals.getContext() != null)
            DownloadGlobals.getContext().startActivity(intent);

    }

    /**
     * Sends action code 5, which handleIntent treats as the install-dialog branch, with the id of
     * the record to report on.
     */
    public static void showStatsDialog(long id)
    {
        Intent intent = new Intent(DownloadGlobals.getContext(), TTDelegateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(decode(67, 71, 2214), 5);
        intent.putExtra(decode(71, 79, 2810), id);

        if (DownloadGlobals.getContext() != null)
            DownloadGlobals.getContext().startActivity(intent);
    }

    /**
     * Sends action code 4, the confirmation-dialog branch, with the id of the record to show.
     */
    public static void showDownloadDialog(long id)
    {
        Intent intent = new Intent(DownloadGlobals.getContext(), TTDelegateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(decode(0, 4, 2975), 4);
        intent.putExtra(decode(4, 12, 2672), id);

        if (DownloadGlobals.getContext() != null)
            DownloadGlobals.getContext().startActivity(intent);
    }

    /**
     * Sends action code 1 with the request key and the permission array; the outcome is reported
     * back through PermissionHelper under that key.
     */
    public static void requestPermissions(String requestKey, String[] permissions)
    {
        Intent intent = new Intent(DownloadGlobals.getContext(), TTDelegateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(decode(24, 28, 7268), 1);
        intent.putExtra(decode(28, 45, 1957), requestKey);
        intent.putExtra(decode(45, 67, 9444), permissions);

        if (DownloadGlobals.getContext() != null)
            DownloadGlobals.getContext().startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent newIntent)
    {
        super.onNewIntent(newIntent);
        // setIntent keeps getIntent() in step with the field, and the new request is then handled
        // on the same activity instance.
        setIntent(newIntent);
        intent = newIntent;
        DownloadGlobals.initContext(this);
        handleIntent();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the raw result to the download listener, which received the callback from
        // handleIntent when the request was made.
        DownloadGlobals.getDownloadListener().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Builds the string from strings[start, end) by XORing each entry with key; every key, action
     * and label in the outer class comes from this table.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (strings[start + i] ^ key);
        }
        return new String(chars);
    }

    private static short[] strings = {3051, 3046, 3055, 3066, 2589, 2591, 2580, 2581, 2588, 2607, 2585, 2580, 6870, 6875, 6866, 6855, 6480, 6479, 6490, 6481, 6496, 6474, 6477, 6483, 7184, 7197, 7188, 7169, 2005, 1984, 2007, 1992, 1996, 2006, 2006, 1996, 1994, 1995, 2042, 1996, 1985, 2042, 1998, 1984, 2012, 9364, 9345, 9366, 9353, 9357, 9367, 9367, 9357, 9355, 9354, 9403, 9351, 9355, 9354, 9360, 9345, 9354, 9360, 9403, 9359, 9345, 9373, 2258, 2271, 2262, 2243, 2711, 2709, 2718, 2719, 2710, 2725, 2707, 2718, 3673, 3668, 3677, 3656, 1790, 1788, 1783, 1782, 1791, 1740, 1786, 1783, 4159, 4130, 4134, 4142, 4116, 4138, 4141, 4159, 4142, 4153, 4116, 4136, 4135, 4130, 4136, 4128, 5743, 5728, 5733, 5743, 5735, 5715, 5736, 5731, 5755, 5730, 5728, 5731, 5741, 5736, 5715, 5759, 5733, 5750, 5737, 4598, 4605, 4581, 4604, 4606, 4605, 4595, 4598, 4557, 4606, 4599, 4604, 4597, 4582, 4602, 568, 563, 555, 562, 560, 563, 573, 568, 515, 556, 569, 558, 575, 569, 562, 552, 3114, 3105, 3129, 3104, 3106, 3105, 3119, 3114, 3089, 3119, 3134, 3109, 3089, 3133, 3111, 3124, 3115, 6075, 6058, 6078, 6072, 6062, 6036, 6073, 6062, 6072, 6062, 6073, 6077, 6062, 6036, 6076, 6050, 6061, 6050, 6036, 6063, 6050, 6058, 6055, 6052, 6060, 6036, 6072, 6051, 6052, 6076, 5083, 5081, 5074, 5075, 5082, 5097, 5087, 5074, 22720, 24251, -29193, 24254, 26402, 8053, 8033, 8052, 7971, 17058, 17625, -26731, 17628, 32064, -8100, 31103, 19318, 26011, 19491, 32003, 16464, -8113, 23074, 23074, 17971, -30907, 32444, 22188, 32016, 31154, 17633, 21336, 27910, 7990, 7994, 7977, 7984, 7998, 7983, 7940, 7988, 7979, 7998, 7989, 7994, 7979, 7979, 7940, 7980, 7986, 7989, 7999, 7988, 7980, 7940, 7976, 7987, 7988, 7980, 280, 263, 274, 281, 296, 258, 261, 283, 2404, 2411, 2401, 2423, 2410, 2412, 2401, 2347, 2412, 2411, 2417, 2400, 2411, 2417, 2347, 2404, 2406, 2417, 2412, 2410, 2411, 2347, 2387, 2380, 2368, 2386, 4113, 4110, 4123, 4112, 4129, 4107, 4108, 4114, 6041, 6028, 6043, 6020, 6016, 6042, 6042, 6016, 6022, 6023, 6070, 6016, 6029, 6070, 6018, 6028, 6032, 3474, 3463, 3472, 3471, 3467, 3473, 3473, 3467, 3469, 3468, 3517, 3457, 3469, 3468, 3478, 3463, 3468, 3478, 3517, 3465, 3463, 3483};}
