/*
 * Routes ad download actions: a lazily created singleton looks a download id up in AdInfoManager
 * as a StatRecord or a stored DownloadModel, then passes the model, a config and extra settings to
 * the DownloadSdk helper to start or schedule the download. Click handling chooses between a
 * stored entry and the passed model. Deep-link handling filters a URI by scheme and a settings
 * switch, takes a target link from its query parameters, tries an installed app or opens the link,
 * and logs the outcome as events and a new StatRecord. Every literal string comes from
 * decodeString over the shared ENCODED table.
 */
package com.ss.android.downloadlib;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ss.android.download.api.model.DownloadConfig;
import com.ss.android.download.api.model.DownloadExtra;
import com.ss.android.download.api.model.DownloadModel;
import com.ss.android.downloadad.api.AdActionListener;
import com.ss.android.downloadad.api.model.AdDownloadModel;
import com.ss.android.downloadad.api.model.DownloadExtras;
import com.ss.android.downloadad.api.model.builder.DownloadConfigBuilder;
import com.ss.android.ad.model.StatRecord;
import com.ss.android.downloadlib.core.DownloadGlobals;
import com.ss.android.downloadlib.core.model.AdInfoManager;
import com.ss.android.downloadlib.core.model.LaunchResult;
import com.ss.android.downloadlib.launch.AppLauncher;
import com.ss.android.downloadlib.launch.AppUtils;
import com.ss.android.downloadlib.open.AppOpenHelper;
import com.ss.android.downloadlib.report.EventLogger;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadActionHandler implements AdActionListener {

    private static String TAG = "c";
    private static volatile DownloadActionHandler sInstance = null;
    /**
     * Each literal string in this class is a contiguous slice of this table; every decodeString
     * call names its slice by start and end index plus a key, so inserting or removing entries
     * shifts every later slice.
     */
    private static short[] ENCODED = {1348, 1353, 1350, 1356, 1345, 1350, 1359, 1399, 1344, 1309, 1399, 1356, 1351, 1375,
            1350, 1348, 1351, 1353, 1356, 1399, 1353, 1356, 1399, 1354, 1373, 1372, 1372, 1351, 1350, 6208, 6221, 6210,
            6216, 6213, 6210, 6219, 6259, 6212, 6169, 6259, 6216, 6211, 6235, 6210, 6208, 6211, 6221, 6216, 6259, 6221,
            6216, 6259, 6222, 6233, 6232, 6232, 6211, 6210, 5230, 5217, 5220, 5230, 5222, 5202, 5246, 5241, 5228, 5247,
            5241, 5202, 5225, 5224, 5241, 5228, 5220, 5217, 9122, 9133, 9128, 9122, 9130, 9118, 9137, 9120, 9140, 9138,
            9124, 9118, 9125, 9124, 9141, 9120, 9128, 9133, 9376, 9391, 9386, 9376, 9384, 9372, 9376, 9388, 9389, 9399,
            9386, 9389, 9398, 9382, 9372, 9383, 9382, 9399, 9378, 9386, 9391, 6097, 6110, 6107, 6097, 6105, 6125, 6107,
            6108, 6081, 6086, 6099, 6110, 6110, 6125, 6102, 6103, 6086, 6099, 6107, 6110, 7506, 7509, 7502, 7507, 7488,
            7494, 7492, 7550, 7493, 7492, 7503, 7512, 7550, 7493, 7492, 7509, 7488, 7496, 7501, 7800, 7796, 7783, 7806,
            7792, 7777, 1139, 1122, 1122, 1151, 1139, 1120, 1145, 1143, 1126, 230, 232, 249, 250, 1060, 1083, 1083,
            1060, 1062, 1066, 1081, 1056, 1070, 1087, 3254, 3250, 3254, 3258, 3241, 3248, 3262, 3247, 5770, 5781, 5770,
            5779, 5777, 5789, 5774, 5783, 5785, 5768, 5184, 5215, 5184, 5209, 5243, 5207, 5188, 5213, 5203, 5186, 6634,
            6626, 6624, 6636, 6655, 6630, 6632, 6649, 4788, 4796, 4766, 4786, 4769, 4792, 4790, 4775, 7747, 7773, 7770,
            7745, 7772, 7755, 4061, 4047, 4035, 4061, 4059, 4032, 4041, 4047, 4062, 4062, 4061, 6913, 6924, 6934, 6916,
            6919, 6921, 6912, 6970, 6920, 6916, 6935, 6926, 6912, 6929, 3718, 3723, 8617, 8632, 8634, 8626, 8632, 8638,
            8636, 8631, 8632, 8628, 8636, 3323, 3296, 3308, 688, 673, 675, 683, 673, 679, 677, 671, 686, 673, 685, 677,
            7588, 7605, 7605, 7564, 7585, 6178, 6190, 6205, 6180, 6186, 6203, 3790, 3807, 3807, 3824, 3779, 3782, 3777,
            3780, 3824, 3776, 3807, 3803, 6130, 6142, 6125, 6132, 6138, 6123, 6080, 6140, 6131, 6134, 6140, 6132, 6080,
            6128, 6127, 6138, 6129, 487, 491, 504, 481, 495, 510, 469, 511, 504, 486, 2435, 2447, 2460, 2437, 2443,
            2458, 2481, 2433, 2462, 2443, 2432, 2481, 2461, 2459, 2445, 2445, 2443, 2461, 2461, 9753, 9742, 9742, 9747,
            9742, 9763, 9759, 9747, 9752, 9753, 9442, 9454, 9469, 9444, 9450, 9467, 9424, 9440, 9471, 9450, 9441, 9424,
            9449, 9454, 9446, 9443, 9450, 9451, 5640, 5639, 5634, 5640, 5632, 5684, 5656, 5663, 5642, 5657, 5663, 5684,
            5647, 5646, 5663, 5642, 5634, 5639, 6990, 6977, 6980, 6990, 6982, 7026, 7005, 6988, 7000, 7006, 6984, 7026,
            6985, 6984, 7001, 6988, 6980, 6977, 665, 662, 659, 665, 657, 677, 665, 661, 660, 654, 659, 660, 655, 671,
            677, 670, 671, 654, 667, 659, 662, 2366, 2353, 2356, 2366, 2358, 2306, 2356, 2355, 2350, 2345, 2364, 2353,
            2353, 2306, 2361, 2360, 2345, 2364, 2356, 2353, 4357, 4354, 4377, 4356, 4375, 4369, 4371, 4393, 4370, 4371,
            4376, 4367, 4393, 4370, 4371, 4354, 4375, 4383, 4378, 1410, 1423, 1429, 1415, 1412, 1418, 1411, 1465, 1418,
            1430, 1465, 1410, 1423, 1415, 1418, 1417, 1409};

    /**
     * Obtained once in the constructor; every start and schedule call in this class goes through
     * this one object.
     */
    private DownloadSdk helper;

    /**
     * Reads DownloadGlobals.getContext(), so the globals must be set up before the first
     * getInstance call.
     */
    private DownloadActionHandler() {
        helper = DownloadSdk.getInstance(DownloadGlobals.getContext());
    }

    /**
     * Double-checked locking: the outer check avoids locking once the instance exists, the inner
     * check stops two racing threads from both constructing, and the volatile field publishes the
     * fully built instance to other threads.
     */
    public static DownloadActionHandler getInstance() {
        if(sInstance == null) {
            synchronized (DownloadActionHandler.class) {
                if(sInstance == null) {
                    sInstance = new DownloadActionHandler();
                }
            }
        }
        return sInstance;
    }

    /**
     * Tries the id as a StatRecord first and only then as a stored model, so a record wins when
     * both exist and its model is rebuilt with buildEvent. Returns true once a download is
     * started, and false with nothing started when neither lookup finds the id.
     */
    @Override
    public final boolean handleDownloadById(Context paramContext, long paramLong, int downloadStatus) {
        StatRecord record = AdInfoManager.getInstance().getRecordById(paramLong);
        if(record != null) {
            helper.startDownload(paramContext, downloadStatus,
                    null, record.buildEvent());
            return true;
        } else {
            DownloadModel model = AdInfoManager.getInstance().getModel(paramLong);
            if(model != null) {
                helper.startDownload(paramContext, downloadStatus,
                        null, model);
                return true;
            }
        }
        return false;
    }

    /**
     * Always returns null, so callers never receive a dialog. An id known to AdInfoManager as
     * model or record is scheduled with settings from the stored entry; an unknown id is started
     * and scheduled from the passed model, but only with a non-null context and a non-empty
     * download URL, otherwise the click does nothing.
     */
    @Override
    public final Dialog handleClick(Context paramContext, @NonNull DownloadModel model, int downloadStatus) {
        long downloadId = model.getId();
        boolean isStartFromService = AdInfoManager.getInstance().getModel(downloadId) != null
                || AdInfoManager.getInstance().getRecordById(downloadId) != null;
        if(isStartFromService) {
            long id = model.getId();
            DownloadModel realModel = AdInfoManager.getInstance().getModel(id);
            StatRecord record = AdInfoManager.getInstance().getRecordById(id);

            // With only a record present, its rebuilt model supplies the URL; if realModel is
            // still null nothing is scheduled.
            if(realModel == null && record != null) {
                realModel = record.buildEvent();
            }
            if(realModel != null) {
                DownloadConfig config;
                DownloadExtra extra;
                // Without a record the default config and mode-0 extras apply; with one, the
                // config carries the record's log id, session id and local label so the scheduled
                // task stays tied to that record, and the extras come from record.buildRequest.
                if(record == null) {
                    config = createDefaultConfig();
                    extra = buildDownloadSettings(false);
                } else {
                    config = new DownloadConfigBuilder()
                            .setTag(record.getLogId())
                            .setExtraTag(record.getSessionId())
                            .setLabel(record.getLocal())
                            .setReportEnabled(false)
                            .setStartLabel(decodeString(383, 401, 5739))
                            .setPauseLabel(decodeString(401, 419, 6957))
                            .setResumeLabel(decodeString(419, 440, 762))
                            .setInstallLabel(decodeString(440, 460, 2397))
                            .setOpenLabel(decodeString(460, 479, 4470))
                            .build();
                    extra = record.buildRequest();
                }
                // Schedules under the id taken from the passed model, so the stored entry and the
                // scheduled task share the caller's id.
                helper.scheduleDownload(realModel.getDownloadUrl(), id,config, extra);
            }
        } else {
            if(paramContext != null && !TextUtils.isEmpty(model.getDownloadUrl())) {
                helper.startDownload(paramContext, downloadStatus, null, model);
                // Each array's first element is null, so these resolve to the default config and
                // the mode-0 extras.
                DownloadConfig config = AppUtils.firstNonNull(new DownloadConfig[]{null, createDefaultConfig()});
                DownloadExtra extra = AppUtils.firstNonNull(new DownloadExtra[]{null, buildDownloadSettings(false)});
                DownloadGlobals.getSettings().optInt(decodeString(479, 496, 1510), 0);
                helper.scheduleDownload(model.getDownloadUrl(), model.getId(), config, extra);
            }
        }
        return null;
    }

    /**
     * Builds a new config on every call with a fixed tag, label and button labels, click events on
     * and reporting off; used wherever no stored record supplies per-ad values.
     */
    private static DownloadConfig createDefaultConfig() {
        return new DownloadConfigBuilder()
                .setTag(decodeString(0, 29, 1320))
                .setLabel(decodeString(29, 58, 6188))
                .setStartLabel(decodeString(58, 76, 5133))
                .setPauseLabel(decodeString(76, 94, 9153))
                .setResumeLabel(decodeString(94, 115, 9411))
                .setInstallLabel(decodeString(115, 135, 6066))
                .setOpenLabel(decodeString(135, 154, 7457))
                .enableClickEvent()
                .setReportEnabled(false)
                .setReportOnce(false)
                .build();
    }

    /**
     * Returns true only when the deep-link routine reports that a target was opened.
     */
    @Override
    public final boolean handleOpenUri(Context paramContext, Uri paramUri, final DownloadModel paramModel) {
        return handleDeepLink(paramContext, paramUri, paramModel);
    }

    /**
     * Returns false early for a null URI, an empty scheme, a scheme outside the eleven accepted
     * values, or when the settings switch below equals 1. Past that it returns true when an
     * installed app opens or the launcher reports type 5, and false for any other launch result.
     */
    private static boolean handleDeepLink(Context context, Uri uri, DownloadModel model) {
        String scheme;
        if(uri == null || TextUtils.isEmpty(scheme = uri.getScheme())
                || !(decodeString(154, 160, 7701).equals(scheme)
                || decodeString(160, 169, 1042).equals(scheme)
                || decodeString(169, 173, 137).equals(scheme)
                || decodeString(173, 183, 1099).equals(scheme)
                || decodeString(183, 191, 3291).equals(scheme)
                || decodeString(191, 201, 5884).equals(scheme)
                || decodeString(201, 211, 5174).equals(scheme)
                || decodeString(211, 219, 6541).equals(scheme)
                || decodeString(219, 227, 4819).equals(scheme)
                || decodeString(227, 233, 7726).equals(scheme)
                || decodeString(233, 244, 4014).equals(scheme))) {
            return false;
        }

        JSONObject settings = DownloadGlobals.getSettings();
        // optInt yields 0 for a missing key, so only an explicit 1 turns deep-link handling off.
        if(settings.optInt(decodeString(244, 258, 7013)) == 1) {
            return false;
        }
        // A null context falls back to the global context so the launcher below always gets one.
        if(context == null) {
            context = DownloadGlobals.getContext();
        }
        // Five query parameters are read in this order and the first non-empty one becomes the
        // link to open.
        String query = AppUtils.firstNonEmpty(new String[]{
                uri.getQueryParameter(decodeString(258, 260, 3823)),
                uri.getQueryParameter(decodeString(260, 271, 8665)),
                uri.getQueryParameter(decodeString(271, 274, 3211)),
                uri.getQueryParameter(decodeString(274, 286, 704)),
                uri.getQueryParameter(decodeString(286, 291, 7621))});

        // Without a model there is nothing to record: the link is opened and the launch type alone
        // decides the result, with no events or StatRecord.
        if(model == null) {
            LaunchResult result = AppLauncher.openDeepLink(context, query);
            return result.getType() == 5;
        }

        DownloadExtra downloadExtra;
        // An AdDownloadModel with no URL takes the whole incoming URI as its download URL and gets
        // mode-2 extras; a model whose URL starts with a fixed prefix also gets mode 2; every
        // other model gets mode 0.
        if(model instanceof AdDownloadModel && TextUtils.isEmpty(model.getDownloadUrl())) {
            ((AdDownloadModel) model).setDownloadUrl(uri.toString());
            downloadExtra = buildDownloadSettings(true);
        } else if(model.getDownloadUrl().startsWith(decodeString(291, 297, 6223))){
            downloadExtra = buildDownloadSettings(true);
        } else {
            downloadExtra = buildDownloadSettings(false);
        }
        // The holder bundles id, model, default config and the chosen extras, and feeds the
        // app-open attempt, the events and the StatRecord below.
        AdInfoManager.ModelHolder downloadInfo = new AdInfoManager.ModelHolder(model.getId(), model,
                AppUtils.firstNonNull(new DownloadConfig[]{null, createDefaultConfig()}), downloadExtra);

        // The model's deep link is replaced only when a query link was found, so an earlier value
        // survives a URI without one.
        if(!TextUtils.isEmpty(query) && model instanceof AdDownloadModel) {
            ((AdDownloadModel) model).setDeepLink(query);
        }

        // The installed app is opened directly only when the task app is installed, the global
        // setting equals 1 and tryOpenApp succeeds; because of the && order tryOpenApp runs only
        // after the first two hold, and any failure falls through to the link launch.
        if(AppUtils.isTaskAppInstalled(model)
                && DownloadSettings.getGlobalSettings().getInt(decodeString(297, 309, 3759)) == 1
                && AppOpenHelper.tryOpenApp(downloadInfo)) {
            return true;
        }
        EventLogger.getInstance();
        // Logged before launching, so this event is sent whether or not the launch succeeds.
        EventLogger.reportAdCache(decodeString(309, 326, 6047), model, downloadInfo.config);
        LaunchResult result = AppLauncher.openDeepLink(context, query);

        // Carries the original URI and, on failure, the launcher's extra detail; a failed put is
        // only printed and the event still goes out.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(decodeString(326, 336, 394), uri.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Type 5 is the only launch result treated as success; a new StatRecord with the opened
        // link, the deep-link mark and the current time is then stored in AdInfoManager so later
        // lookups for this id find it.
        if(result.getType() == 5) {
            EventLogger.getInstance();
            EventLogger.reportWithExtra(decodeString(336, 355, 2542), jsonObject, downloadInfo);
            DownloadGlobals.getLifecycleListener();
            StatRecord record = new StatRecord(downloadInfo.model, downloadInfo.config, downloadInfo.extra);
            if(!TextUtils.isEmpty(query)) {
                record.setOpenUrl(query);
            }
            record.markDeepLinkOpened();
            record.setOpenTime(System.currentTimeMillis());
            record.updateState();
            AdInfoManager.getInstance().putRecord(record);
            return true;

        } else {
            // On failure the launcher's extra detail is added so the failure event records why the
            // link did not open.
            try {
                jsonObject.put(decodeString(355, 365, 9852), result.getExtra());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventLogger.getInstance();
            EventLogger.reportWithExtra(decodeString(365, 383, 9359), jsonObject,
                    downloadInfo);
            return false;
        }
    }

    /**
     * Link mode 0 and a dialog are always set; the flag only picks download mode 2 for true and 0
     * for false, applied after useDefaults.
     */
    private static DownloadExtra buildDownloadSettings(boolean installTip) {
        DownloadExtras.Builder builder = new DownloadExtras.Builder()
                .setLinkMode(0)
                .setShowDialog(true)
                .useDefaults();
        if(installTip) {
            builder.setDownloadMode(2);
        } else {
            builder.setDownloadMode(0);
        }
        return builder.build();
    }

    // XOR-decodes the slice [start, end) of ENCODED with the given key
    private static String decodeString(int start, int end, int key) {
        // Each output character is one table entry XORed with the key and cast to char, so a slice
        // of n entries gives n characters, e.g. start 0 and end 29 give 29. end must not be below
        // start and both must lie within ENCODED, or allocation or indexing throws.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
}
