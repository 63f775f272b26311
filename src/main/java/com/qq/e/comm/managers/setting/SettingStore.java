/*
 * Stores signed settings as a pair of files in a per-process app-private directory, reloads them,
 * and wraps the parsed JSON for key and section lookups. The save methods check the pair with
 * SignatureVerifier before writeFiles stores it under a variant-specific file name. The load
 * methods read both files through readFiles, verify again, Base64-decode the second text and wrap
 * the result with the first text. Instance state is one JSONObject, read by getValue and
 * getFromSection and changed by put and putInSection. File names, suffixes, keys, log texts and
 * the charset name all come from the shared short table through decrypt.
 */
package com.qq.e.comm.managers.setting;

import android.content.Context;
import android.util.Base64;
import android.util.Pair;

import com.qq.e.comm.util.GDTLogger;
import com.qq.e.comm.util.SignatureVerifier;
import com.qq.e.comm.util.StringUtil;
import com.qq.e.comm.util.SystemUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingStore {

    /**
     * Starts as an empty object, so lookups return null instead of failing when the no-arg
     * constructor is used or the source text could not be parsed.
     */
    private JSONObject data = new JSONObject();

    /**
     * Returns null when either file is missing or unreadable, when verification fails, or when
     * anything throws during decoding. Both file texts go to the verifier in read order. Only the
     * second text is Base64-decoded into settings JSON, and the first becomes the result's name.
     */
    public static LoadedSettings loadSetting(Context context) {
        String name = decrypt(112, 127, 6669);
        Pair<String, String> pair = readFiles(context, name);
        if (pair == null) {
            return null;
        }
        try {
            if (SignatureVerifier.getInstance().verify(pair.first, pair.second)) {
                // The decoded bytes become a String through the charset name taken from the table.
                // Malformed JSON does not reach the catch below, because the SettingStore
                // constructor handles JSONException itself and leaves an empty store.
                return new LoadedSettings(pair.first, new SettingStore(new String(Base64.decode(pair.second, Base64.DEFAULT), decrypt(127, 132, 3935))));
            } else {
                GDTLogger.e(decrypt(132, 167, 8971));
                return null;
            }
        } catch (Throwable e) {
            GDTLogger.e(decrypt(167, 214, 2936), e);
            return null;
        }
    }

    /**
     * Follows the same read, verify and decode steps as loadSetting. It uses a different table
     * slice for the file name and builds a SettingsHolder in place of a SettingStore.
     */
    public static LoadedSettingsV2 loadSettingV2(Context context) {
        String name = decrypt(391, 406, 7818);
        Pair<String, String> pair = readFiles(context, name);
        if (pair == null) {
            return null;
        }
        try {
            if (SignatureVerifier.getInstance().verify(pair.first, pair.second)) {
                return new LoadedSettingsV2(pair.first, new SettingsHolder(new String(Base64.decode(pair.second, Base64.DEFAULT), decrypt(406, 411, 6879))));
            } else {
                GDTLogger.e(decrypt(411, 446, 7347));
                return null;
            }
        } catch (Throwable e) {
            GDTLogger.e(decrypt(446, 493, 8952), e);
            return null;
        }
    }

    public SettingStore() {
    }

    /**
     * Logs the raw source at debug level before parsing. If StringUtil.isEmpty rejects the source
     * or parsing throws JSONException, data keeps its initial empty object.
     */
    public SettingStore(String source) {
        this();
        GDTLogger.d(decrypt(0, 30, 4493) + source);
        if (!StringUtil.isEmpty(source)) {
            try {
                data = new JSONObject(source);
            } catch (JSONException e) {
                GDTLogger.e(decrypt(30, 88, 1181), e);
            }
        }
    }

    /**
     * Looks only at top-level keys. JSONObject.opt returns null for an absent key, so callers
     * cannot tell a missing key from one that was never set.
     */
    final Object getValue(String key) {
        return data.opt(key);
    }


    /**
     * writeFiles is reached only when both strings pass the emptiness check and verify(signature,
     * settings) succeeds. Both failure branches format a message from the table with name,
     * signature and settings as its three arguments, log it and return false without touching
     * disk.
     */
    private static final boolean saveSettingFiles(Context context, String name, String signature, String settings) {
        Object[] objArr;
        String format;
        if (StringUtil.isEmpty(signature) || StringUtil.isEmpty(settings)) {
            format = decrypt(306, 391, 4796);
            objArr = new Object[]{name, signature, settings};
        } else if (SignatureVerifier.getInstance().verify(signature, settings)) {
            return writeFiles(context, name, signature, settings);
        } else {
            format = decrypt(229, 306, 2440);
            objArr = new Object[]{name, signature, settings};
        }
        GDTLogger.e(String.format(format, objArr));
        return false;
    }

    /**
     * The mode 0 argument is Context.MODE_PRIVATE, and SystemUtil makes the directory name depend
     * on the process. The pair is returned only when both suffixed files exist and both reads
     * succeed. An IOException on either read yields null, like a missing file.
     */
    private static Pair<String, String> readFiles(Context context, String name) {
        File file = context.getDir(SystemUtil.buildNewPathByProcessName(decrypt(88, 104, 7177)), 0);
        if (file.exists()) {
            File file2 = new File(file, name + decrypt(104, 108, 2156));
            File file3 = new File(file, name + decrypt(108, 112, 99));
            if (file2.exists() && file3.exists()) {
                try {
                    return new Pair<>(StringUtil.readAll(file2), StringUtil.readAll(file3));
                } catch (IOException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * The settings text goes to the first suffixed file and the signature to the second. The
     * Exception branch deletes both files so that readFiles, which needs both present, finds no
     * pair instead of a half-written one.
     */
    private static boolean writeFiles(Context context, String name, String signature, String settings) {
        File file = context.getDir(SystemUtil.buildNewPathByProcessName(decrypt(508, 524, 6023)), 0);
        if (!file.exists()) {
            // The result of mkdirs is ignored. If the directory still cannot be used, the
            // FileWriter constructor throws and the Exception branch below handles it.
            file.mkdirs();
        }
        File file2 = new File(file, name + decrypt(524, 528, 7901));
        File file3 = new File(file, name + decrypt(528, 532, 7173));
        FileWriter fileWriter = null;
        FileWriter fileWriter2 = null;
        try {
            fileWriter = new FileWriter(file2);
            fileWriter.write(settings);
            fileWriter2 = new FileWriter(file3);
            fileWriter2.write(signature);
            // Exceptions from close are swallowed on this path, so the method still returns true
            // once both write calls have returned.
            try {
                fileWriter.close();
                fileWriter2.close();
            } catch (Exception e) {
            }
            return true;
        } catch (Exception e2) {
            // Partially written files are removed; the writers are closed either way
            try {
                file2.delete();
                file3.delete();
            } finally {
                try {
                    if (fileWriter != null) {
                        fileWriter.close();
                    }
                    if (fileWriter2 != null) {
                        fileWriter2.close();
                    }
                } catch (Exception e3) {
                }
            }
            return false;
        } catch (Throwable th) {
            try {
                if (fileWriter != null) {
                    fileWriter.close();
                }
                if (fileWriter2 != null) {
                    fileWriter2.close();
                }
            } catch (Exception e5) {
            }
            throw th;
        }
    }


    /**
     * Saves under the table name for the first variant. The signature is checked before anything
     * is written.
     */
    public static boolean saveSetting(Context context, String signature, String settings) {
        String name = decrypt(214, 229, 53);
        return saveSettingFiles(context, name, signature, settings);
    }

    /**
     * Saves exactly like saveSetting but under a different table slice for the file name.
     */
    public static boolean saveSettingV2(Context context, String signature, String settings) {
        String name = decrypt(493, 508, 3805);
        return saveSettingFiles(context, name, signature, settings);
    }

    /**
     * With Android's JSONObject.putOpt, a null name or null value leaves data unchanged, so this
     * cannot remove a key. JSONException, raised for example for a non-finite number, is logged
     * and swallowed.
     */
    final void put(String name, Object data) {
        try {
            this.data.putOpt(name, data);
        } catch (JSONException e) {
            GDTLogger.e(decrypt(534, 564, 9870), e);
        }
    }

    /**
     * Values live two levels down, in a container object under a table key and then in an object
     * named by section. Both levels are created on first use. For example, putInSection("a", 1,
     * "s") on an empty store builds the container holding {"s":{"a":1}}.
     */
    final void putInSection(String key, Object data, String section) {
        try {
            JSONObject sdkSection = this.data.optJSONObject(decrypt(564, 566, 8194));
            if (sdkSection == null) {
                sdkSection = new JSONObject();
                this.data.putOpt(decrypt(566, 568, 7888), sdkSection);
            }
            JSONObject sectionJSONObject = null;
            if (sdkSection != null) {
                sectionJSONObject = sdkSection.optJSONObject(section);
            }
            if (sectionJSONObject == null) {
                sectionJSONObject = new JSONObject();
                sdkSection.putOpt(section, sectionJSONObject);
            }

            // A null value removes the key explicitly, because putOpt would silently ignore it and
            // leave the old value in place.
            if (data == null) {
                sectionJSONObject.remove(key);
            } else {
                sectionJSONObject.putOpt(key, data);
            }
        } catch (JSONException e) {
            GDTLogger.e(decrypt(568, 598, 7368), e);
        }
    }

    /**
     * Returns null when the container, the section or the key is absent. The lookup chain never
     * creates the container or the section.
     */
    final Object getFromSection(String key, String section) {
        JSONObject sectionJSONObject = null;
        JSONObject sdkSection = data.optJSONObject(decrypt(532, 534, 8200));
        if (sdkSection != null) {
            sectionJSONObject = sdkSection.optJSONObject(section);
        }
        if (sectionJSONObject != null) {
            return sectionJSONObject.opt(key);
        }
        return null;
    }


    /**
     * Call sites address half-open slices of this table, and each slice is paired with its own XOR
     * key at the point of use.
     */
    private static short[] strings = {4548, 4579, 4580, 4601, 4580, 4588, 4577, 4580, 4599, 4584, 4525, 4554, 4553, 4569, 4556, 4573, 4573, 4574, 4584, 4601, 4601, 4580, 4579, 4586, 4513, 4551, 4606, 4578, 4579, 4528, 1239, 1262, 1266, 1267, 1240, 1253, 1278, 1272, 1261, 1257, 1268, 1266, 1267, 1213, 1226, 1269, 1268, 1265, 1272, 1213, 1279, 1256, 1268, 1265, 1273, 1213, 1242, 1241, 1225, 1244, 1229, 1229, 1230, 1272, 1257, 1257, 1268, 1267, 1274, 1213, 1236, 1267, 1262, 1257, 1276, 1267, 1278, 1272, 1213, 1275, 1263, 1266, 1264, 1213, 1239, 1230, 1234, 1235, 7276, 7254, 7288, 7288, 7254, 7274, 7270, 7268, 7254, 7290, 7276, 7293, 7293, 7264, 7271, 7278, 2114, 2079, 2053, 2059, 77, 0, 5, 4, 6761, 6760, 6779, 6734, 6753, 6754, 6776, 6761, 6750, 6760, 6777, 6777, 6756, 6755, 6762, 3850, 3851, 3865, 3954, 3943, 9085, 9070, 9081, 9058, 9069, 9074, 9003, 9063, 9060, 9064, 9066, 9063, 9003, 9071, 9070, 9085, 9003, 9064, 9063, 9060, 9086, 9071, 9003, 9080, 9070, 9087, 9087, 9058, 9061, 9068, 9003, 9069, 9066, 9058, 9063, 2845, 2816, 2843, 2845, 2824, 2828, 2833, 2839, 2838, 2904, 2831, 2832, 2833, 2836, 2845, 2904, 2836, 2839, 2841, 2844, 2833, 2838, 2847, 2904, 2836, 2839, 2843, 2841, 2836, 2904, 2844, 2845, 2830, 2904, 2843, 2836, 2839, 2829, 2844, 2904, 2827, 2845, 2828, 2828, 2833, 2838, 2847, 70, 81, 94, 118, 89, 90, 64, 81, 102, 80, 65, 65, 92, 91, 82, 2510, 2537, 2529, 2532, 2472, 2556, 2535, 2472, 2557, 2552, 2540, 2537, 2556, 2541, 2472, 2507, 2532, 2535, 2557, 2540, 2472, 2555, 2541, 2556, 2556, 2529, 2534, 2543, 2472, 2540, 2557, 2541, 2472, 2556, 2535, 2472, 2555, 2529, 2543, 2472, 2558, 2541, 2554, 2529, 2542, 2545, 2472, 2542, 2537, 2529, 2532, 2468, 2534, 2537, 2533, 2541, 2485, 2477, 2555, 2433, 2555, 2529, 2543, 2485, 2477, 2555, 2433, 2555, 2541, 2556, 2556, 2529, 2534, 2543, 2485, 2477, 2555, 4858, 4829, 4821, 4816, 4764, 4808, 4819, 4764, 4809, 4812, 4824, 4829, 4808, 4825, 4764, 4863, 4816, 4819, 4809, 4824, 4764, 4815, 4825, 4808, 4808, 4821, 4818, 4827, 4764, 4824, 4809, 4825, 4764, 4808, 4819, 4764, 4815, 4821, 4827, 4764, 4819, 4814, 4764, 4815, 4825, 4808, 4808, 4821, 4818, 4827, 4764, 4821, 4815, 4764, 4825, 4817, 4812, 4808, 4805, 4752, 4818, 4829, 4817, 4825, 4737, 4761, 4815, 4789, 4815, 4821, 4827, 4737, 4761, 4815, 4789, 4815, 4825, 4808, 4808, 4821, 4818, 4827, 4737, 4761, 4815, 7929, 7918, 7905, 7881, 7910, 7909, 7935, 7918, 7897, 7919, 7934, 7934, 7907, 7908, 7917, 6794, 6795, 6809, 6898, 6887, 7365, 7382, 7361, 7386, 7381, 7370, 7315, 7391, 7388, 7376, 7378, 7391, 7315, 7360, 7383, 7384, 7315, 7376, 7391, 7388, 7366, 7383, 7315, 7360, 7382, 7367, 7367, 7386, 7389, 7380, 7315, 7381, 7378, 7386, 7391, 8861, 8832, 8859, 8861, 8840, 8844, 8849, 8855, 8854, 8920, 8847, 8848, 8849, 8852, 8861, 8920, 8852, 8855, 8857, 8860, 8849, 8854, 8863, 8920, 8852, 8855, 8859, 8857, 8852, 8920, 8843, 8860, 8851, 8920, 8859, 8852, 8855, 8845, 8860, 8920, 8843, 8861, 8844, 8844, 8849, 8854, 8863, 3769, 3768, 3755, 3742, 3761, 3762, 3752, 3769, 3726, 3768, 3753, 3753, 3764, 3763, 3770, 6114, 6104, 6134, 6134, 6104, 6116, 6120, 6122, 6104, 6132, 6114, 6131, 6131, 6126, 6121, 6112, 7923, 7870, 7867, 7866, 7211, 7286, 7276, 7266, 8312, 8315, 9931, 9974, 9965, 9963, 9982, 9978, 9959, 9953, 9952, 9902, 9977, 9958, 9959, 9954, 9963, 9902, 9979, 9982, 9962, 9967, 9978, 9963, 9902, 9981, 9963, 9978, 9978, 9959, 9952, 9961, 8306, 8305, 7840, 7843, 7309, 7344, 7339, 7341, 7352, 7356, 7329, 7335, 7334, 7400, 7359, 7328, 7329, 7332, 7341, 7400, 7357, 7352, 7340, 7337, 7356, 7341, 7400, 7355, 7341, 7356, 7356, 7329, 7334, 7343};

    // Decodes the slice [start, end) of the table by XOR with the given key
    private static String decrypt(int start, int end, int key) {
        // The output length is end minus start. For example, decrypt(88, 104, k) reads table
        // entries 88 through 103 and returns 16 chars. The char cast keeps the low 16 bits of each
        // XOR result.
        char[] chars = new char[(end - start)];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (strings[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Pairs the first file's text, exposed as the name, with the store parsed from the second
     * file. Only loadSetting creates it here, though its constructor is public.
     */
    public static final class LoadedSettings {
        private SettingStore setting;
        private String name;

        public final String getName() {
            return this.name;
        }

        public LoadedSettings(String name, SettingStore setting) {
            this.name = name;
            this.setting = setting;
        }

        public final SettingStore getSetting() {
            return this.setting;
        }
    }

    /**
     * Plays the same role as LoadedSettings for the V2 file pair. Its private constructor means
     * only SettingStore can create it.
     */
    public final static class LoadedSettingsV2 {
        private SettingsHolder setting;
        private String name;

        private LoadedSettingsV2(String name, SettingsHolder setting) {
            this.name = name;
            this.setting = setting;
        }

        public final SettingsHolder getSetting() {
            return this.setting;
        }

        public final String getName() {
            return this.name;
        }
    }
}
