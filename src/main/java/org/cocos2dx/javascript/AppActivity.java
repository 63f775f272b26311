/*
 * Hosts the Cocos2d-x game screen on Android and wires a game-center SDK, ad loaders, crash
 * reporting and Adjust event tracking around it. onCreate adds a banner layout, starts crash
 * reporting, initializes the game SDK and the JS bridge, then checks runtime permissions. initSDK
 * runs either right away or from onRequestPermissionsResult, and it loads the ads one second later
 * on the UI thread. Login and account calls go through GameCenterSDK with callbacks that report to
 * JSBridge, and the token callback chains into the user-info request. Back presses share the
 * static isExit counter with a Handler that resets it, which gives a press-twice exit. Constant
 * strings are rebuilt at run time by XORing slices of short tables with a key given at each call
 * site.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.bytedance.tea.crash.CrashConfig;
import com.bytedance.tea.crash.CrashInit;
import com.heytap.msp.mobad.api.MobAdManager;
import com.mmhy.nn.yh.nearme.gamecenter.R;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;
import com.nearme.game.sdk.common.util.AppUtil;
import com.tencent.bugly.crashreport.CrashReportHelper;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.cocos2dx.javascript.ad.BannersAd;
import org.cocos2dx.javascript.ad.InterstitialsAd;
import org.cocos2dx.javascript.ad.RewardVideo;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate only by the task-root instance. getInstance, getId, initSDK's delayed task,
     * doLogin, exit and the exit callback all read it, so they rely on onCreate having reached
     * that assignment.
     */
    public static AppActivity mActivity;
    /**
     * Ties the request made in checkAndRequestPermissions to the branch in
     * onRequestPermissionsResult; results under any other code fall through the switch untouched.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 100;
    /**
     * Permissions found missing in checkAndRequestPermissions. Entries are only added, and the
     * list's size decides between initializing at once and asking the user.
     */
    private List<String> mNeedRequestPMSList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //以下代码为了避免游戏入口Activity被重复拉起
        //start
        if(!isTaskRoot()) {
            // Returning here skips the banner, mActivity and every SDK setup for this duplicate
            // instance. onDestroy makes the same check, so such an instance also leaves the shared
            // interstitial alone.
            return;
        }
        //end

        View bannerContainer = LayoutInflater.from(this).inflate(R.layout.activity_banner, null);
        // The banner layout is inflated without a parent and appended as the last child of the
        // inherited mFrameLayout, so it draws above the children added before it.
        getFrameLayout(this).addView(bannerContainer);
        // Assigned before any SDK or permission step, because initSDK's delayed task, doLogin and
        // the exit paths reach the activity through this static field.
        mActivity = this;
        // Crash capture starts first, so a crash in the steps below is caught too.
        CrashReportHelper.init(this, getString(R.string.bugly_app_id), false);
        // CrashInit gets a config that returns a fresh empty map of common parameters on each call
        // and reads its upload endpoint from a string resource.
        CrashInit.init(this, new CrashConfig() {
            @Override
            public Map<String, Object> getCommonParams() {
                return new HashMap<>();
            }

            @Override
            public String getUploadUrl() {
                return getString(R.string.tea_crash_upload_url);
            }
        });
        //oppo初始化
        initGameSdk(decodeAppIdText(291, 323, 26502),this);
        initJsBridge(this,decodeJsBridgeText(323, 333, 27957));
        //请求必要权限

        checkPermissionsNow(this);


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final @NonNull String[] permissions, final @NonNull int[] grantResults) {
        // Only the code used by checkAndRequestPermissions is handled. The outcome depends on
        // hasNecessaryPermission, not on grantResults. From Android Q on that check returns true,
        // so initSDK always runs. Below Q, a missing permission shows a long toast, starts the
        // decoded intent action and finishes this activity.
        switch(requestCode) {
            //判断请求码，是否是剩余必须权限的请求码
            case REQUEST_PERMISSIONS_CODE:{
                if(hasNecessaryPermission(this)) {
                    //拥有了权限则初始化sdk
                    initSdkAgain(AppActivity.this);
                } else {
                    //缺失权限给用户展示提示Toast等
                    showToastAgain(makeToastTwo(this, decodeRequestText(333, 383, 24392), Toast.LENGTH_LONG));
                    Intent intent = new Intent(decodeIntentAction(383, 428, 19305));
                    // The data URI is a decoded prefix followed by this app's package name, so the
                    // started activity receives a URI naming this package.
                    intent.setData(Uri.parse(decodeUriText(428, 436, 22097) + getPackageNameTwo(this)));
                    startActivityWith(this, intent);
                    // finish runs right after startActivity, so the game closes instead of waiting
                    // for the user to come back.
                    finishActivity(this);
                }
                break;
            }
        }
    }

    /**
     * 检查所需权限，缺失的写入 mNeedRequestPMSList 后统一请求；
     * 无缺失时直接初始化sdk。
     */
    private void checkAndRequestPermissions() {
        // Below Android Q one extra permission is checked; from Q on that check is skipped
        // entirely.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Each check decodes one slice for the permission it tests and a following slice for
            // the string it queues; the queued string is what gets requested.
            if(checkPermissionTwo(this, decodeCheckText(0, 35, 11938)) != PackageManager.PERMISSION_GRANTED) {
                getPendingListOne(this).add(decodePendingTextOne(35, 70, 8487));
            }
        }
        if(checkPermissionThree(this, decodePendingTextTwo(70, 111, 9746)) != PackageManager.PERMISSION_GRANTED) {
            getPendingListTwo(this).add(decodePendingTextThree(111, 152, 12203));
        }
        if(checkPermissionFour(this, decodePendingTextFour(152, 191, 8533)) != PackageManager.PERMISSION_GRANTED) {
            getPendingListThree(this).add(decodePendingTextFive(191, 230, 14274));
        }
        // With nothing queued the SDK starts now; otherwise initSDK waits for
        // onRequestPermissionsResult. Example: on Q with both remaining checks granted, the list
        // stays empty and initSDK runs at once.
        if(getPendingListFour(this).size() == 0) {
            runInitSdkOnce(this);
        } else {
            // The list is copied into an array of the same size because requestPermissions takes a
            // String array; all queued entries go out in one request under
            // REQUEST_PERMISSIONS_CODE.
            String[] requestPermissions = new String[getPendingListFive(this).size()];
            getPendingListSix(this).toArray(requestPermissions);
            requestPermissionsCompat(this, requestPermissions, REQUEST_PERMISSIONS_CODE);
        }
    }

    /**
     * 检查必要权限是否已授予
     *
     */
    private boolean hasNecessaryPMSGranted() {
        // Only one permission counts as necessary, and only below Android Q. From Q on this
        // returns true without checking, so a denial in the dialog never blocks initSDK there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true ;
        }else {
            // The permission tested here comes from its own slice, separate from the ones queued
            // in checkAndRequestPermissions.
            return checkPermissionOne(this, decodePermissionText(256, 291, 18776)) == PackageManager.PERMISSION_GRANTED;
        }


    }

    //sdk初始化
    public void initSDK() {
        // The ad manager is initialized right away with the app id from resources, while the
        // per-format ad loads wait one second.
        MobAdManager.getInstance().init(this, getString(R.string.mobad_app_id));
        java.util.Timer tExit = new java.util.Timer();
        // A one-shot Timer delays the loads by 1000 ms. run cancels the timer, so its background
        // thread ends after this single task.
        tExit.schedule(new TimerTask() {
            //计时器类
            @Override
            public void run() {
                tExit.cancel();
                // Timer tasks run on the timer's own thread, so the ad calls are posted to the UI
                // thread through the static mActivity.
                AppActivity.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RewardVideo.getInstance().loadVideo(mActivity);
                        BannersAd.getInstance().init();
                        InterstitialsAd.getInstance().init();
                    }
                });
            }
        }, 1000);
    }

    //获取token和ssoid
    public void doGetTokenAndSsoid() {
        // Starts the token chain: the token callback parses the result and passes the two values
        // it extracts to doGetUserInfoByCpClient.
        requestTokenAndSsoid(getSdkForToken(), newTokenCallback(this));
    }

    private void doGetUserInfoByCpClient(String token, String ssoid) {
        // The user-info callback has empty bodies, so the result of this request is dropped.
        requestUserInfoSdk(getSdkForUserInfo(), newUserInfoParam(token,ssoid), newUserInfoCallback(this));
    }

    //登陆
    public void doLogin() {
        // Uses the static mActivity as the context. The login callback calls doLogin again on
        // failure, so each failure starts another attempt.
        loginSdk(getSdkForLogin(), mActivity, newLoginCallback(this));
    }
    //退出游戏
    private void exit() {
        // isExit is static, so the count is shared across instances and lasts until the handler
        // resets it.
        System.out.println(decodeExitPrefix(230, 245, -25759) + isExit);
        // Example: the first press makes isExit 1, shows the short toast and queues a reset in 2.5
        // s. A second press before then makes it 2 and opens the SDK exit flow. After the reset,
        // the next press counts as a first press again.
        if (isExit < 2) {
            showToast(makeToast(mActivity, decodeToastText(245, 256, -26555), Toast.LENGTH_SHORT));
            // Each press below 2 queues its own delayed message, and the first one to fire sets
            // isExit back to 0.
            getHandler(this).sendEmptyMessageDelayed(0, 2500);
        } else {
            exitGameSdk(getSdkForExit(), mActivity, newExitCallback(this));
        }
    }

    //游戏更多接口
    public static void oppoMoreGame() {
        // Static and independent of mActivity; it goes straight to the SDK singleton.
        jumpLeisureSubject(getSdkForJump());
    }

    public static AppActivity getInstance() {
        // Returns null until a task-root instance has run onCreate.
        return mActivity;
    }

    public static int getId(String name, String type) {
        // Resolves a resource id by name and type within this app's package;
        // Resources.getIdentifier returns 0 when nothing matches. It depends on mActivity being
        // set.
        return getResourcesOf(mActivity).getIdentifier(name, type, getPackageNameOf(mActivity));
    }

    private void getVerifiedInfo() {
        // Its callback signals login success only when the SDK result parses as an integer.
        requestVerifiedInfo(getSdkForVerify(), newVerifiedInfoCallback(this));
    }

    /**
     * Press counter read and written by exit, dispatchKeyEvent and the Handler; it starts at 0.
     */
    static int isExit;
    /**
     * The Handler built by newHandler binds to the looper of the thread that constructs the
     * activity, so the delayed reset queued by exit runs there.
     */
    Handler handler = newHandler(this);

    // 以下是自定义事件
    public void trackEvent(String eventToken, String parameter) {
        AdjustEvent adjustEvent = newAdjustEvent(eventToken);

        StringBuilder textBuilder = newTextBuilderThree();
        // Logs the token and the raw parameter to stdout before sending, using decoded prefix and
        // label texts.
        appendTextFour(textBuilder, decodeEventPrefix(436, 450, -23616));
        appendTextFive(textBuilder, eventToken);
        appendTextSix(textBuilder, decodeEventLabel(450, 456, -17388));
        appendTextSeven(textBuilder, parameter);
        printLineTwo(System.out, buildTextThree(textBuilder));
        if (parameter != EventConstants.noParameterMarker()) {
            // String.split treats the decoded one-character separator as a regular expression and
            // drops trailing empty pieces.
            String[] kv = splitText(parameter, decodeSplitSeparator(456, 457, -19598));
            // Pieces are paired as key then value. Example: five pieces k1 v1 k2 v2 x give
            // kv.length / 2 = 2 iterations, using indices 0-1 and 2-3, and the unpaired x is
            // ignored.
            for(int i = 0; i < kv.length / 2; i++) {
                int p = i * 2;
                addCallbackParam(adjustEvent, kv[p], kv[p + 1]);
            }
        }
        // The event is sent whether or not any callback parameters were attached.
        trackAdjustEvent(adjustEvent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first ACTION_DOWN of a back press counts; key repeats and other actions go to
        // the superclass.
        if (keyCodeOf(event) == KeyEvent.KEYCODE_BACK
                && actionOf(event) == KeyEvent.ACTION_DOWN
                && repeatCountOf(event) == 0) {
            isExit++;
            exitApp(this);
            // The down event is consumed here without calling super, so the superclass dispatch
            // never sees it and exit handles the press instead.
            return false;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Destroys the Activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same task-root check as onCreate: a duplicate instance that skipped setup also skips
        // releasing the shared InterstitialsAd singleton.
        if (!isTaskRootTwo(this)) {
            return;
        }
        destroyInterstitialsAd(getInterstitialsAdOne());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = newGlSurfaceView(this);
        // The EGL config asks for 5, 6 and 5 bits of red, green and blue, no alpha, a 16-bit depth
        // buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    /**
     * Packed constant text. Each string is a slice of this table, which decodeSlice turns back
     * into characters with the key given at the call site.
     */
    private static short[] cipherShorts = new short[]{11971, 11980, 11974, 11984, 11981, 11979, 11974, 11916, 11986, 11975, 11984, 11983, 11979, 11985, 11985, 11979, 11981, 11980, 11916, 12016, 12007, 12003, 12006, 12029, 12018, 12010, 12013, 12012, 12007, 12029, 12017, 12022, 12003, 12022, 12007, 8518, 8521, 8515, 8533, 8520, 8526, 8515, 8457, 8535, 8514, 8533, 8522, 8526, 8532, 8532, 8526, 8520, 8521, 8457, 8565, 8546, 8550, 8547, 8568, 8567, 8559, 8552, 8553, 8546, 8568, 8564, 8563, 8550, 8563, 8546, 9843, 9852, 9846, 9824, 9853, 9851, 9846, 9788, 9826, 9847, 9824, 9855, 9851, 9825, 9825, 9851, 9853, 9852, 9788, 9797, 9792, 9819, 9798, 9815, 9805, 9815, 9802, 9798, 9815, 9792, 9820, 9811, 9822, 9805, 9793, 9798, 9821, 9792, 9811, 9813, 9815, 12234, 12229, 12239, 12249, 12228, 12226, 12239, 12165, 12251, 12238, 12249, 12230, 12226, 12248, 12248, 12226, 12228, 12229, 12165, 12284, 12281, 12258, 12287, 12270, 12276, 12270, 12275, 12287, 12270, 12281, 12261, 12266, 12263, 12276, 12280, 12287, 12260, 12281, 12266, 12268, 12270, 8500, 8507, 8497, 8487, 8506, 8508, 8497, 8571, 8485, 8496, 8487, 8504, 8508, 8486, 8486, 8508, 8506, 8507, 8571, 8468, 8470, 8470, 8464, 8454, 8454, 8458, 8467, 8476, 8475, 8464, 8458, 8473, 8474, 8470, 8468, 8449, 8476, 8474, 8475, 14243, 14252, 14246, 14256, 14253, 14251, 14246, 14316, 14258, 14247, 14256, 14255, 14251, 14257, 14257, 14251, 14253, 14252, 14316, 14211, 14209, 14209, 14215, 14225, 14225, 14237, 14212, 14219, 14220, 14215, 14237, 14222, 14221, 14209, 14211, 14230, 14219, 14221, 14220, -25856, -25841, -25851, -25837, -25842, -25848, -25851, -25765, -25791, -25848, -25838, -25820, -25831, -25848, -25835, -13880, -1204, -10683, -3228, 6033, -12645, 3435, 2117, -13889, -2435, -1462, 18745, 18742, 18748, 18730, 18743, 18737, 18748, 18806, 18728, 18749, 18730, 18741, 18737, 18731, 18731, 18737, 18743, 18742, 18806, 18698, 18717, 18713, 18716, 18695, 18696, 18704, 18711, 18710, 18717, 18695, 18699, 18700, 18713, 18700, 18717, 26596, 26599, 26559, 26544, 26551, 26595, 26547, 26559, 26558, 26550, 26594, 26592, 26546, 26596, 26599, 26550, 26596, 26549, 26545, 26592, 26548, 26551, 26549, 26559, 26547, 26549, 26548, 26549, 26544, 26549, 26592, 26595, 27991, 27905, 27906, 27906, 27906, 27917, 27907, 27987, 27905, 27905, 476, 10848, 8306, 857, 24347, 24332, 24323, -12136, -10492, 141, -14541, 10700, 24346, 24333, 24329, 24332, 24343, 24344, 24320, 24327, 24326, 24333, 24343, 24347, 24348, 24329, 24348, 24333, 14347, -14056, -24503, -11073, 12273, 3763, 24426, 476, 10848, 14347, -14056, 24426, -24508, 15643, 72, 15624, -14264, -10551, 10700, 14347, -14056, 28490, 19208, 19207, 19213, 19227, 19206, 19200, 19213, 19271, 19226, 19212, 19229, 19229, 19200, 19207, 19214, 19226, 19271, 19240, 19257, 19257, 19237, 19232, 19242, 19240, 19261, 19232, 19238, 19239, 19254, 19245, 19244, 19261, 19240, 19232, 19237, 19258, 19254, 19258, 19244, 19261, 19261, 19232, 19239, 19246, 19258, 22049, 22064, 22066, 22074, 22064, 22070, 22068, 22123, -23628, -23630, -23647, -23645, -23637, -23675, -23626, -23643, -23634, -23628, -23584, -23643, -23626, -23628, -17308, -17291, -17306, -17291, -17287, -17305, -19639, 26440, 26489, 26489, 26440, 26474, 26493, 26464, 26495, 26464, 26493, 26480, -1350, -1351, -1311, -1298, -1303, -1347, -1299, -1311, -1312, -1304, -1348, -1346, -1300, -1350, -1351, -1304, -1350, -1301, -1297, -1346, -1302, -1303, -1301, -1311, -1299, -1301, -1302, -1301, -1298, -1301, -1346, -1347};
    private static String TAG;
    private static String appSecret;

    static {
        // Static initializers run in textual order, so cipherShorts is already filled when this
        // block decodes TAG and appSecret. With the block above the array, decodeSlice would read
        // null.
        TAG = decodeTagName(457, 468, 26377);
        appSecret = decodeSecret(468, 500, -1320);
    }

    // 每个字符与 key 异或还原 cipherShorts[start, end) 段
    private static String decodeSlice(int start, int end, int key) {
        char[] buf = new char[end - start];
        // XORs each short with the key and keeps the low 16 bits as a char. The result length is
        // end minus start: the slice from 0 to 35 gives 35 characters. A negative length or an end
        // past the table throws.
        for (int i = 0; i < end - start; i++) {
            buf[i] = (char) (cipherShorts[start + i] ^ key);
        }
        return charsToString(buf);
    }

    private static String charsToString(char[] chars) {
        return new String(chars);
    }

    private static boolean isTaskRootTwo(AppActivity activity) {
        return activity.isTaskRoot();
    }

    /**
     * All six getPendingList wrappers return the same mNeedRequestPMSList, so additions made
     * through one are seen by the size and toArray calls made through another.
     */
    private static List getPendingListOne(AppActivity activity) {
        return activity.mNeedRequestPMSList;
    }

    private static List getPendingListTwo(AppActivity activity) {
        return activity.mNeedRequestPMSList;
    }

    private static List getPendingListThree(AppActivity activity) {
        return activity.mNeedRequestPMSList;
    }

    private static List getPendingListFour(AppActivity activity) {
        return activity.mNeedRequestPMSList;
    }

    private static List getPendingListFive(AppActivity activity) {
        return activity.mNeedRequestPMSList;
    }

    private static List getPendingListSix(AppActivity activity) {
        return activity.mNeedRequestPMSList;
    }

    private static Handler getHandler(AppActivity activity) {
        // Gives static code access to the instance Handler that exit uses for the delayed reset.
        return activity.handler;
    }

    private static String decodeTagName(int start, int end, int key) {
        return decodeSlice(start, end, key);
    }

    private static String decodeExitPrefix(int start, int end, int key) {
        return decodeSlice(start, end, key);
    }

    private static String decodeToastText(int start, int end, int key) {
        return decodeSlice(start, end, key);
    }

    private static Toast makeToast(Context context, CharSequence s, int i) {
        return Toast.makeText(context, s, i);
    }

    private static void showToast(Toast toast) {
        toast.show();
    }

    private static GameCenterSDK getSdkForExit() {
        return GameCenterSDK.getInstance();
    }

    private static void exitGameSdk(GameCenterSDK sdk, Activity activity, GameExitCallback cb) {
        sdk.onExit(activity, cb);
    }

    private static GameExitCallback newExitCallback(AppActivity activity) {
        return new GameExitCallback() {
            @Override
            public void exitGame() {
                // Ends the whole game process through AppUtil, using the static mActivity rather
                // than the activity passed to the factory.
                AppUtil.exitGameProcess(mActivity);
            }
        };
    }

    private static GameCenterSDK getSdkForVerify() {
        return GameCenterSDK.getInstance();
    }

    private static void requestVerifiedInfo(GameCenterSDK sdk, ApiCallback cb) {
        sdk.doGetVerifiedInfo(cb);
    }

    private static ApiCallback newVerifiedInfoCallback(AppActivity activity) {
        return new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                try {
                    // 返回结果可解析为整数时才通知登录成功
                    Integer.parseInt(resultMsg);
                    JSBridge.loginSuccess();
                } catch (Exception e) {
                    // A result that is not an integer, including null, throws
                    // NumberFormatException before loginSuccess. The exception is only printed.
                    e.printStackTrace();
                }
            }

            // Failures are ignored, and JSBridge is told nothing.
            @Override
            public void onFailure(String resultMsg, int resultCode) {
            }
        };
    }

    private static Resources getResourcesOf(AppActivity activity) {
        return activity.getResources();
    }

    private static String getPackageNameOf(AppActivity activity) {
        return activity.getPackageName();
    }

    private static String decodePermissionText(int start, int end, int key) {
        return decodeSlice(start, end, key);
    }

    private static GameCenterSDK getSdkForJump() {
        return GameCenterSDK.getInstance();
    }

    private static void jumpLeisureSubject(GameCenterSDK sdk) {
        sdk.jumpLeisureSubject();
    }

    private static String decodeSecret(int start, int end, int key) {
        return decodeSlice(start, end, key);
    }

    private static int keyCodeOf(KeyEvent e) {
        return e.getKeyCode();
    }

    private static int actionOf(KeyEvent e) {
        return e.getAction();
    }

    private static int repeatCountOf(KeyEvent e) {
        return e.getRepeatCount();
    }

    private static void exitApp(AppActivity activity) {
        activity.exit();
    }

    private static Handler newHandler(AppActivity activity) {
        return new Handler() {
            // The Handler keeps its own short table, which its decodeSlice reads in place of the
            // outer cipherShorts.
            private final short[] cipherShorts = new short[]{29386, 29381, 29391, 29401, 29380, 29378, 29391, 29329, 29323, 29378, 29400, 29422, 29395, 29378, 29407, 29318, 29318};

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Resets the shared counter so the next back press counts as a first press again,
                // then logs the new value.
                setIsExit(0);

                StringBuilder bs = newTextBuilderFour();
                appendTextEight(bs, decodeLogText(0, 17, 29355));
                appendIntTwo(bs, getIsExit());
                System.out.println(buildTextFour(bs));
            }

            private StringBuilder newTextBuilderFour() {
                return new StringBuilder();
            }

            private StringBuilder appendTextEight(StringBuilder bs, String s) {
                return bs.append(s);
            }

            private StringBuilder appendIntTwo(StringBuilder bs, int i) {
                return bs.append(i);
            }

            private String buildTextFour(StringBuilder bs) {
                return bs.toString();
            }

            private int getIsExit() {
                return isExit;
            }

            private int setIsExit(int i) {
                return isExit = i;
            }

            private String decodeLogText(int start, int end, int key) {
                return decodeSlice(start, end, key);
            }

            private String decodeSlice(int start, int end, int key) {
                char[] buf = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    buf[i] = (char) (cipherShorts[start + i] ^ key);
                }
                return new String(buf);
            }
        };
    }

    private static void requestUserInfoByCp(AppActivity activity, String token, String ssoid) {
        // Lets the token callback reach the private user-info request.
        activity.doGetUserInfoByCpClient(token, ssoid);
    }

    private static String decodeCheckText(int start, int end, int key) {
        return decodeSlice(start, end, key);
    }

    private static int checkPermissionTwo(Context context, String p) {
        // ActivityCompat.checkSelfPermission returns PERMISSION_GRANTED or PERMISSION_DENIED; the
        // four checkPermission wrappers differ only in name.
        return ActivityCompat.checkSelfPermission(context, p);
    }

    private static String decodePendingTextOne(int start, int end, int key) {
        return decodeSlice(start, end, key);
    }

    private static int checkPermissionThree(Context context, String p) {
        return ActivityCompat.checkSelfPermission(context, p);
    }

    private static String decodePendingTextTwo(int start, int end, int key) {
        return decodeSlice(start, end, key);
    }

    private static int checkPermissionFour(Context context, String p) {
        return ActivityCompat.checkSelfPermission(context, p);
    }

    private static String decodePendingTextThree(int start, int end, int key) {
        return decodeSlice(start, end, key);
    }

    private static int checkPermissionOne(Context context, String p) {
        return ActivityCompat.checkSelfPermission(context, p);
    }

    private static String decodePendingTextFour(int start, int end, int key) {
        return decodeSlice(start, end, key);
    }

    private static String decodePendingTextFive(int start, int end, int key) {
        return decodeSlice(start, end, key);
    }

    private static void runInitSdkOnce(AppActivity activity) {
        // Calls initSDK directly. Nothing tracks earlier calls, so each call starts another
        // ad-manager init and another timer.
        activity.initSDK();
    }

    private static void requestPermissionsCompat(Activity activity, String[] ps, int code) {
        // The result arrives in onRequestPermissionsResult with the same request code.
        ActivityCompat.requestPermissions(activity, ps, code);
    }

    private static GameCenterSDK getSdkForUserInfo() {
        return GameCenterSDK.getInstance();
    }

    private static ReqUserInfoParam newUserInfoParam(String token, String ssoid) {
        return new ReqUserInfoParam(token, ssoid);
    }

    private static void requestUserInfoSdk(GameCenterSDK sdk, ReqUserInfoParam param, ApiCallback cb) {
        sdk.doGetUserInfo(param, cb);
    }

    private static void showToastAgain(Toast toast) {
        toast.show();
    }

    private static void initGameSdk(String appid, Context context) {
        // Receives the app id decoded in onCreate.
        GameCenterSDK.init(appid, context);
    }

    private static void initJsBridge(Context context, String secret) {
        // Receives the context and the string decoded in onCreate.
        JSBridge.initSDK(context, secret);
    }

    private static void checkPermissionsNow(AppActivity activity) {
        activity.checkAndRequestPermissions();
    }

    private static FrameLayout getFrameLayout(AppActivity activity) {
        // Reads the mFrameLayout field inherited from Cocos2dxActivity.
        return activity.mFrameLayout;
    }

    private static boolean hasNecessaryPermission(AppActivity activity) {
        return activity.hasNecessaryPMSGranted();
    }

    private static String decodeAppIdText(int start, int end, int key) {
        return decodeSlice(start, end, key);
    }

    private static Cocos2dxGLSurfaceView newGlSurfaceView(Context context) {
        // A plain Cocos2dxGLSurfaceView; onCreateView sets its EGL config before returning it.
        return new Cocos2dxGLSurfaceView(context);
    }

    private static String decodeJsBridgeText(int start, int end, int key) {
        return decodeSlice(start, end, key);
    }

    private static String decodeRequestText(int start, int end, int key) {
        return decodeSlice(start, end, key);
    }

    private static Toast makeToastTwo(Context context, CharSequence s, int i) {
        return Toast.makeText(context, s, i);
    }

    private static void finishActivity(AppActivity activity) {
        activity.finish();
    }

    private static String getPackageNameTwo(AppActivity activity) {
        return activity.getPackageName();
    }

    private static String decodeIntentAction(int start, int end, int key) {
        return decodeSlice(start, end, key);
    }

    private static String decodeUriText(int start, int end, int key) {
        return decodeSlice(start, end, key);
    }

    private static void startActivityWith(AppActivity activity, Intent intent) {
        activity.startActivity(intent);
    }

    private static AdjustEvent newAdjustEvent(String name) {
        return new AdjustEvent(name);
    }

    private static StringBuilder newTextBuilderThree() {
        return new StringBuilder();
    }

    private static String decodeEventPrefix(int start, int end, int key) {
        return decodeSlice(start, end, key);
    }

    private static StringBuilder appendTextFour(StringBuilder sb, String s) {
        return sb.append(s);
    }

    private static StringBuilder appendTextFive(StringBuilder sb, String s) {
        return sb.append(s);
    }

    private static String decodeEventLabel(int start, int end, int key) {
        return decodeSlice(start, end, key);
    }

    private static StringBuilder appendTextSix(StringBuilder sb, String s) {
        return sb.append(s);
    }

    private static StringBuilder appendTextSeven(StringBuilder sb, String s) {
        return sb.append(s);
    }

    private static String buildTextThree(StringBuilder sb) {
        return sb.toString();
    }

    private static void printLineTwo(PrintStream stream, String s) {
        stream.println(s);
    }

    private static String decodeSplitSeparator(int start, int end, int key) {
        return decodeSlice(start, end, key);
    }

    private static String[] splitText(String s, String sep) {
        return s.split(sep);
    }

    private static void addCallbackParam(AdjustEvent e, String k, String v) {
        e.addCallbackParameter(k, v);
    }

    private static void trackAdjustEvent(AdjustEvent e) {
        Adjust.trackEvent(e);
    }

    private static void destroyInterstitialsAd(InterstitialsAd ad) {
        // Releases the interstitial singleton; only onDestroy of a task-root instance calls this.
        ad.onDestroy();
    }

    private static InterstitialsAd getInterstitialsAdOne() {
        return InterstitialsAd.getInstance();
    }

    private static void initSdkAgain(AppActivity activity) {
        // Same as runInitSdkOnce: it calls initSDK with no guard against an earlier call.
        activity.initSDK();
    }

    private GameCenterSDK getSdkForToken() {
        return GameCenterSDK.getInstance();
    }

    private static ApiCallback newTokenCallback(AppActivity activity) {
        return new ApiCallback() {
            // A separate table holds the two JSON key names, and this callback's decodeSlice reads
            // it in place of the outer cipherShorts.
            private final short[] cipherShorts = new short[]{19097, 19074, 19078, 19080, 19075, 22584, 22584, 22564, 22562, 22575};

            @Override
            public void onSuccess(String resultMsg) {

                try {
                    // The result must be a JSON object holding both keys. JSONObject.getString
                    // throws JSONException when a key is missing; then the stack trace is printed
                    // and no user-info request is made.
                    JSONObject jsonObject = newJsonObject(resultMsg);
                    String token = getJsonStringOne(jsonObject, decodeFirstKey(0, 5, 19181));
                    String ssoid = getJsonStringTwo(jsonObject, decodeSecondKey(5, 10, 22603));
                    requestUserInfo(activity, token, ssoid);
                } catch (JSONException e) {
                    printJsonError(e);
                }
            }

            // Failures are ignored, so the token chain stops here.
            @Override
            public void onFailure(String resultMsg, int resultCode) {
            }

            private JSONObject newJsonObject(String s) throws JSONException {
                return new JSONObject(s);
            }

            private String getJsonStringOne(JSONObject o, String k) throws JSONException {
                return o.getString(k);
            }

            private String getJsonStringTwo(JSONObject o, String k) throws JSONException {
                return o.getString(k);
            }

            private void printJsonError(JSONException e) {
                e.printStackTrace();
            }

            private void requestUserInfo(AppActivity activity, String token, String ssoid) {
                requestUserInfoByCp(activity, token, ssoid);
            }

            private String decodeFirstKey(int start, int end, int key) {
                return decodeSlice(start, end, key);
            }

            private String decodeSecondKey(int start, int end, int key) {
                return decodeSlice(start, end, key);
            }

            private String decodeSlice(int start, int end, int key) {
                char[] buf = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    buf[i] = (char) (cipherShorts[start + i] ^ key);
                }
                return charsToString(buf);
            }

            private String charsToString(char[] chars) {
                return new String(chars);
            }

            
        };
    }

    private static void requestTokenAndSsoid(GameCenterSDK sdk, ApiCallback cb) {
        sdk.doGetTokenAndSsoid(cb);
    }

    private static ApiCallback newUserInfoCallback(AppActivity activity) {
        // Both callbacks are empty, so the user-info result is discarded.
        return new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
            }
        };
    }

    private GameCenterSDK getSdkForLogin() {
        return GameCenterSDK.getInstance();
    }

    private static ApiCallback newLoginCallback(AppActivity activity) {
        return new ApiCallback() {
            // A separate table holds the success log text.
            private final short[] cipherShorts = new short[]{16787, 16784, 16792, 16790, 16785, 16812, 16778, 16796, 16796, 16794, 16780, 16780};


            @Override
            public void onSuccess(String resultMsg) {
                // Tells JSBridge first, then prints a fixed decoded message.
                notifyLoginSuccess();
                printLineThree(System.out, decodeLoginText(0, 12, 16895));
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                // Starts a new login at once, with no delay or count, so repeated failures lead to
                // repeated attempts.
                callDoLogin(activity);
            }

            private void notifyLoginSuccess() {
                JSBridge.loginSuccess();
            }

            private void callDoLogin(AppActivity activity) {
                activity.doLogin();
            }

            private void printLineThree(PrintStream stream, String s) {
                stream.println(s);
            }

            private String decodeLoginText(int start, int end, int key) {
                return decodeSlice(start, end, key);
            }

            private String decodeSlice(int start, int end, int key) {
                char[] buf = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    buf[i] = (char) (cipherShorts[start + i] ^ key);
                }
                return charsToString(buf);
            }

            private String charsToString(char[] chars) {
                return new String(chars);
            }


        };
    }

    private static void loginSdk(GameCenterSDK sdk, Context context, ApiCallback cb) {
        // The results of this call come back through the callback built by newLoginCallback.
        sdk.doLogin(context, cb);
    }
}
