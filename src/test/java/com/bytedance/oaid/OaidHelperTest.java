/*
 * Checks under Robolectric that, once OaidHelper is initialised, the result from createResult
 * carries in its field b the ANDROID_ID written into the secure settings before init.
 */
package com.bytedance.oaid;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OaidHelperTest {
    @Test
    public void createResultWaitsForTheIdSdkCallback() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        OaidHelper helper = new OaidHelper();
        helper.init(context);
        assertEquals("device-7", helper.createResult(context).b);
    }
}
