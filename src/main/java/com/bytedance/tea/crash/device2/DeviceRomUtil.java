/*
 * Answers device-identification checks by comparing lowercased command output, Build fields and
 * class availability against strings that are XOR-decoded at call time from one shared table.
 * runCommand runs an external command and keeps only its first output line; isMatchingSystem and
 * readCommandOutput both build on it. isMatchingSystem falls back to isMatchingBrandOrManufacturer
 * when the value does not match. isMarkerClassPresent does its class lookup once, using
 * classChecked, and publishes the answer through UploadFlags.markerClassFound.
 */
package com.bytedance.tea.crash.device2;

import android.os.Build;
import android.text.TextUtils;

import com.bytedance.tea.crash.upload.UploadFlags;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;

public final class DeviceRomUtil {
   /**
    * Set after the first lookup whether or not the class loaded, so later calls just read
    * UploadFlags.markerClassFound without another Class.forName.
    */
   private static boolean classChecked = false;

   // runs a command built from a fixed prefix and the argument, returns the first output line
   private static String runCommand(String argument) {
      String line = null;
      BufferedReader reader = null;
      Process process = null;

      try {
         // The command string is the decoded prefix concatenated with the argument, and
         // exec(String) splits it on whitespace; only standard output is read afterwards.
         process = Runtime.getRuntime().exec(decodeString(51, 59, 2709) + argument);
         reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
         // Only the first line is kept, and it is null when the command prints nothing; an exec or
         // read failure also returns null through the catch.
         line = reader.readLine();
         reader.close();
      } catch (Throwable ignored) {
         return line;
      } finally {
         // Runs on both the success and the failure path, so the reader is closed and the child
         // process destroyed even when exec or readLine throws; closing an already-closed reader
         // again is harmless.
         IoUtil.closeQuietly(reader);
         if (process != null) {
            process.destroy();
         }
      }

      return line;
   }

   public static boolean isMatchingSystem(String value) {
      // A null or empty value is replaced by the first output line of a command, so callers may
      // pass null to have the value looked up here.
      if (TextUtils.isEmpty(value)) {
         value = runCommand(decodeString(21, 42, 5047));
      }

      // Lowercased with the default locale before the prefix test; an empty or non-matching value
      // falls through to the Build.BRAND and Build.MANUFACTURER check.
      return !TextUtils.isEmpty(value) && value.toLowerCase(Locale.getDefault()).startsWith(decodeString(42, 51, 8639)) ? true : isMatchingBrandOrManufacturer();
   }

   /**
    * Returns true when BRAND starts with one decoded prefix or MANUFACTURER starts with another,
    * and false when neither matches or when any Throwable is raised.
    */
   private static boolean isMatchingBrandOrManufacturer() {
      boolean matches = false;

      failed: {
         noMatch: {
            boolean result;
            manufacturerMatch: {
               brandMatch: {
                  try {
                     if (!TextUtils.isEmpty(Build.BRAND)) {
                        if (Build.BRAND.toLowerCase(Locale.getDefault()).startsWith(decodeString(82, 88, 4895))) {
                           break brandMatch;
                        }
                     }

                     if (TextUtils.isEmpty(Build.MANUFACTURER)) {
                        break noMatch;
                     }

                     if (Build.MANUFACTURER.toLowerCase(Locale.getDefault()).startsWith(decodeString(88, 94, 768))) {
                        break manufacturerMatch;
                     }
                     break noMatch;
                  } catch (Throwable ignored) {
                     break failed;
                  }
               }

               result = true;
               matches = result;
               return matches;
            }

            result = true;
            matches = result;
            return matches;
         }

         matches = false;
      }

      return matches;
   }

   public static boolean isMarkerClassPresent() {
      if (!classChecked) {
         try {
            // Class.forName never returns null, so reaching the body means the class loaded; a
            // lookup failure is swallowed and reaches the flag update below.
            if (Class.forName(decodeString(59, 72, 2248)) != null) {
               UploadFlags.markerClassFound = true;
               classChecked = true;
               return UploadFlags.markerClassFound;
            }
         } catch (Exception ignored) {
         }

         // Recorded even when the class is missing, so it is not searched for again;
         // markerClassFound keeps whatever value it already had.
         classChecked = true;
      }

      return UploadFlags.markerClassFound;
   }

   public static boolean matchesBuildInfo() {
      // True when Build.DISPLAY contains one decoded string anywhere, or when Build.USER equals
      // another one exactly.
      return Build.DISPLAY.contains(decodeString(72, 77, 3501)) || Build.USER.equals(decodeString(77, 82, 7809));
   }

   public static String readCommandOutput() {
      return runCommand(decodeString(0, 21, 950));
   }

   private static short[] obfuscatedChars = new short[]{964, 985, 920, 980, 963, 991, 986, 978, 920, 960, 979, 964, 965, 991, 985, 984, 920, 979, 987, 963, 991, 5061, 5080, 5017, 5077, 5058, 5086, 5083, 5075, 5017, 5057, 5074, 5061, 5060, 5086, 5080, 5081, 5017, 5074, 5082, 5058, 5086, 8666, 8658, 8656, 8651, 8662, 8656, 8657, 8650, 8662, 2802, 2800, 2785, 2789, 2791, 2810, 2789, 2741, 2213, 2209, 2237, 2209, 2278, 2215, 2235, 2278, 2186, 2237, 2209, 2212, 2220, 3563, 3521, 3540, 3520, 3528, 7911, 7917, 7928, 7916, 7908, 4983, 4970, 4990, 4968, 4986, 4982, 872, 885, 865, 887, 869, 873};

   // XOR-decodes the slice [start, end) of obfuscatedChars with the given key
   private static String decodeString(int start, int end, int key) {
      // Each output char is the key XORed with one table entry, so the slice (42, 51) yields a
      // 9-char string; end must be at least start and no larger than the table length, or the
      // array operations throw.
      char[] chars = new char[end - start];
      for(int i = 0; i < end - start; i++) {
         chars[i] = (char) (key ^ obfuscatedChars[start + i]);
      }
      return new String(chars);
   }}
