/*
 * Exercises the static MultiProcessSp store after the SDK manager is initialised on the test
 * application. One test writes a string, an int, a long, a boolean and a string set under the
 * store name slots and reads each one back. It then removes a single key, then the whole store,
 * and checks that the defaults come back. The other test checks that a key written under one store
 * name is not visible under another.
 */
package com.bytedance.sdk.openadsdk.multipro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.bytedance.sdk.openadsdk.core.AdSdkManager;
import com.bytedance.sdk.openadsdk.multipro.prefs.MultiProcessSp;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultiProcessSpTest {
    @Before
    public void setUp() {
        AdSdkManager.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void putGetRemoveGoThroughTheProvider() {
        MultiProcessSp.putString("slots", "name", "banner");
        MultiProcessSp.putInt("slots", "count", 3);
        MultiProcessSp.putLong("slots", "time", 42L);
        MultiProcessSp.putBoolean("slots", "on", true);
        MultiProcessSp.putStringSet("slots", "ids", Collections.singleton("a"));
        assertEquals("banner", MultiProcessSp.getString("slots", "name", null));
        assertEquals(3, MultiProcessSp.getInt("slots", "count", 0));
        assertEquals(42L, MultiProcessSp.getLong("slots", "time", 0));
        assertTrue(MultiProcessSp.getBoolean("slots", "on", false));
        assertEquals(Collections.singleton("a"), MultiProcessSp.getStringSet("slots", "ids", null));

        MultiProcessSp.removeKey("slots", "name");
        // The default comes back only when the key is absent, so getting gone shows that removeKey
        // took effect.
        assertEquals("gone", MultiProcessSp.getString("slots", "name", "gone"));
        MultiProcessSp.remove("slots");
        // count was written as 3, so getting the default 0 shows that remove dropped the store's
        // other keys too.
        assertEquals(0, MultiProcessSp.getInt("slots", "count", 0));
    }

    @Test
    public void namedStoresAreSeparate() {
        MultiProcessSp.putString("a", "k", "1");
        assertEquals("none", MultiProcessSp.getString("b", "k", "none"));
        assertFalse(MultiProcessSp.getBoolean("b", "k", false));
    }
}
