/*
 * Checks that OpenIdManager, once initialized, reads the device's open id through a content
 * provider call. IdProvider is registered at the authority the manager builds and answers with a
 * fixed id under the key the manager reads. Both strings come from the manager's own private
 * decodeString, so the test follows whatever that method produces.
 */
package com.ixtavio.mobad.service.device;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class OpenIdManagerTest {

    /** The system's open-id provider: answers the id call with a bundle under the key the manager reads. */
    public static final class IdProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider from its class; the test sets it before
         * registering the provider.
         */
        static String key;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Ignores method, arg and extras and always returns this single entry.
            Bundle bundle = new Bundle();
            bundle.putString(key, "oaid-of-the-device");
            return bundle;
        }

        /**
         * These members are required by ContentProvider and do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The provider's address and answer key, as the manager itself spells them at run time. */
    private static String spelled(int start, int end, int key) throws Exception {
        // Calls the private static decodeString by reflection, passing a null target because the
        // method is static.
        Method method = OpenIdManager.class.getDeclaredMethod("decodeString", int.class, int.class, int.class);
        method.setAccessible(true);
        return (String) method.invoke(null, start, end, key);
    }

    @Test
    public void readsTheOpenIdFromTheSystemProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The answer key comes from range 25 to 36 and the address from 0 to 15, each decoded with
        // its own key.
        IdProvider.key = spelled(25, 36, 5617);
        // Only the authority of the decoded address matters for registration.
        Robolectric.setupContentProvider(IdProvider.class, Uri.parse(spelled(0, 15, 8856)).getAuthority());

        OpenIdManager manager = OpenIdManager.getInstance();
        manager.init(app);
        String oaid = manager.getProviderOaid();
        // The id is read in the background and stays empty until the read lands, so this polls up
        // to 100 times at 50 ms, about 5 s.
        for (int i = 0; i < 100 && oaid.isEmpty(); i++) {
            Thread.sleep(50);
            oaid = manager.getProviderOaid();
        }

        assertEquals("oaid-of-the-device", oaid);
    }
}
