/*
 * Listener that keeps the CloudConfig passed to init and, on each report call, writes a fixed
 * debug line through that config's logger. A report before init, or when the config has no logger,
 * does nothing. The report message itself is not used; both log strings are decoded slices of the
 * local table.
 */
package com.heytap.nearx.cloudconfig.listener;

import android.content.Context;

import com.heytap.cache.Logger;
import com.heytap.nearx.cloudconfig.CloudConfig;

import java.util.Map;

public final class ConfigReporter implements ConfigListener {
    private static short[] ENCODED = {3585, 3598, 3597, 3607, 3590, 3617, 3597, 3596, 3588, 3595, 3589, 3617, 3606, 3600,
            3598, 400, 412, 413, 391, 406, 395, 391, 8628, 8632, 8617, 5163, 5182, 5176, 4292, 4325, 4326, 4321, 4341,
            4332, 4340, 4306, 4325, 4340, 4338, 4345, 4304, 4335, 4332, 4329, 4323, 4345, 4308, 4289, 4295, 3004, 2987,
            3007, 3003, 2987, 3005, 3002, 3054, 2984, 2991, 2983, 2978, 2987, 2986, 3040, 3040, 3040, 3040, 3040, 2986,
            2987, 2984, 2991, 3003, 2978, 3002, 3054, 3006, 2977, 2978, 2983, 2989, 2999, 3054, 2989, 2991, 3002, 2989,
            2982};
    private CloudConfig config;

    @Override
    public final void report(String message) {
        CloudConfig config = this.config;
        if (config != null) {
            Logger logger = config.getLogger();
            if (logger != null) {
                Logger.debug(logger, decode(28, 49, 4224), decode(49, 88, 3022), null, null, 12);
            }
        }
    }

    @Override
    public final void init(CloudConfig config, Context context, Map<String, String> map) {
        // Only the config is kept, and context and map are ignored; calling init again replaces
        // the earlier config.
        this.config = config;
    }

    // Reverses the XOR masking applied to the string table.
    private static String decode(int start, int end, int key) {
        // start is included and end is not, and each character is the table entry XORed with the
        // key.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
}
