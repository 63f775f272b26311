/*
 * Tracks whether the app is in the foreground by registering activity lifecycle callbacks on the
 * Application given to init, and notifies registered listeners on each transition. The single
 * instance keeps the hash of the activity last started or resumed; a hash of 0 means no activity
 * is visible, so the next start or resume counts as entering the foreground, and stopping that
 * same activity counts as leaving it. Until a callback has set the state, isForeground falls back
 * to a reflective scan for an activity that is not paused. Listeners are copied under a lock
 * before being called, so a listener may add or remove listeners during a notification.
 */
package com.ss.android.socialbase.downloader.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.MainThread;

import com.ss.android.socialbase.downloader.logging.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 前后台监控工具
 * 基于 ActivityLifecycleCallbacks 监听前后台切换
 */
public final class ForegroundMonitor {

    /** 异或编码的字符数据，由 decrypt 按区间解码 */
    private static short[] ENCRYPTED_CHARS = {2577, 2592, 2592, 2563, 2596, 2609, 2596, 2597, 2595, 2589, 2609, 2622, 2609, 2615,
            2613, 2594, 1019, 1014, 1004, 1007, 1022, 1003, 1020, 1015, 990, 1007, 1007, 985, 1008, 1005, 1018, 1016,
            1005, 1008, 1002, 1009, 1019, 8152, 8169, 8169, 8138, 8173, 8184, 8173, 8172, 8170, 8148, 8184, 8183, 8184,
            8190, 8188, 8171, 326, 331, 337, 338, 323, 342, 321, 330, 355, 338, 338, 352, 323, 321, 329, 325, 336, 333,
            343, 332, 326, 4681, 4678, 4684, 4698, 4679, 4673, 4684, 4614, 4681, 4696, 4696, 4614, 4713, 4683, 4700,
            4673, 4702, 4673, 4700, 4689, 4732, 4672, 4698, 4685, 4681, 4684, 8307, 8293, 8290, 8290, 8309, 8318, 8292,
            8273, 8307, 8292, 8313, 8294, 8313, 8292, 8297, 8260, 8312, 8290, 8309, 8305, 8308, 4009, 3973, 4007, 4016,
            4013, 4018, 4013, 4016, 4013, 4001, 4023, 3627, 3642, 3630, 3624, 3646, 3647, 3750, 3748, 3763, 3758, 3761,
            3758, 3763, 3774};
    
    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call, once and without
     * explicit locking.
     */
    private static final class InstanceHolder {
        private static final ForegroundMonitor instance = new ForegroundMonitor();
    }
    
    /**
     * Every access locks on this list, and addListener rejects duplicates.
     */
    private final List<ForegroundListener> listeners = new ArrayList<>();
    /** -1: 未检测, 0: 后台, 1: 前台 */
    private volatile int foregroundState = -1;
    /**
     * Starts at 0, meaning no visible activity; both start and resume treat 0 as coming from the
     * background.
     */
    private int currentActivityHash;
    private Application application;
    
    /**
     * 前后台状态监听
     */
    public interface ForegroundListener {
        @MainThread
        void onForeground();
        
        @MainThread
        void onBackground();
    }
    
    private ForegroundMonitor() {
    }
    
    public static ForegroundMonitor getInstance() {
        return InstanceHolder.instance;
    }
    
