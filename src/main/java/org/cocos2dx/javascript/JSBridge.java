package org.cocos2dx.javascript;

import android.content.Context;

import org.cocos2dx.javascript.ad.BannersAd;
import org.cocos2dx.javascript.ad.InterstitialsAd;
import org.cocos2dx.javascript.ad.RewardVideo;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * The game script's entry into Java: the engine's script bridge reaches only static methods, so
 * each call the script makes is forwarded here to the running AppActivity and the ad singletons.
 */
public class JSBridge {
    private static Context sContext;
    private static String sAppKey;

    public static void initSDK(Context context, String appKey) {
        sContext = context.getApplicationContext();
        sAppKey = appKey;
    }

    /** Tells the game script that the player has signed in. */
    public static void loginSuccess() {
        AppActivity.mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("JSBridge.loginSuccess()");
            }
        });
    }

    public static void doLogin() {
        AppActivity.mActivity.doLogin();
    }

    public static void doGetTokenAndSsoid() {
        AppActivity.mActivity.doGetTokenAndSsoid();
    }

    public static void trackEvent(String eventToken, String parameter) {
        AppActivity.mActivity.trackEvent(eventToken, parameter);
    }

    public static void trackEvent(String eventToken) {
        AppActivity.mActivity.trackEvent(eventToken, EventConstants.noParameterMarker());
    }

    public static void showBanner() {
        BannersAd.getInstance().showBanner();
    }

    public static void hideBanner() {
        BannersAd.getInstance().hideBanner();
    }

    public static void showVideo() {
        InterstitialsAd.getInstance().showVideo();
    }

    public static void playVideo(String adType) {
        RewardVideo.getInstance().playVideo(adType);
    }
}
