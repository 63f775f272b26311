/*
 * Maps a request configuration to a file location chosen by config.mode. Mode 0 uses config.apiKey
 * as the path, mode 1 puts config.path under the app's files directory, and mode 2 puts it under
 * the directory returned by context.getDir. resolveCacheFile gives the same location as
 * getCacheFile, with a four-character suffix added to the name, and SegmentDownloader writes its
 * segments into that suffixed file.
 */
package com.ixtavio.cmn.func.cache;

import android.content.Context;

import com.ixtavio.cmn.func.request.NetRequest;

import java.io.File;

public final class FileResolver {

    private static short encoded[] = {
        (short)7600, (short)7658, (short)7667, (short)7662,
        (short)233, (short)179, (short)170, (short)183,
        (short)315, (short)353, (short)376, (short)357
    };

    /**
     * Returns null when either argument is null or when mode is anything other than 0, 1 or 2, so
     * callers must check the result.
     */
    public static File resolveCacheFile(Context context, NetRequest config) {
        if (context != null && config != null) {
            switch (config.mode) {
                case 0:
                    // A relative apiKey resolves against the process working directory, not
                    // against app storage.
                    return new File(config.apiKey + decode(8,12,277));
                case 1:
                    return new File(context.getFilesDir(), config.path + decode(4,8,199));
                case 2:
                    // getDir creates the named directory if it does not exist; retryCount is
                    // passed as its second argument, the mode.
                    return new File(context.getDir(config.userAgent, config.retryCount), config.path + decode(0,4,7582));
                default:
                    break;
            }
        }
        return null;
    }

    public static File getCacheFile(Context context, NetRequest config) {
        if (context != null && config != null) {
            switch (config.mode) {
                case 0:
                    return new File(config.apiKey);
                case 1:
                    return new File(context.getFilesDir(), config.path);
                case 2:
                    return new File(context.getDir(config.userAgent, config.retryCount), config.path);
                default:
                    break;
            }
        }
        return null;
    }

    // Rebuilds a string from a slice of the table, each char XOR-ed with the given key
    private static String decode(int start,int end,int size){
        char[] cyphertextArray = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            cyphertextArray[i] = (char) (encoded[start+i] ^ size);
        }
        return new String(cyphertextArray);
    }

}
