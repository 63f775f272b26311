package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;

import java.lang.reflect.Method;
import java.util.Arrays;

import com.ixtavio.mobad.factory.MobAdFactoryImpl;
import com.ixtavio.mobad.provider.MobAdGlobalProvider;
import com.ixtavio.mobad.server.AdServer;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host: starts AppActivity under Robolectric, grants what it asks for, lets it run, then performs
 * the game script's calls named on the command line the way the engine's script bridge would
 * (static methods of JSBridge or of a named class in org.cocos2dx.javascript[.ad]; "back" presses the
 * back key; "wait" lets 3 s pass), printing what the program did.
 * Example: doLogin showBanner showVideo playVideo:reward trackEvent:abc123 back back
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

        @Test
        public void run() throws Exception {
            ShadowLog.stream = System.out;
            installHostProvider();
            startAdServer();
            AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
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
                perform(activity, call);
                settle(300);
            }
        }

        private void perform(AppActivity activity, String call) throws Exception {
            if (call.equals("back")) {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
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

        /**
         * Installs the host app's provider that the ad SDK checks for at init. Its authority is hidden
         * text of the SDK, so the host asks the SDK's own decoder for it, as installing the app would.
         */
        static void installHostProvider() throws Exception {
            String authority = RuntimeEnvironment.getApplication().getPackageName()
                    + decoded(MobAdFactoryImpl.class, "decode", 307, 323, 5198);
            Robolectric.setupContentProvider(MobAdGlobalProvider.class, authority);
        }

        /**
         * Starts the ad server stand-in with the shell's three ad positions, which the shell keeps as
         * hidden text: the host asks the shell's own decoders for them.
         */
        static AdServer startAdServer() throws Exception {
            return AdServer.start(decoded(BannersAd.class, "decodePlacementId", 0, 6, 25984),
                    decoded(InterstitialsAd.class, "decodeInitTag", 0, 6, 32389),
                    decoded(RewardVideo.class, "getAdUnitId", 26, 32, 23330));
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
            }
        }
    }
}
