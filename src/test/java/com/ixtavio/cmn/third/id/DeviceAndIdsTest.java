/*
 * Checks on Robolectric that the device helpers read screen, network, package and build values
 * from the emulated system. It also checks that the screen size follows rotation and falls back to
 * 0 without a context, that the identifiers are preloaded in the background and persisted to
 * preferences, and that only known brands are persisted. All four tests read and write through the
 * one application context, and some of the state they touch (the cached screen size, the id
 * preferences, the stored brand) lives in statics or preferences rather than in the test.
 */
package com.ixtavio.cmn.third.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.ixtavio.cmn.an.dvcinfo.BuildInfo;
import com.ixtavio.cmn.an.syssvc.display.DisplayUtils;
import com.ixtavio.cmn.an.syssvc.network.NetworkUtils;
import com.ixtavio.cmn.an.syssvc.packageinfo.PackageHelper;
import com.ixtavio.cmn.an.syssvc.telephony.TelephonyHelper;
import com.ixtavio.cmn.biz.ext.AppTokenBuilder;
import com.ixtavio.cmn.biz.ext.BrandConstants;
import com.ixtavio.cmn.biz.ext.BrandStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndIdsTest {

    /**
     * The application Robolectric provides for the test; every helper below reads its resources,
     * settings and preferences through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The xhdpi qualifier gives a density of 2, so the 360 dp width is 720 px and the 640 dp
     * height is 1280 px; the numbers below follow from that, with 10 dip becoming 20 px and 20 px
     * becoming 10 dip.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void deviceInfoIsReadFromTheSystem() {
        assertEquals(2.0f, DisplayUtils.getDensity(context), 0.001f);
        assertEquals(20, DisplayUtils.dipToPx(context, 10f));
        assertEquals(10, DisplayUtils.pxToDip(context, 20f));
        assertEquals(720, DisplayUtils.getScreenWidth(context));
        assertTrue(DisplayUtils.isPortrait(context));
        // Relies on the emulated connectivity service reporting an active network by default.
        assertTrue(NetworkUtils.isNetworkConnected(context));
        // The test's own package counts as installed, while a made-up name does not.
        assertTrue(PackageHelper.isPackageInstalled(context, context.getPackageName()));
        assertFalse(PackageHelper.isPackageInstalled(context, "no.such.package"));
        assertEquals(android.os.Build.MODEL, BuildInfo.getModel());
        // No assertion: this only checks that the call returns without throwing, since the
        // operator name depends on the emulated telephony service.
        TelephonyHelper.getNetworkOperatorName(context);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void screenSizeFollowsRotationAndIsZeroWithoutAContext() throws Exception {
        assertEquals(720, DisplayUtils.getScreenWidth(context));
        // Appending +land switches orientation, so the 360x640 dp screen becomes 640x360 dp, that
        // is 1280x720 px at density 2.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(1280, DisplayUtils.getScreenWidth(context));
        assertEquals(720, DisplayUtils.getScreenHeight(context));
        // A fresh start, before any size was read: a null context gives 0 instead of a crash.
        java.lang.reflect.Field screenSize = DisplayUtils.class.getDeclaredField("screenSize");
        screenSize.setAccessible(true);
        // Field.set with a null target works only because the field is static; clearing it forces
        // the next read to start without a cached size.
        screenSize.set(null, null);
        assertEquals(0, DisplayUtils.getScreenWidth(null));
        assertEquals(0, DisplayUtils.getScreenHeight(null));
    }

    @Test
    public void idsArePreloadedAndKeptInPrefs() throws Exception {
        // Seeds the secure setting the Android id is read from, so the expected id is known in
        // advance.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        DeviceIdCache.preloadIds(context);
        // The preload finishes asynchronously, so poll every 20 ms for at most 10 s until both the
        // primary and the tertiary id are in the preferences.
        long end = System.currentTimeMillis() + 10000;
        while ((TextUtils.isEmpty(IdPrefsStore.getPrimaryId(context)) || TextUtils.isEmpty(IdPrefsStore.getTertiaryId(context)))
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("a1b2c3", IdFacade.getAndroidId(context));
        assertEquals("a1b2c3", IdPrefsStore.getPrimaryId(context));
        assertFalse(IdFacade.getImei(context).isEmpty());
        // The IMEI the facade returns is the same value stored as the tertiary id.
        assertEquals(IdFacade.getImei(context), IdPrefsStore.getTertiaryId(context));
        assertFalse(AppTokenBuilder.buildAppToken(context).isEmpty());
    }

    @Test
    public void onlyKnownBrandsAreStored() {
        // A lower-cased known brand is still accepted, and the load is compared ignoring case
        // because the stored spelling may differ from the constant's.
        BrandStore.saveBrand(context, BrandConstants.secondaryBrand.toLowerCase());
        assertTrue(BrandStore.loadBrand(context).equalsIgnoreCase(BrandConstants.secondaryBrand));
        BrandStore.saveBrand(context, "unknown-brand");
        // The unknown brand is cached but not stored, so loading falls back to the stored known one.
        assertTrue(BrandStore.loadBrand(context).equalsIgnoreCase(BrandConstants.secondaryBrand));
    }
}
