package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bytedance.sdk.openadsdk.multipro.AdProcessProvider;
import com.ixtavio.mobad.factory.MobAdFactoryImpl;
import com.ixtavio.mobad.provider.MobAdGlobalProvider;
import com.ixtavio.mobad.server.AdServer;
import com.ixtavio.mobad.strategy.proto.Channel;
import com.ixtavio.mobad.strategy.proto.ChannelStrategy;
import com.ixtavio.mobad.tt.TtAdProvider;

import org.cocos2dx.javascript.ad.BannersAd;
import org.cocos2dx.javascript.ad.InterstitialsAd;
import org.cocos2dx.javascript.ad.RewardVideo;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The host: starts AppActivity under Robolectric, grants what it asks for, lets it run, then performs
 * the game script's calls named on the command line the way the engine's script bridge would
 * (static methods of JSBridge or of a named class in org.cocos2dx.javascript[.ad]; "back" presses the
 * back key, on the app's screen opened on top of the game if any; "wait" lets 3 s pass; "reopen"
 * closes the game and starts it again, as a player does), printing what the program did.
 * Example: doLogin showBanner playVideo:reward trackEvent:abc123 back back
 */
public class Start {
    public static void main(String[] args) {
        System.setProperty("start.calls", String.join(" ", args));
        Result result = new JUnitCore().run(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        private CharSequence lastToast;
        private ActivityController<AppActivity> game;
        /** The app's own screen last opened on top of the game. */
        private Activity top;

        @Test
        public void run() throws Exception {
            ShadowLog.stream = System.out;
            installApp();
            // A device on a connected Wi-Fi network.
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            startAdServer().answerDelayMillis = Long.getLong("answerDelay", 0L);
            game = Robolectric.buildActivity(AppActivity.class).setup();
            AppActivity activity = game.get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null) {
                System.out.println("[host] permissions asked: " + Arrays.toString(request.requestedPermissions) + " -> granted");
                shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            settle(1500);
            for (String call : System.getProperty("start.calls", "").trim().split("\\s+")) {
                if (call.isEmpty()) {
                    continue;
                }
                System.out.println("[host] script call: " + call);
                perform(call);
                settle(300);
            }
        }

        private void perform(String call) throws Exception {
            if (call.equals("back")) {
                (top != null && !top.isFinishing() ? top : game.get()).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                return;
            }
            if (call.equals("reopen")) {
                game.pause().stop().destroy();
                game = Robolectric.buildActivity(AppActivity.class).setup();
                settle(1500);
                return;
            }
            if (call.equals("wait")) {
                settle(3000);
                return;
            }
            String[] nameAndArgs = call.split(":", 2);
            String[] args = nameAndArgs.length > 1 ? nameAndArgs[1].split(",", -1) : new String[0];
            String name = nameAndArgs[0];
            Class<?> owner = JSBridge.class;
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                String cls = name.substring(0, dot);
                owner = Class.forName((cls.equals("AppActivity") || cls.equals("JSBridge") ? "org.cocos2dx.javascript." : "org.cocos2dx.javascript.ad.") + cls);
                name = name.substring(dot + 1);
            }
            for (Method m : owner.getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length
                        && java.lang.reflect.Modifier.isStatic(m.getModifiers())) {
                    Object[] values = new Object[args.length];
                    for (int i = 0; i < args.length; i++) {
                        values[i] = m.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(args[i]) : args[i];
                    }
                    Object answer = m.invoke(null, values);
                    if (m.getReturnType() != void.class) {
                        System.out.println("[host] " + name + " returned " + answer);
                    }
                    return;
                }
            }
            System.out.println("[host] no static " + owner.getSimpleName() + "." + name + " with " + args.length + " argument(s)");
        }

        /** The platform's install-time (normal) permissions: a device grants those the manifest asks for at install. */
        private static final List<String> NORMAL_PERMISSIONS = Arrays.asList("android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE",
                "android.permission.FOREGROUND_SERVICE", "android.permission.QUERY_ALL_PACKAGES");

