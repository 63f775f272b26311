/*
 * Gate that page script calls once to unlock the bridge. With verification on, init(value) latches
 * initialized to true only when the caller's value is non-empty and exactly equals expectedValue.
 * With verification off it logs a warning and latches at once. Once latched, later calls skip
 * every check and return true. Any exception is logged and leaves the state unchanged, and each
 * call ends by logging the value and the result.
 */
package com.ixtavio.cmn.biz.web.js.bridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.util.StringUtils;

public class JsInitInterface {
   
    private static short[] encodedChars = {32590, 32599, 32583, 32619, 32617, 32617, 32619, 32618, 32577, 32618, 32611, 32621, 32618, 32609, 28698, 28699, 28682, 28756, 26133, 26126, 26135, 26135, 26757, 26780, 26812, 26758, 26760, 26753, 26834, 30892, 30901, 30885, 30857, 30859, 30859, 30857, 30856, 30883, 30856, 30849, 30863, 30856, 30851, 29127, 29134, 29139, 29122, 29124, 29163, 29138, 29160, 29135, 29128, 29141, 29084, 29127, 29120, 29133, 29138, 29124, 29071, 24686, 24695, 24679, 24651, 24649, 24649, 24651, 24650, 24673, 24650, 24643, 24653, 24650, 24641, 29875, 29866, 29882, 29846, 29844, 29844, 29846, 29847, 29884, 29847, 29854, 29840, 29847, 29852, 17421, 17418, 17421, 17424, 17476, 17431, 17430, 17415, 17497, 30205, 30182, 30207, 30207, 30848, 30942, 30921, 30943, 30937, 30912, 30936, 30865};

    protected boolean verifyEnabled;
    protected Context context;
    protected String expectedValue;
    /**
     * Starts false and is only ever set to true here. Nothing in this class resets it.
     */
    protected boolean initialized = false;
    public JsInitInterface(Context context, String expectedValue, boolean verifyEnabled) {
        this.context = context;
        this.expectedValue = expectedValue;
        this.verifyEnabled = verifyEnabled;
    }
    /**
     * Because of the annotation, page script can call this method once the object is registered
     * with a WebView. Such calls arrive on a WebView background thread, not the UI thread.
     */
    @JavascriptInterface
    public boolean init(String value) {
        if (!initialized) {
            try {
                if (verifyEnabled) {
                    String expected = this.expectedValue;
                    // Logs the incoming value next to the expected one before comparing them; a
                    // null value is printed as a decoded placeholder.
                    LoganLogger.debug(decodeString(0, 14, 32516), new StringBuilder(decodeString(14, 18, 28777)).append(value != null ? value : decodeString(18, 22, 26235)).append(decodeString(22, 29, 26863)).append(expected).toString());
                    // The match is exact and case-sensitive: "abc" against "abc" unlocks, while
                    // "ABC" or "" does not. A null expectedValue makes equals false, so nothing
                    // can unlock.
                    if (!StringUtils.isEmpty(value) && value.equals(expected)) {
                        this.initialized = true;
                    }
                } else {
                    // Without verification any caller may initialize the bridge
                    LoganLogger.warn(decodeString(29, 43, 30950), decodeString(43, 61, 29089));
                    this.initialized = true;
                }
            } catch (Exception e) {
                // initialized keeps its earlier value, so this call returns false and script may
                // call init again.
                LoganLogger.warn(decodeString(61, 75, 24612), "", e);
            }
        }
        LoganLogger.debug(decodeString(75, 89, 29945), new StringBuilder(decodeString(89, 98, 17508)).append(value == null ? decodeString(98, 102, 30099) : value).append(decodeString(102, 110, 30892)).append(this.initialized).toString());
        // Returns the latched state, so after one success even a wrong value gets true.
        return this.initialized;
    }
    // Decodes a string from the XOR-encoded character table
    private static String decodeString(int i, int i1, int i2){
        // The calls in this class use consecutive ranges from 0 up to 110.
        char[] ca = new char[i1 - i];
        for (int j = 0; j < ca.length; j++) {
            ca[j] = (char) (encodedChars[i + j] ^ i2);                        
        }                        
        return new String(ca);
    }
   
}
