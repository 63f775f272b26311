/*
 * Checks a JS-bridge handler that takes a base64 image in a data URL, using a request object that
 * returns the same text for every optString key. A PNG that decodes leads to an empty result and
 * exactly one file in the cache directory's ad_bitmaps folder. Text that does not decode leads to
 * a two-entry result with an Integer 1 among its values, and no file is saved. setUp initialises
 * the SDK manager on the test application before each test.
 */
package com.bytedance.sdk.openadsdk.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Base64;

import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.jsbridge.core.BridgeCallback;
import com.bytedance.sdk.openadsdk.utils.LocalStore;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlurImageHandlerTest {
    @Before
    public void setUp() {
        AdSdkManager.init(RuntimeEnvironment.getApplication());
    }

    /** A page's request that carries the same text under every key it is asked for. */
    private static JSONObject request(final String value) {
        // Only optString(String) is overridden, so every key read through it returns value, while
        // reads through other JSONObject methods see an empty object.
        return new JSONObject() {
            @Override
            public String optString(String name) {
                return value;
            }
        };
    }

    private static File[] saved() {
        // listFiles returns null when the folder does not exist yet, which counts here as no saved
        // files.
        File[] files = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ad_bitmaps").listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void anImageOfTheStoredAdIsShrunkAndKept() throws Exception {
        AdInfo ad = new AdInfo();
        ad.setName("ad-1");
        // The ad's JSON is stored first, so the handler runs with an ad present in the local
        // store.
        LocalStore.saveAdJson(ad.toJson().toString());
        // A blank 60 by 120 bitmap, encoded as PNG (the quality setting does not affect PNG) and
        // wrapped as a data URL with no line breaks.
        Bitmap bitmap = Bitmap.createBitmap(60, 120, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        String data = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);

        JSONObject result = new BlurImageHandler().handle(request(data), new BridgeCallback());
        // Success is an empty result object plus exactly one saved file.
        assertEquals(0, result.length());
        assertEquals(1, saved().length);
    }

    @Test
    public void anImageThatDoesNotDecodeIsRefused() throws Exception {
        JSONObject result = new BlurImageHandler().handle(request("not an image"), new BridgeCallback());
        // Failure gives exactly two entries; the loop then checks only that one of their values
        // equals Integer 1, under whatever key.
        assertEquals(2, result.length());
        assertEquals(0, saved().length);
        boolean codeOne = false;
        for (java.util.Iterator<String> it = result.keys(); it.hasNext(); ) {
            codeOne |= Integer.valueOf(1).equals(result.opt(it.next()));
        }
        assertTrue(codeOne);
    }
}