        /**
         * Installs the app as a device would: grants the manifest's install-time permissions, and
         * installs the host app's provider that the ad SDK checks for at init and the two providers
         * of the TT network that its channel checks for (served by the TT SDK's multi-process
         * provider). Their authorities are hidden text of the SDK, so the host asks the SDK's own
         * decoders for them, as installing the app would.
         */
        public static void installApp() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            String packageName = app.getPackageName();
            for (String permission : app.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions) {
                if (NORMAL_PERMISSIONS.contains(permission)) {
                    shadowOf(app).grantPermissions(permission);
                }
            }
            Robolectric.setupContentProvider(MobAdGlobalProvider.class,
                    packageName + decoded(MobAdFactoryImpl.class, "decode", 307, 323, 5198));
            Robolectric.setupContentProvider(AdProcessProvider.class, Uri.parse(decoded(TtAdProvider.class, "decode", 26, 36, 7203)
                    + packageName + decoded(TtAdProvider.class, "decode", 36, 52, 5886)).getAuthority());
            Robolectric.setupContentProvider(AdProcessProvider.class, Uri.parse(decoded(TtAdProvider.class, "decode", 141, 151, 4406)
                    + packageName + decoded(TtAdProvider.class, "decode", 151, 166, 2380)).getAuthority());
        }

        /**
         * Starts the ad server stand-in with the shell's three ad positions, which the shell keeps as
         * hidden text: the host asks the shell's own decoders for them. The start option route
         * (kind:network[:slot], e.g. banner:GDT,reward:TT) has the server know only the routed kinds,
         * each served by the named network in its slot (network-kind when not given), the SDK's own
         * channel after it.
         */
        static AdServer startAdServer() throws Exception {
            Map<String, String> positions = new HashMap<>();
            positions.put("banner", decoded(BannersAd.class, "decodePlacementId", 0, 6, 25984));
            positions.put("interstitial", decoded(InterstitialsAd.class, "decodeInitTag", 0, 6, 32389));
            positions.put("reward", decoded(RewardVideo.class, "getAdUnitId", 26, 32, 23330));
            String route = System.getProperty("route", "");
            if (route.isEmpty()) {
                return AdServer.start(positions.values().toArray(new String[0]));
            }
            Map<String, List<ChannelStrategy>> routes = new HashMap<>();
            for (String entry : route.split(",")) {
                String[] part = entry.split(":", -1);
                String posId = positions.get(part[0]);
                routes.put(posId, Arrays.asList(new ChannelStrategy.Builder().channel(Channel.valueOf(part[1]))
                        .channelPosId(part.length > 2 ? part[2] : part[1].toLowerCase() + "-" + part[0]).percent(100).timeout(5000L).build(),
                        new ChannelStrategy.Builder().channel(Channel.UNION).channelPosId(posId).percent(0).timeout(5000L).build()));
            }
            AdServer server = AdServer.start(routes.keySet().toArray(new String[0]));
            server.channels.putAll(routes);
            return server;
        }

        /** A hidden text of the program, as the program's own decoder gives it. */
        static String decoded(Class<?> owner, String decoder, int start, int end, int key) throws Exception {
            Method decode = owner.getDeclaredMethod(decoder, int.class, int.class, int.class);
            decode.setAccessible(true);
            return (String) decode.invoke(null, start, end, key);
        }

        /** Lets the timers, the main looper and the GL thread run for the given time, then prints toasts and intents. */
        private void settle(long millis) throws InterruptedException {
            long end = System.currentTimeMillis() + millis;
            do {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                if (Cocos2dxActivity.getGLThread() != null) {
                    shadowOf(Cocos2dxActivity.getGLThread().getLooper()).idle();
                }
            } while (System.currentTimeMillis() < end);
            CharSequence toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && toast != lastToast) {
                System.out.println("[host] toast: " + toast);
                lastToast = toast;
            }
            Intent intent;
            while ((intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                System.out.println("[host] started: " + intent);
                try {
                    Activity screen = open(intent);
                    top = screen != null ? screen : top;
                } catch (Exception e) {
                    System.out.println("[host] could not open " + intent.getComponent().getClassName() + ": " + e);
                }
            }
        }

        /**
         * Opens a screen of the app itself that the program started, on top of the game, as the
         * device would; the device's player prepares the video that the screen plays. Returns the
         * screen, or null for an intent to another app.
         */
        static Activity open(Intent intent) throws Exception {
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                return null;
            }
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            VideoView video = find(screen.getWindow().getDecorView(), VideoView.class);
            if (video != null && shadowOf(video).getOnPreparedListener() != null) {
                shadowOf(video).getOnPreparedListener().onPrepared(null);
            }
            return screen;
        }

        /** The first view of the given type in the tree under view. */
        public static <T extends View> T find(View view, Class<T> type) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
    }
}