    public final void init(Context context) {
        // Unlocked fast path; a context that is not the Application itself, such as an Activity,
        // is ignored rather than unwrapped, so nothing is registered until init gets the
        // Application.
        if (application != null || !(context instanceof Application)) {
            return;
        }
        
        synchronized (this) {
            // Checked again under the lock so concurrent callers register the callbacks only once;
            // a second registration would double every notification.
            if (application != null) {
                return;
            }
            application = (Application) context;
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }
    
    public final void addListener(ForegroundListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            // contains uses equals, so adding an equal listener twice still gives one notification
            // per transition.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }
    
    public final void removeListener(ForegroundListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
    
    /**
     * 判断前后台状态
     * 
     * 注意：
     * - 此方法通过反射尝试获取当前 resumed 的 Activity
     * - 只有在 Application 生命周期未检测到前台/后台状态时才会触发反射
     * - 通过生命周期回调确定的状态是权威的，不会被反射覆盖
     */
    public final boolean isForeground() {
        // The volatile field is read once; once it is 0 or 1 no reflection runs again.
        int state = foregroundState;
        if (state == -1) {
            Activity activity = findResumedActivity();
            // 再次检查，避免并发时重复修改
            if (foregroundState == -1) {
                if (activity != null) {
                    // Recording the hash means a later start of this activity sends no duplicate
                    // onForeground, and its stop is recognised as going to the background.
                    currentActivityHash = activity.hashCode();
                    foregroundState = 1;
                } else {
                    foregroundState = 0;
                }
            }
            state = foregroundState;
        }
        return state == 1;
    }
    
    private Object[] snapshotListeners() {
        Object[] snapshot;
        synchronized (listeners) {
            // toArray returns a separate array, so listeners run outside the lock; null signals
            // that there is nothing to notify.
            snapshot = listeners.size() > 0 ? listeners.toArray() : null;
        }
        return snapshot;
    }
    
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }
        
        @Override
        public final void onActivityStarted(Activity activity) {
            // Example: at launch the hash is 0, so starting activity A stores A's hash, sets the
            // state to 1 and notifies; when A resumes, prevHash is A's hash and nothing is sent.
            int prevHash = currentActivityHash;
            // A null activity keeps the previous hash, so it cannot trigger a transition.
            currentActivityHash = activity != null ? activity.hashCode() : prevHash;
            
            // 从后台切换到前台
            if (prevHash == 0) {
                Logger.info(decrypt(0, 16, 2640), decrypt(16, 37, 927));
                foregroundState = 1;
                
                Object[] snapshot = snapshotListeners();
                if (snapshot != null) {
                    for (Object obj : snapshot) {
                        ((ForegroundListener) obj).onForeground();
                    }
                }
            }
        }
        
        @Override
        public final void onActivityResumed(Activity activity) {
            // Same logic as onActivityStarted, so a transition seen only through resume is still
            // reported; after a start this normally notifies nothing.
            int prevHash = currentActivityHash;
            currentActivityHash = activity != null ? activity.hashCode() : prevHash;
            
            // 从后台切换到前台
            if (prevHash == 0) {
                Logger.info(decrypt(0, 16, 2640), decrypt(16, 37, 927));
                foregroundState = 1;
                
                Object[] snapshot = snapshotListeners();
                if (snapshot != null) {
                    for (Object obj : snapshot) {
                        ((ForegroundListener) obj).onForeground();
                    }
                }
            }
        }
        
        @Override
        public final void onActivityPaused(Activity activity) {
        }
        
        @Override
        public final void onActivityStopped(Activity activity) {
            // Going from A to B, B's start replaces the hash, so A's later stop fails this check
            // and is ignored; a stop during a configuration change is skipped because the activity
            // is recreated at once.
            if (activity == null || activity.hashCode() != currentActivityHash || activity.isChangingConfigurations()) {
                return;
            }
            
            // 从前台切换到后台
            currentActivityHash = 0;
            Logger.info(decrypt(37, 53, 8089), decrypt(53, 74, 290));
            foregroundState = 0;
            
            Object[] snapshot = snapshotListeners();
            if (snapshot != null) {
                for (Object obj : snapshot) {
                    ((ForegroundListener) obj).onBackground();
                }
            }
        }
        
        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
        
        @Override
        public final void onActivityDestroyed(Activity activity) {
        }
    };
    
    /** 通过反射获取当前 resumed Activity */
    private static Activity findResumedActivity() {
        try {
            // The class, its static method and the field are looked up by names decoded from the
            // table; invoke with a null receiver calls the static method.
            Class<?> activityThreadClass = Class.forName(decrypt(74, 100, 4648));
            Method currentActivityThreadMethod = activityThreadClass.getMethod(decrypt(100, 121, 8208));
            Object activityThread = currentActivityThreadMethod.invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField(decrypt(121, 132, 4036));
            activitiesField.setAccessible(true);
            Map<?, ?> activities = (Map<?, ?>) activitiesField.get(activityThread);
            
            // A null or empty map means no activity, so the caller records the background state.
            if (activities == null || activities.size() == 0) {
                return null;
            }
            
            Class<?> activityRecordClass = null;
            Field pausedField = null;
            
            // The class of the first record is reused for every lookup, and the boolean field is
            // fetched once; the first record whose flag is false supplies the returned activity.
            for (Object record : activities.values()) {
                if (activityRecordClass == null) {
                    activityRecordClass = record.getClass();
                }
                if (pausedField == null) {
                    pausedField = activityRecordClass.getDeclaredField(decrypt(132, 138, 3675));
                }
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(record)) {
                    Field activityField = activityRecordClass.getDeclaredField(decrypt(138, 146, 3783));
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(record);
                }
            }
        } catch (Throwable e) {
            // Any failure, such as a missing member or a bad cast, ends here and yields null,
            // which isForeground takes as background.
            e.printStackTrace();
        }
        return null;
    }

    /** 以 key 异或解码 ENCRYPTED_CHARS 中 [start, end) 区间的字符 */
    private static String decrypt(int start, int end, int key) {
        // Each output char is the table entry at the same offset from start XORed with key, so the
        // string has end minus start chars; end below start makes the array size negative and
        // throws.
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char) (ENCRYPTED_CHARS[start + i] ^ key);
        }
        return new String(result);
    }
}
