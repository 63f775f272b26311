/*
 * Starts VideoActivity for one ad item. It packs the item, its material file, a position, a skip
 * flag and a wheel string into an explicit Intent whose extra keys decode rebuilds from encoded
 * character codes.
 */
package com.ixtavio.mobad.factory;

import android.content.Context;
import android.content.Intent;

import com.ixtavio.mobad.activity.VideoActivity;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialFileData;
import com.ixtavio.mobad.video.player.VideoPlayer;

/** 视频活动加载类*/
public final class VideoPlayerLauncher implements VideoPlayer {

    /**
     * Each extra key is a slice of this array paired with its own XOR key; the first slice is read
     * with key 0, which leaves its values as the character codes themselves.
     */
    private static short[] ENCODED_CHARS = {97, 99, 116, 105, 111, 110, 84, 121, 112, 101, 2689, 2692, 2729, 2708, 2693, 2701, 2724,
            2689, 2708, 2689, 8793, 8789, 8768, 8785, 8774, 8797, 8789, 8792, 8818, 8797, 8792, 8785, 8816, 8789, 8768,
            8789, 7272, 7284, 7289, 7265, 7253, 7287, 7292, 7293, 8004, 8002, 8005, 8017, 8022, 8020, 8018, 8035, 8014,
            8007, 8018, 3200, 3228, 3217, 3209, 3257, 3220};

    @Override
    public void startVideoActivity(Context context,
                                   AdItemData adItemData,
                                   MaterialFileData materialFileData,
                                   int pos,
                                   boolean needSkip,
                                   String wheel) {
        Intent intent = new Intent();
        intent.setClass(context, VideoActivity.class);
        // The first extra is the fixed int 1 on every launch.
        intent.putExtra(decode(0, 10, 0), 1);
        intent.putExtra(decode(10, 20, 2784), adItemData);
        intent.putExtra(decode(20, 36, 8756), materialFileData);
        intent.putExtra(decode(36, 44, 7192), pos);
        intent.putExtra(decode(44, 55, 7991), needSkip);
        intent.putExtra(decode(55, 61, 3312), wheel);
        // Needed because the context may be an application or service context, and starting an
        // activity from outside an activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // XOR-decodes the slice [start, end) of ENCODED_CHARS with the given key
    private static String decode(int start, int end, int key) {
        // Builds end - start chars, each the stored short XORed with the key and narrowed to 16
        // bits; for example, slice 55 to 61 gives six chars.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED_CHARS[start + index] ^ key);
        }
        return new String(chars);
    }
}
