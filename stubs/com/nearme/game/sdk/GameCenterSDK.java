// Stand-in for the game-centre sign-in service (not rebuilt here). It keeps one local account and answers
// each request asynchronously on the main thread through the callback it is given, as the service does.
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameCenterSDK {
    private static GameCenterSDK instance;
    /** Every request that reached the service, in order. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    /** Whether the player accepts the sign-in page; a refusal answers onFailure. */
    public boolean playerAcceptsLogin = true;
    private final String appId;
    private String token;
    private String ssoid;
    private final Handler main = new Handler(Looper.getMainLooper());

    private GameCenterSDK(String appId) {
        this.appId = appId;
    }

    public static void init(String appId, Context context) {
        instance = new GameCenterSDK(appId);
        record("init");
    }

    public static GameCenterSDK getInstance() {
        return instance;
    }

    private static void record(String call) {
        calls.add(call);
        System.out.println("[game-centre] " + call);
    }

    /**
     * No sign-in page is shown here: the outcome comes from playerAcceptsLogin, read when this is
     * called and not when the answer is posted, whereas the real SDK asks the player.
     */
    public void doLogin(Context context, ApiCallback callback) {
        record("doLogin");
        boolean accepted = playerAcceptsLogin;
        main.post(() -> {
            if (appId == null || appId.isEmpty() || !accepted) {
                callback.onFailure("login refused", 1004);
                return;
            }
            token = UUID.randomUUID().toString();
            ssoid = Long.toString(Math.abs((long) token.hashCode()));
            callback.onSuccess("login ok");
        });
    }

    public void doGetTokenAndSsoid(ApiCallback callback) {
        record("doGetTokenAndSsoid");
        main.post(() -> {
            JSONObject answer = new JSONObject();
            try {
                answer.put("token", token);
                answer.put("ssoid", ssoid);
            } catch (JSONException e) {
                callback.onFailure(e.getMessage(), 1005);
                return;
            }
            callback.onSuccess(answer.toString());
        });
    }

    public void doGetUserInfo(ReqUserInfoParam param, ApiCallback callback) {
        record("doGetUserInfo token=" + param.token + " ssoid=" + param.ssoid);
        main.post(() -> {
            if (param.token == null || !param.token.equals(token)) {
                callback.onFailure("token invalid", 1006);
            } else {
                callback.onSuccess("{\"ssoid\":\"" + ssoid + "\"}");
            }
        });
    }

    /**
     * This stub always answers onFailure with code 1012, whereas the real SDK can return the
     * player's verification details.
     */
    public void doGetVerifiedInfo(ApiCallback callback) {
        record("doGetVerifiedInfo");
        main.post(() -> callback.onFailure("no verified info", 1012));
    }

    public void onExit(Activity activity, GameExitCallback callback) {
        record("onExit");
        main.post(callback::exitGame);
    }

    /**
     * This stub only records the call and opens no page, unlike the real SDK.
     */
    public void jumpLeisureSubject() {
        record("jumpLeisureSubject");
    }
}
