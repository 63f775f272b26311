/*
 * Checks that the LocationService singleton, after init, samples the last known fix from
 * LocationManager in the background and returns it from getLocation as latitude then longitude.
 * Without location permission, the pair stays at 0.0, 0.0.
 */
package com.ixtavio.mobad.service.location;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    /**
     * Builds a fix for provider at lat and lon, stamped with the current wall-clock time and the
     * current elapsed-realtime nanos.
     */
    private static Location fix(String provider, double lat, double lon) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @After
    public void tearDown() {
        // Stops the shared singleton after each test, so the next test's init starts from a
        // stopped service.
        LocationService.getInstance().stop();
    }

    @Test
    public void samplesTheLastKnownFixAfterInit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants both fine and coarse location and enables location and both providers, so only
        // the fixes decide the result.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 31.25, 121.5));
        // The network fix differs (30.0, 120.0), so the result shows which provider's fix was
        // taken.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 30.0, 120.0));

        LocationService service = LocationService.getInstance();
        service.init(app);
        double[] location = service.getLocation();
        // Polls until the latitude leaves 0.0, up to 100 times at 50 ms, about 5 s.
        for (int i = 0; i < 100 && location[0] == 0.0; i++) {
            Thread.sleep(50);
            location = service.getLocation();
        }

        // The GPS fix is the one returned when both fixes are present.
        assertArrayEquals(new double[]{31.25, 121.5}, location, 1e-9);
    }

    @Test
    public void withoutPermissionNoFixIsTaken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No permission is granted and no provider is enabled, though a GPS fix is available.
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 31.25, 121.5));

        LocationService service = LocationService.getInstance();
        service.init(app);
        // Gives a background sample time to run before checking.
        Thread.sleep(300);

        // Expects an exact zero pair, with tolerance 0.
        assertArrayEquals(new double[]{0.0, 0.0}, service.getLocation(), 0.0);
    }
}
