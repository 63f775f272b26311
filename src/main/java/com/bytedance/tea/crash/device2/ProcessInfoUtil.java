/*
 * Gathers process and memory facts for crash reports: memory snapshots as JSON, the current
 * process name and role, foreground state, static fields of a class derived from the package name,
 * and polling for an ANR error state. JSON keys, service names, file paths and suffixes all come
 * from decodeString over one XOR table. Several results are cached in static fields without
 * locking: the host class and its two fields, the process name once it is non-empty, and the
 * upload-service process suffix. getProcessName feeds both isMainProcess and isUploadProcess.
 */
package com.bytedance.tea.crash.device2;

import android.app.ActivityManager;
import android.app.ActivityManager.ProcessErrorStateInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.tea.crash.upload.CrashUploadService;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class ProcessInfoUtil {
   private static Class<?> hostClass = null;
   private static String processSuffix = null;
   private static String cachedProcessName = null;
   /**
    * Separates "looked up and not found" from "not yet tried", so a missing class is not searched
    * for on every call.
    */
   private static boolean hostClassLookedUp = false;
   private static Field hostStringField = null;
   private static Field hostIntField = null;

   /**
    * Writes up to three nested objects into json: Debug.MemoryInfo figures, system memory only
    * when the ActivityManager service exists, and heap sizes. Any Throwable stops the filling and
    * leaves the keys already written.
    */
   public static void putMemoryInfo(@NonNull Context context, @NonNull JSONObject json) {
      try {
         Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
         Debug.getMemoryInfo(memoryInfo);
         JSONObject debugJson = new JSONObject();
         // Kilobyte counts go through toBytes; for example, dalvikPss 2048 becomes 2097152.
         debugJson.put(decodeString(32, 50, 6260), toBytes(memoryInfo.dalvikPrivateDirty));
         debugJson.put(decodeString(50, 59, 5806), toBytes(memoryInfo.dalvikPss));
         debugJson.put(decodeString(59, 76, 5643), toBytes(memoryInfo.dalvikSharedDirty));
         debugJson.put(decodeString(76, 94, 2199), toBytes(memoryInfo.nativePrivateDirty));
         debugJson.put(decodeString(94, 103, 43), toBytes(memoryInfo.nativePss));
         debugJson.put(decodeString(103, 120, 2294), toBytes(memoryInfo.nativeSharedDirty));
         debugJson.put(decodeString(120, 137, 2212), toBytes(memoryInfo.otherPrivateDirty));
         debugJson.put(decodeString(137, 145, 5349), toBytes(memoryInfo.otherPss));
         // This value and the total private clean, private dirty and shared clean values are
         // stored as reported, without toBytes, so they stay in kilobytes and can keep the -1 from
         // MemoryStatsHelper.
         debugJson.put(decodeString(145, 161, 2900), memoryInfo.otherSharedDirty);
         debugJson.put(decodeString(161, 178, 3840), MemoryStatsHelper.getTotalPrivateClean(memoryInfo));
         debugJson.put(decodeString(178, 195, 2907), memoryInfo.getTotalPrivateDirty());
         debugJson.put(decodeString(195, 203, 9360), toBytes(memoryInfo.getTotalPss()));
         debugJson.put(decodeString(203, 219, 2458), MemoryStatsHelper.getTotalSharedClean(memoryInfo));
         debugJson.put(decodeString(219, 235, 7500), toBytes(memoryInfo.getTotalSharedDirty()));
         // On APIs below 19 MemoryStatsHelper returns -1 here, which toBytes stores as 0.
         debugJson.put(decodeString(235, 252, 4376), toBytes(MemoryStatsHelper.getTotalSwappablePss(memoryInfo)));
         json.put(decodeString(252, 263, 3992), debugJson);
         ActivityManager activityManager = (ActivityManager)context.getSystemService(decodeString(263, 271, 6073));
         if (activityManager != null) {
            JSONObject systemJson = new JSONObject();
            ActivityManager.MemoryInfo systemMemoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(systemMemoryInfo);
            systemJson.put(decodeString(271, 279, 8390), systemMemoryInfo.availMem);
            systemJson.put(decodeString(279, 288, 2215), systemMemoryInfo.lowMemory);
            systemJson.put(decodeString(288, 297, 9676), systemMemoryInfo.threshold);
            systemJson.put(decodeString(297, 305, 7279), MemoryUtils.getTotalMemory(systemMemoryInfo));
            json.put(decodeString(305, 320, 7), systemJson);
         }

         JSONObject heapJson = new JSONObject();
         heapJson.put(decodeString(320, 336, 7489), Debug.getNativeHeapSize());
         heapJson.put(decodeString(336, 358, 4926), Debug.getNativeHeapAllocatedSize());
         heapJson.put(decodeString(358, 379, 7062), Debug.getNativeHeapFreeSize());
         Runtime runtime = Runtime.getRuntime();
         heapJson.put(decodeString(379, 389, 671), runtime.maxMemory());
         heapJson.put(decodeString(389, 400, 7104), runtime.freeMemory());
         heapJson.put(decodeString(400, 412, 9036), runtime.totalMemory());
         if (activityManager != null) {
            // Added only when the service was obtained; the heap figures above need no service and
            // are always attempted.
            heapJson.put(decodeString(412, 424, 7802), activityManager.getMemoryClass());
            heapJson.put(decodeString(424, 442, 7878), activityManager.getLargeMemoryClass());
         }

         json.put(decodeString(442, 457, 71), heapJson);
      } catch (Throwable ignored) {
      }
   }

   @NonNull
   public static String readStaticStringField(Context context) {
      // The Field is resolved once and cached. The read uses a null receiver, so only a static
      // field works. "" is returned when the class or field is missing or the read throws.
      Class clazz = loadHostClass(context);
      if (hostStringField == null && clazz != null) {
         try {
            hostStringField = clazz.getDeclaredField(decodeString(480, 492, 4398));
         } catch (NoSuchFieldException ignored) {
         }
      }

      if (hostStringField != null) {
         try {
            String value = (String)hostStringField.get(null);
            return value;
         } catch (Throwable ignored) {
            return "";
         }
      } else {
         return "";
      }
   }

   public static int readStaticIntField(Context context) {
      Class clazz = loadHostClass(context);
      if (hostIntField == null && clazz != null) {
         try {
            // Same caching as the string variant. Unboxing a null Integer, or a value of another
            // type, throws and is caught, so those cases yield -1 just like a missing field.
            hostIntField = clazz.getDeclaredField(decodeString(492, 504, 2341));
         } catch (NoSuchFieldException ignored) {
         }
      }

      if (hostIntField != null) {
         try {
            int value = (Integer)hostIntField.get(null);
            return value;
         } catch (Throwable ignored) {
            return -1;
         }
      } else {
         return -1;
      }
   }

   public static boolean isAppForeground(Context context) {
      if (context == null) {
         return false;
      } else {
         String packageName = context.getPackageName();

         try {
            ActivityManager activityManager = (ActivityManager)context.getSystemService(decodeString(457, 465, 2333));
            if (activityManager == null) {
               return false;
            }

            // Before Lollipop, the answer is whether the top activity of the single most recent
            // task belongs to this package.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
               List runningTasks = activityManager.getRunningTasks(1);
               if (runningTasks != null && !runningTasks.isEmpty()) {
                  ComponentName topActivity = ((RunningTaskInfo)runningTasks.get(0)).topActivity;
                  if (topActivity != null) {
                     boolean isOwnTask = packageName.equals(topActivity.getPackageName());
                     return isOwnTask;
                  }
               }
            } else {
               // From Lollipop on, only the first foreground entry decides, and only its first
               // package is compared; if another app's foreground process comes first in the list,
               // the result is false.
               List processes = activityManager.getRunningAppProcesses();
               if (processes != null) {
                  Iterator iterator = processes.iterator();

                  while(iterator.hasNext()) {
                     RunningAppProcessInfo processInfo = (RunningAppProcessInfo)iterator.next();
                     // 100 is IMPORTANCE_FOREGROUND
                     if (processInfo.importance == 100) {
                        boolean isOwnProcess = packageName.equals(processInfo.pkgList[0]);
                        return isOwnProcess;
                     }
                  }
               }
            }
         } catch (Throwable ignored) {
         }

         // Reached when no task, top activity or foreground process was found, or when a Throwable
         // was swallowed.
         return false;
      }
   }

   @Nullable
   private static Class<?> loadHostClass(Context context) {
      if (hostClass != null || hostClassLookedUp) {
         return hostClass;
      } else {
         try {
            hostClass = Class.forName(context.getPackageName() + decodeString(504, 516, 7404));
         } catch (ClassNotFoundException ignored) {
         }

         hostClassLookedUp = true;
         return hostClass;
      }
   }

   @Nullable
   public static String getProcessName(Context context) {
      if (!TextUtils.isEmpty(cachedProcessName)) {
         return cachedProcessName;
      } else {
         try {
            int myPid = Process.myPid();
            ActivityManager activityManager = (ActivityManager)context.getSystemService(decodeString(472, 480, 9088));
            if (activityManager != null) {
               // A null process list throws here; the Throwable is logged and control falls
               // through to the file read.
               Iterator iterator = activityManager.getRunningAppProcesses().iterator();

               while(iterator.hasNext()) {
                  RunningAppProcessInfo processInfo = (RunningAppProcessInfo)iterator.next();
                  if (processInfo.pid == myPid) {
                     cachedProcessName = processInfo.processName;
                     return cachedProcessName;
                  }
               }
            }
         } catch (Throwable e) {
            Logger.logWarning(e);
         }

         // A null or empty file result is cached but fails the isEmpty check, so the next call
         // tries again; callers get "" instead of null.
         cachedProcessName = readProcessNameFromFile();
         return cachedProcessName == null ? "" : cachedProcessName;
      }
   }

   public static boolean isMainProcess(Context context) {
      String processName = getProcessName(context);
      // A name containing the decoded one-char marker is never the main process; otherwise it must
      // equal either the package name or the application's declared process name.
      if (processName != null && processName.contains(decodeString(465, 466, 453))) {
         return false;
      } else if (processName != null && processName.equals(context.getPackageName())) {
         return true;
      } else {
         return processName != null && processName.equals(context.getApplicationInfo().processName);
      }
   }

   private static long toBytes(int kilobytes) {
      // Widening to long before multiplying avoids int overflow: 3,000,000 KB times 1024 is
      // 3,072,000,000, which is above Integer.MAX_VALUE. Negative inputs such as -1 map to 0.
      return kilobytes < 0 ? 0L : (long)kilobytes * 1024L;
   }

   public static boolean isUploadProcess(Context context) {
      String processName = getProcessName(context);
      // Computed once: the tail of CrashUploadService's declared process name, starting at the
      // last occurrence of a decoded separator. A missing service, a null name or a missing
      // separator (substring(-1) throws) all land in the catch, which uses a decoded default.
      if (processSuffix == null) {
         try {
            processSuffix = context.getPackageManager().getServiceInfo(new ComponentName(context, CrashUploadService.class), PackageManager.MATCH_DEFAULT_ONLY).processName;
            processSuffix = processSuffix.substring(processSuffix.lastIndexOf(decodeString(466, 467, 9042)));
         } catch (Throwable e) {
            e.printStackTrace();
            processSuffix = decodeString(467, 472, 967);
         }
      }

      // A process counts as the upload process when its name ends with that suffix, for example a
      // name ending in the same tail the service declares.
      return processName != null && processName.endsWith(processSuffix);
   }

   @Nullable
   private static String readProcessNameFromFile() {
      Object result = null;

      BufferedReader reader;
      try {
         // The path is a decoded prefix, this pid and a decoded suffix, read with a decoded
         // charset name; if opening fails, null is returned.
         reader = new BufferedReader(new InputStreamReader(new FileInputStream(decodeString(8, 14, 9163) + Process.myPid() + decodeString(14, 22, 1867)), decodeString(22, 32, 3032)));
      } catch (Throwable ignored) {
         IoUtil.closeQuietly((Closeable)result);
         return null;
      }

      try {
         StringBuilder builder = new StringBuilder();

         // read until end of stream or the first NUL byte
         while(true) {
            int ch = reader.read();
            // read() gives -1 at end of stream, and the <= 0 test also stops at a NUL, so for
            // "a.b:c" followed by NUL and padding only "a.b:c" is kept.
            if (ch <= 0) {
               result = builder.toString();
               break;
            }

            builder.append((char)ch);
         }
      } catch (Throwable ignored) {
         // A read failure closes the reader and returns null instead of the partial name.
         result = reader;
         IoUtil.closeQuietly((Closeable)result);
         return null;
      }

      IoUtil.closeQuietly(reader);
      return (String)result;
   }

   @Nullable
   public static ProcessErrorStateInfo waitForAnrState(Context context, int attempts) {
      ActivityManager activityManager = (ActivityManager)context.getSystemService(decodeString(0, 8, 1945));
      if (activityManager == null) {
         return null;
      } else {
         for(int attempt = 0; attempt < attempts; ++attempt) {
            SystemClock.sleep(200L);
            List errorStates = activityManager.getProcessesInErrorState();
            if (errorStates != null) {
               Iterator iterator = errorStates.iterator();

               while(iterator.hasNext()) {
                  ProcessErrorStateInfo errorState = (ProcessErrorStateInfo)iterator.next();
                  // 2 is NOT_RESPONDING
                  if (errorState.condition == 2) {
                     return errorState;
                  }
               }
            }
         }

         return null;
      }
   }

   private static short[] obfuscatedChars = new short[]{2040, 2042, 2029, 2032, 2031, 2032, 2029, 2016, 9188, 9147, 9145, 9124, 9128, 9188, 1892, 1832, 1830, 1839, 1831, 1826, 1829, 1838, 2993, 2987, 2999, 3061, 3040, 3040, 3053, 3041, 3061, 3049, 6160, 6165, 6168, 6146, 6173, 6175, 6180, 6150, 6173, 6146, 6165, 6144, 6161, 6192, 6173, 6150, 6144, 6157, 5834, 5839, 5826, 5848, 5831, 5829, 5886, 5853, 5853, 5743, 5738, 5735, 5757, 5730, 5728, 5720, 5731, 5738, 5753, 5742, 5743, 5711, 5730, 5753, 5759, 5746, 2297, 2294, 2275, 2302, 2273, 2290, 2247, 2277, 2302, 2273, 2294, 2275, 2290, 2259, 2302, 2277, 2275, 2286, 69, 74, 95, 66, 93, 78, 123, 88, 88, 2200, 2199, 2178, 2207, 2176, 2195, 2213, 2206, 2199, 2180, 2195, 2194, 2226, 2207, 2180, 2178, 2191, 2251, 2256, 2252, 2241, 2262, 2292, 2262, 2253, 2258, 2245, 2256, 2241, 2272, 2253, 2262, 2256, 2269, 5258, 5265, 5261, 5248, 5271, 5301, 5270, 5270, 2875, 2848, 2876, 2865, 2854, 2823, 2876, 2869, 2854, 2865, 2864, 2832, 2877, 2854, 2848, 2861, 3956, 3951, 3956, 3937, 3948, 3920, 3954, 3945, 3958, 3937, 3956, 3941, 3907, 3948, 3941, 3937, 3950, 2863, 2868, 2863, 2874, 2871, 2827, 2857, 2866, 2861, 2874, 2863, 2878, 2847, 2866, 2857, 2863, 2850, 9444, 9471, 9444, 9457, 9468, 9408, 9443, 9443, 2542, 2549, 2542, 2555, 2550, 2505, 2546, 2555, 2536, 2559, 2558, 2521, 2550, 2559, 2555, 2548, 7480, 7459, 7480, 7469, 7456, 7455, 7460, 7469, 7486, 7465, 7464, 7432, 7461, 7486, 7480, 7477, 4460, 4471, 4460, 4473, 4468, 4427, 4463, 4473, 4456, 4456, 4473, 4474, 4468, 4477, 4424, 4459, 4459, 4085, 4093, 4085, 4087, 4074, 4065, 4039, 4081, 4086, 4094, 4087, 6104, 6106, 6093, 6096, 6095, 6096, 6093, 6080, 8359, 8368, 8359, 8367, 8362, 8331, 8355, 8363, 2251, 2248, 2256, 2282, 2242, 2250, 2248, 2261, 2270, 9656, 9636, 9662, 9641, 9663, 9636, 9635, 9632, 9640, 7195, 7168, 7195, 7182, 7171, 7202, 7178, 7170, 116, 126, 116, 88, 106, 98, 106, 104, 117, 126, 88, 110, 105, 97, 104, 7471, 7456, 7477, 7464, 7479, 7460, 7454, 7465, 7460, 7456, 7473, 7454, 7474, 7464, 7483, 7460, 4944, 4959, 4938, 4951, 4936, 4955, 4961, 4950, 4955, 4959, 4942, 4961, 4959, 4946, 4946, 4945, 4957, 4961, 4941, 4951, 4932, 4955, 7160, 7159, 7138, 7167, 7136, 7155, 7113, 7166, 7155, 7159, 7142, 7113, 7152, 7140, 7155, 7155, 7113, 7141, 7167, 7148, 7155, 754, 766, 743, 704, 754, 762, 754, 752, 749, 742, 7078, 7090, 7077, 7077, 7071, 7085, 7077, 7085, 7087, 7090, 7097, 9016, 8995, 9016, 9005, 8992, 8979, 8993, 9001, 8993, 8995, 9022, 9013, 7703, 7711, 7703, 7701, 7688, 7683, 7717, 7705, 7702, 7707, 7689, 7689, 7850, 7847, 7860, 7841, 7843, 7833, 7851, 7843, 7851, 7849, 7860, 7871, 7833, 7845, 7850, 7847, 7861, 7861, 38, 55, 55, 24, 42, 34, 42, 40, 53, 62, 24, 46, 41, 33, 40, 2428, 2430, 2409, 2420, 2411, 2420, 2409, 2404, 511, 9064, 1021, 937, 951, 947, 943, 9185, 9187, 9204, 9193, 9206, 9193, 9204, 9209, 4472, 4459, 4476, 4477, 4455, 4449, 4448, 4465, 4448, 4463, 4451, 4459, 2419, 2400, 2423, 2422, 2412, 2410, 2411, 2426, 2406, 2410, 2401, 2400, 7362, 7342, 7321, 7301, 7296, 7304, 7343, 7299, 7298, 7306, 7301, 7307};

   // XOR-decodes the slice [start, end) of obfuscatedChars with the given key
   private static String decodeString(int start, int end, int key) {
      // Each char is the key XORed with one table entry, so the slice (465, 466) yields one char;
      // end must lie between start and the table length, or the array operations throw.
      char[] chars = new char[end - start];
      for(int i = 0; i < end - start; i++) {
         chars[i] = (char) (key ^ obfuscatedChars[start + i]);
      }
      return new String(chars);
   }
}
