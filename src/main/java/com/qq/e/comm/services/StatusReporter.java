/*
 * Builds and posts a one-time status report and, separately, an error report. report assembles a
 * JSON body from the setting, plugin, device and app objects and submits it once behind a
 * double-checked flag. Its callback reads the server reply: a success reply goes to the plugin
 * factory config and may trigger a plugin update, and every outcome is recorded through
 * RetCodeService with the elapsed time. reportError builds a similar envelope with error details
 * and posts it only once the manager singleton is initialized. Keys, log texts and request targets
 * are kept as XOR-encoded short arrays and rebuilt at call time by decode.
 */
package com.qq.e.comm.services;

import android.content.Context;
import android.os.Build;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.plugin.PluginException;
import com.qq.e.comm.managers.plugin.PM;
import com.qq.e.comm.managers.setting.SM;
import com.qq.e.comm.managers.status.APPStatus;
import com.qq.e.comm.managers.status.DeviceStatus;
import com.qq.e.comm.net.NetworkCallBack;
import com.qq.e.comm.net.NetworkClient;
import com.qq.e.comm.net.NetworkClientImpl;
import com.qq.e.comm.net.RequestInfoBuilder;
import com.qq.e.comm.net.rr.Request;
import com.qq.e.comm.net.rr.Response;
import com.qq.e.comm.net.rr.S2SSRequest;
import com.qq.e.comm.util.GDTLogger;
import com.qq.e.comm.util.StringUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusReporter {
    /**
     * Holds the characters used by the static methods, packed back to back; each decode call names
     * a half-open index range and its own XOR key, so editing an entry or a range changes the text
     * its caller gets and must be matched there.
     */
    private static  short[] encoded ={(short)5122,(short)5144,(short)5142,(short)1569,(short)1584,
            (short)1584,(short)1614,(short)1625,(short)1622, (short)994,(short)1001,(short)1018,
            (short)4256,(short)4284,(short)4261,(short)4279,(short)4281,(short)4286, (short)4239,
            (short)4262,(short)4277,(short)4258,(short)4259,(short)4281,(short)4287, (short)4286,
            (short)2230,(short)2231,(short)2212,(short)1982,(short)1971, (short)1982,(short)7088,
            (short)7097,(short)6319,(short)6308,(short)4648,(short)6144, (short)515,(short)515,
            (short)491,(short)506,(short)483,(short)486, (short)3031,(short)3019,(short)6661,
            (short)6666,(short)6656,(short)6678,(short)6667,(short)6669, (short)6656,(short)331,
            (short)340,(short)3135,(short)3124,(short)5069,(short)5084,(short)5084, (short)2290,
            (short)4213,(short)4194,(short)4205, (short)6634,(short)6653,(short)6642, (short)6598,
            (short)6640,(short)6647,(short)6640,(short)6637,(short)6598, (short)6637,(short)6640,
            (short)6644,(short)6652,(short)2113, (short)2132,(short)2115, (short)2135,(short)2142,
            (short)2115,(short)2140,(short)2128, (short)2143,(short)2130, (short)2132,(short)9695,
            (short)9684,(short)9671, (short)3982,(short)3991,(short)3979,(short)3978,(short)3969,
            (short)4028,(short)4007,(short)4001, (short)4020,(short)4016,(short)4013,(short)4011,
            (short)4010,(short)4068, (short)4019,(short)4012,(short)4013,(short)4008, (short)4001,
            (short)4068,(short)4006,(short)4017, (short)4013,(short)4008,(short)4000, (short)4068,
            (short)4013,(short)4010,(short)4013, (short)4016,(short)4068,(short)4022, (short)4001,
            (short)4021,(short)8937,(short)594,(short)579,(short)579,(short)2771, (short)2766,
            (short)2754,(short)2767,(short)2758,(short)2771,(short)6634,(short)6647, (short)6651,
            (short)8346,(short)2381,(short)3420,(short)3393,(short)3405,(short)3392, (short)3401,
            (short)3420,(short)8707,(short)8734,(short)3879,(short)3884,(short)3903, (short)854,
            (short)842,(short)842,(short)846,(short)772,(short)785,(short)785,(short)845,
            (short)858,(short)853,(short)784,(short)859,(short)784, (short)847,(short)847,
            (short)784,(short)861,(short)849, (short)851,(short)785,(short)859,(short)844,
            (short)844, (short)6239,(short)6238,(short)6220,(short)6183,(short)6194,
            (short)1567,(short)1570,(short)1593,(short)1599,(short)1578,(short)1582,
            (short)1587,(short)1589,(short)1588,(short)1658,(short)1549,(short)1586,
            (short)1587,(short)1590, (short)1599,(short)1658,(short)1592,(short)1583,
            (short)1587,(short)1590, (short)1598,(short)1658,(short)1577,(short)1640,
            (short)1577,(short)1577, (short)1658,(short)1599,(short)1576,(short)1576,
            (short)1589,(short)1576, (short)1658,(short)1576,(short)1599,(short)1578,
            (short)1589,(short)1576, (short)1582,(short)1658,(short)1576,(short)1599,
            (short)1579,(short)2831,(short)2872,(short)2861,(short)2866,(short)2863,
            (short)2857,(short)2941,(short)2835,(short)2866,(short)2857,(short)2941,
            (short)2826, (short)2866,(short)2863,(short)2870,(short)2941,(short)2858,
            (short)2869,(short)2868,(short)2865,(short)2872,(short)2941,(short)2941,
            (short)2844,(short)2841,(short)2832,(short)2876,(short)2867, (short)2876,
            (short)2874,(short)2872,(short)2863,(short)2941,(short)2941,(short)2867,
            (short)2866,(short)2857,(short)2941,(short)2836,(short)2867, (short)2868,
            (short)2857,(short)2872,(short)2873, (short)7488,(short)7501,(short)7513,
            (short)7490,(short)7503,(short)7492, (short)7436,(short)7518,(short)7497,
            (short)7517,(short)7513,(short)7497, (short)7519,(short)7512,(short)7446,
            (short)7436,(short)3493,(short)3513,(short)3513,(short)3517,(short)3575,
            (short)3554,(short)3554,(short)3518,(short)3497,(short)3494,(short)3555,
            (short)3496,(short)3555,(short)3516,(short)3516,(short)3555,(short)3502,
            (short)3490,(short)3488,(short)3554,(short)3500,(short)3502, (short)3513,
            (short)3492,(short)3515,(short)3500,(short)3513,(short)3496, (short)5951,
            (short)5923,(short)5923,(short)5927,(short)5997,(short)6008, (short)6008,
            (short)5924,(short)5939,(short)5948,(short)6009,(short)5938, (short)6009,
            (short)5926,(short)5926,(short)6009,(short)5940,(short)5944, (short)5946,
            (short)6008,(short)5947,(short)5942,(short)5922,(short)5945, (short)5940,
            (short)5951,(short)6295,(short)6294,(short)6276,(short)6383, (short)6394};
    /**
     * Set to TRUE only after the request has been handed to the network client, so a report that
     * throws while building or submitting leaves it FALSE and a later call tries again; volatile
     * lets the unlocked first check see a write made under the lock.
     */
    private volatile Boolean submitted = Boolean.FALSE;

    /**
     * Sends at most one status report per instance: the unlocked check returns fast once done, and
     * the second check under the lock stops two threads that both passed the first from both
     * submitting. serviceManager must be non-null because getSuid is called on it without a check.
     */
    public final void report(Context context ,
                             SM serviceManager,
                             PM pluginManager,
                             DeviceStatus deviceStatus,
                             APPStatus appStatus,
                             long startNationTime) {
        if(submitted){
            return;
        }
        // Locking on the class object, not the instance, serializes report across every
        // StatusReporter, including any made with the default constructor instead of getInstance.
        synchronized (StatusReporter.class){
            if(submitted){
                return;
            }
            // The body is built inside the lock, so its elapsed-time field is measured when this
            // thread wins the lock.
            String reportJsonContent = buildReportJson(serviceManager, pluginManager, deviceStatus, appStatus, startNationTime);
            GDTLogger.d(decode(266,282,7468) + reportJsonContent);
            String defaultStatUrl= decode(282,310,3533);
            String finalStatUrl= defaultStatUrl;
            // Starts from the default target and switches to the second one only when isEmpty
            // reports the suid as not empty.
            if (!StringUtil.isEmpty(serviceManager.getSuid())) {
                finalStatUrl= decode(310,336,5975);
            }
            // Captured before the callback is created, so the durations sent to RetCodeService are
            // measured from the moment the request was prepared, not from when the network call
            // starts.
            final long currentTimeMillis = System.currentTimeMillis();
            NetworkCallBack statusReportCallBack= new NetworkCallBack() {

                // Same packed layout as the outer table, read only by the callback's own decode,
                // which shadows the static decode inside this anonymous class.
                private final short[] responseEncoded = {706, 736, 759, 746, 757, 738, 759, 742, 710, 753, 753, 748,
                        753, 128, 151, 152, 221, 150, 221, 130, 130, 221, 144, 156, 158, 7979, 7974, 7986, 7977, 7972,
                        7983, 14313, 14315, 14332, 14305, 14334, 14317, 14330, 14317, 14331, 14328, 14311, 14310,
                        14331, 14317, 14226, 15261, 15242, 15237, 15342, 15261, 15275, 15292, 15288, 15275, 15292,
                        15342, 15292, 15275, 15293, 15294, 15265, 15264, 15293, 15275, 15342, 15275, 15267, 15294,
                        15290, 15287, 15342, 15293, 15290, 15292, 15271, 15264, 15273, 15330, 15267, 15279, 15287,
                        15276, 15275, 15342, 15284, 15271, 15294, 15342, 15265, 15292, 15342, 15290, 15275, 15279,
                        15342, 15272, 15265, 15292, 15267, 15279, 15290, 15342, 15275, 15292, 15292, 15265, 15292,
                        13394, 13381, 13386, 13327, 13380, 13327, 13392, 13392, 13327, 13378, 13390, 13388, 15137,
                        15148, 15160, 15139, 15150, 15141, 11969, 11990, 11975, 11024, 11015, 11030, 9879, 9888, 9910,
                        9909, 9898, 9899, 9910, 9888, 9957, 9856, 9911, 9911, 9898, 9911, 9961, 9911, 9888, 9905,
                        9862, 9898, 9889, 9888, 9976, 10033, 10027, 10021, 10796, 10806, 10808, 14651, 14640, 14627,
                        15778, 15781, 15803, 5209, 5202, 5185, 5271, 5264, 5262, 16286, 16265, 16262, 16365, 16318,
                        16296, 16319, 16315, 16296, 16319, 16365, 16319, 16296, 16318, 16317, 16290, 16291, 16318,
                        16296, 16365, 16302, 16290, 16297, 16296, 16365, 16296, 16319, 16319, 16290, 16319, 16365,
                        16314, 16293, 16292, 16289, 16296, 16365, 16289, 16300, 16312, 16291, 16302, 16293, 16365,
                        16290, 16319, 16365, 16300, 16302, 16313, 16292, 16315, 16300, 16313, 16296, 16353, 16302,
                        16290, 16297, 16296, 16375, 5986, 6005, 6010, 5951, 6004, 5951, 5984, 5984, 5951, 6002, 6014,
                        6012, 15753, 15748, 15760, 15755, 15750, 15757, 8831, 8782, 8797, 8796, 8778, 8719, 8814,
                        8780, 8795, 8774, 8793, 8778, 8719, 8768, 8797, 8719, 8771, 8782, 8794, 8769, 8780, 8775,
                        8719, 8797, 8778, 8796, 8799, 8768, 8769, 8796, 8778, 8719, 8778, 8791, 8780, 8778, 8799,
                        8795, 8774, 8768, 8769, 13715, 13700, 13707, 13774, 13701, 13774, 13713, 13713, 13774, 13699,
                        13711, 13709, 11130, 11127, 11107, 11128, 11125, 11134, 11578, 11544, 11535, 11538, 11533,
                        11546, 11535, 11550, 11582, 11529, 11529, 11540, 11529, 11207, 11216, 11231, 11162, 11217,
                        11162, 11205, 11205, 11162, 11223, 11227, 11225, 10439, 10442, 10462, 10437, 10440, 10435,
                        10429, 10410, 10405, 10464, 10411, 10464, 10431, 10431, 10464, 10413, 10401, 10403, 5175,
                        5178, 5166, 5173, 5176, 5171};
                private long startTime;
                {
                    this.startTime=currentTimeMillis;
                }
                @Override
                public final void onResponse(Request request, Response response) {
                    // Both tags start as the pair sent for a normal 200 reply and are replaced
                    // only on the empty-body, IOException and JSONException paths; a non-200
                    // status keeps them and differs only by the status code sent, and a 200 reply
                    // whose code is not 0 is sent exactly like a success and shows only in the
                    // error log.
                    String retCodeTag;
                    String retCodeSubTag;
                    // The inner try maps the two expected failures to their own tag pairs and lets
                    // the final send run; the outer catch handles anything else, such as a runtime
                    // exception from the plugin calls, by sending a separate pair and rethrowing,
                    // so the final send is then skipped.
                    try {
                        try {
                            retCodeTag = decode(234,246,5905);
                            retCodeSubTag = decode(246,252,15845);
                            if (response.getStatusCode() == 200) {

                                String content = response.getStringContent();
                                GDTLogger.d(decode(31,46,14248) + content);
                                // A 200 reply with an empty body also goes to GDTLogger.report and
                                // gets its own tag pair; no JSON parsing is tried.
                                if (StringUtil.isEmpty(content)) {
                                    GDTLogger.report(decode(46,108,15310));
                                    retCodeTag = decode(108,120,13345);
                                    retCodeSubTag = decode(120,126,15181);
                                } else {
                                    JSONObject respJsonObject = new JSONObject(content);
                                    // Defaults to -1 so a reply without the code key is logged as
                                    // a failure instead of being treated as success.
                                    int respCode = -1;
                                    if (respJsonObject.has(decode(126,129,11955))) {
                                        respCode = respJsonObject.getInt(decode(129,132,11106));
                                    }
                                    if (respCode == 0) {
                                        // Only a code of exactly 0 reaches the plugin manager, and
                                        // only when one was given; the factory config receives the
                                        // full reply text with 1 as its first argument.
                                        if (pluginManager != null) {
                                            // A PluginException from config is printed and ignored
                                            // so the plugin update below still runs.
                                            try {
                                                pluginManager.getPOFactory().config(1, content);
                                            } catch (PluginException e) {
                                                e.printStackTrace();
                                            }
                                            if (respJsonObject.has(decode(155,158,10050))) {
                                                JSONObject plugInfo = respJsonObject.getJSONObject(decode(158,161,10847));

                                                // The update runs only when the nested object holds
                                                // both fields; if either is missing the reply is
                                                // accepted without an update.
                                                if (plugInfo.has(decode(161,164,14673)) && plugInfo.has(decode(164,167,15831))) {

                                                    String obfuscatedName = plugInfo.getString(decode(167,170,5171));
                                                    String obfuscatedAssetsPath = plugInfo.getString(decode(170,173,5346));
                                                    pluginManager.update(obfuscatedName, obfuscatedAssetsPath);

                                                }
                                            }
                                        }
                                    } else {
                                        GDTLogger.e(decode(132,155,9925) + respCode);
                                    }
                                }
                            } else {
                                // Non-200 status: the body is not read, only the status code is
                                // logged.
                                GDTLogger.e(decode(173,234,16333) + response
                                        .getStatusCode());
                            }
                        } catch (IOException e) {
                            // Reading the body failed; logged with its cause and reported under
                            // its own tag pair.
                            GDTLogger.e( decode(311,324,11643), e );
                            retCodeTag = decode(324,336,11188);
                            retCodeSubTag = decode(336,342,10411);
                        } catch (JSONException e) {
                            // The body is not valid JSON or a getter could not read the expected
                            // type, such as the nested value not being an object.
                            GDTLogger.e( decode(252,293,8751), e );
                            retCodeTag = decode(293,305,13792);
                            retCodeSubTag = decode(305,311,11030);
                        }
                    } catch (Throwable e) {
                        // Elapsed time is cast to int, so a reply 350 ms after currentTimeMillis
                        // sends 350; durations beyond the int range would wrap.
                        RetCodeService.getInstance().send(new RetCodeService.RetCodeInfo(
                                decode(342,354,10446),
                                decode(354,360,5211),
                                "", response.getStatusCode(),
                                (int) (System.currentTimeMillis() - startTime), 0, 0,
                                1));
                        throw e;
                    }
                    // Normal exit: one return-code entry with the chosen tags, the HTTP status and
                    // the elapsed milliseconds.
                    RetCodeService.getInstance().send(new RetCodeService.RetCodeInfo(
                            retCodeTag,
                            retCodeSubTag,
                            "", response.getStatusCode(),
                            (int) (System.currentTimeMillis() - startTime), 0, 0,
                            1));
                }

                @Override
                public final void onException(Exception e) {
                    // Failure before any response exists, so -1 is sent in place of a status code.
                    GDTLogger.e(decode(0,13,643),e);
                    RetCodeService.getInstance().send(new RetCodeService.RetCodeInfo(
                            decode(13,25,243),
                            decode(25,31,8007),
                            "", -1, (int) (System.currentTimeMillis() - startTime), 0, 0, 1));
                }
                // Rebuilds a string from responseEncoded[i1, i2) by XOR with i3, one char per
                // short; decode(234,246,k) yields a 12-char string. A range past the table throws
                // ArrayIndexOutOfBoundsException and i2 below i1 throws
                // NegativeArraySizeException.
                private String decode(int i1, int i2, int i3){
                    char[] chars = new char[i2 - i1];
                    for (int i = 0; i < i2-i1 ; i++) {
                        chars[i]=(char)(responseEncoded[i1+i]^i3);
                    }
                    return new String(chars);
                }
            };

            // This line is outside the callback, so the static decode supplies the charset name;
            // the body is then submitted at High priority with the callback above.
            S2SSRequest request = new S2SSRequest(finalStatUrl, reportJsonContent.getBytes(Charset.forName(decode(336,341,6338))));
            NetworkClientImpl.getInstance().submit(request, NetworkClient.Priority.High, statusReportCallBack);
            // The callback's outcome never touches the flag, so a request that fails on the
            // network is not resent by a later call.
            this.submitted = Boolean.TRUE;
        }
    }
    /**
     * Builds the report body as a JSON string: it starts from the setting object made by
     * RequestInfoBuilder and adds nested settings, device, app, device-builder, plugin and
     * peripheral-status objects under fixed keys.
     */
    private static String buildReportJson(SM serviceManager,
                                          PM pluginManager,
                                          DeviceStatus deviceStatus,
                                          APPStatus appStatus,
                                          long startNanoTime) {

        // If buildSettingJson throws JSONException, this empty object survives and "{}" is
        // returned; a JSONException later leaves every key added so far in place.
        JSONObject reportJsonObject =new JSONObject();
       try {
           reportJsonObject = RequestInfoBuilder.buildSettingJson(serviceManager);
           JSONObject settingsJsonObject = new JSONObject();
           // putOpt skips a null value, so a getter returning null leaves its key out instead of
           // failing; a null manager leaves the nested object empty but still added.
           if (serviceManager != null) {
               settingsJsonObject.putOpt(decode(3,6,1600), serviceManager.getDevCloudSettingSig());
               settingsJsonObject.putOpt(decode(6,9,1597), serviceManager.getSdkCloudSettingSig());
           }
           if (pluginManager != null) {
               settingsJsonObject.putOpt(decode(9,12,904), pluginManager.getLocalSig());
               settingsJsonObject.putOpt(decode(12,26,4304), pluginManager.getPluginVersion());
           }
           reportJsonObject.put(decode(0,3,5233), settingsJsonObject);

           JSONObject deviceJsonObject = new JSONObject();
           // Same pattern for the device: a null deviceStatus yields an empty object under its
           // key.
           if (deviceStatus != null) {
               deviceJsonObject.putOpt(decode(29,32,2010), deviceStatus.getPlainDid());
               deviceJsonObject.putOpt(decode(32,34,7133), deviceStatus.model);
               deviceJsonObject.putOpt(decode(34,36,6339), deviceStatus.getLanguage());
               deviceJsonObject.putOpt(decode(36,37,4703), deviceStatus.getDeviceWidth());
               deviceJsonObject.putOpt(decode(37,38,6248), deviceStatus.getDeviceHeight());
               deviceJsonObject.putOpt(decode(38,40,615), deviceStatus.getDeviceDensity());
               deviceJsonObject.putOpt(decode(40,44,394), deviceStatus.getVersion());
               // Unlike its neighbours, this entry stores a decoded constant as the value instead
               // of a device reading.
               deviceJsonObject.putOpt(decode(44,46,3000), decode(46,53,6756));
               deviceJsonObject.putOpt(decode(53,55,292), deviceStatus.getOperator());
               deviceJsonObject.putOpt(decode(55,57,3154), Build.MANUFACTURER);
           }
           reportJsonObject.put(decode(26,29,2258), deviceJsonObject);
           // These builders receive the status and plugin objects as given, including null, so any
           // null handling is theirs.
           JSONObject appJsonObject =RequestInfoBuilder.buildAppJson(appStatus);
           reportJsonObject.put(decode(57,60,5036), appJsonObject);
           JSONObject jsonObject =RequestInfoBuilder.buildDeviceJson(deviceStatus);
           reportJsonObject.put(decode(60,61,2193), jsonObject);
           reportJsonObject.put(decode(61,64,4102), RequestInfoBuilder.buildPluginJson(pluginManager));
           JSONObject peripheralJsonObject =new JSONObject();
           // startNanoTime must come from System.nanoTime in the same process for the difference
           // to mean anything; a gap of 1,500,000,000 ns becomes 1500 after the two integer
           // divisions, which drop leftover microseconds.
           JSONObject statusJsonObject =new JSONObject();
           // elapsed time since start, in milliseconds
           statusJsonObject.put(decode(64,77,6553), (System.nanoTime() - startNanoTime) / 1000 / 1000);
           peripheralJsonObject.put(decode(77,88,2097), statusJsonObject);
           reportJsonObject.put(decode(88,91,9661), peripheralJsonObject);
       }catch (JSONException e){
           // A JSONException is only logged; the caller still gets whatever was built so far as
           // text.
           GDTLogger.e(decode(91,125,4036), e);
       }
        return reportJsonObject.toString();
    }

    /**
     * Posts an error report with no callback, independent of the one-time status report and its
     * flag; until the manager singleton exists and is initialized, only a warning is logged.
     */
    public static void reportError(String msg, Throwable throwable) {
        if (GDTADManager.getInstance()== null || !GDTADManager.getInstance().isInitialized()) {
            GDTLogger.w(decode(222,266,2909));
        } else {
            try {
                JSONObject errorJsonObject = com.qq.e.comm.net.RequestInfoBuilder.buildSettingJson(GDTADManager.getInstance().getSM());
                errorJsonObject.put(decode(125,126,8842), com.qq.e.comm.net.RequestInfoBuilder.buildDeviceJson( GDTADManager.getInstance().getDeviceStatus()));
                errorJsonObject.put(decode(126,129,563), com.qq.e.comm.net.RequestInfoBuilder.buildAppJson( GDTADManager.getInstance().getAppStatus()));

                // With a throwable the map holds its class name and one text joining msg, its
                // message and Arrays.toString of its stack trace, where a null msg or message
                // appears as "null"; without one it holds an empty entry and msg alone.
                Map params = new HashMap();
                if (throwable != null) {
                    params.put(decode(129,135,2742), throwable.getClass().getName());
                    params.put(decode(135,138,6543), msg + decode(138,139,8343) + throwable.getMessage() + decode(139,140,2368) + Arrays.toString(throwable.getStackTrace()));
                } else {
                    params.put(decode(140,146,3385), "");
                    params.put(decode(146,148,8806), msg);
                }
                JSONObject stackTraceInfo = new JSONObject(params);
                errorJsonObject.put(decode(148,151,3909), stackTraceInfo);
                // Sent to a fixed target through the one-argument submit, so nothing observes the
                // result.
                S2SSRequest s2sSReq = new S2SSRequest(decode(151,174,830), errorJsonObject.toString().getBytes(Charset.forName(decode(174,179,6154))));
                NetworkClientImpl.getInstance().submit( s2sSReq);
            } catch (Throwable t) {
                GDTLogger.w(decode(179,222,1626), t);
            }
        }
    }



    public static StatusReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Eager singleton created at class initialization; static fields initialize in textual order,
     * so encoded is set before INSTANCE.
     */
    private static final  StatusReporter INSTANCE=new StatusReporter();
    /**
     * Rebuilds a string by XOR of encoded[i1] through encoded[i2-1] with key i3, each result cast
     * to char; decode(0,3,k) reads three shorts and yields three chars. Indexes are not checked,
     * so a range past the table throws ArrayIndexOutOfBoundsException.
     */
    private static String decode(int i1, int i2, int i3){
        char[] chars = new char[i2 - i1];
        for (int i = 0; i < i2-i1 ; i++) {
            chars[i]=(char)(encoded[i1+i]^i3);
        }
        return new String(chars);
    }

}
