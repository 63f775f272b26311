/*
 * Checks that a refused init logs exactly one message through the given AdLogger, calls logEvent
 * zero times and leaves the factory unavailable, and that destroy on a factory that was never
 * initialised leaves it unavailable. The anonymous logger collects messages and counts logEvent
 * calls into this instance's fields, which JUnit creates fresh for each test.
 */
package com.ixtavio.mobad.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.ixtavio.mobad.ad.AdLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK init, availability and destroy.
 */
@RunWith(RobolectricTestRunner.class)
public class MobAdFactoryImplTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> messages = new ArrayList<String>();
    private int events;
    private final AdLogger logger = new AdLogger() {
        @Override
        public void logMessage(String message) {
            messages.add(message);
        }

        @Override
        public void logEvent() {
            events++;
        }
    };

    @Test
    public void anInitWithoutAppIdIsRefusedThroughTheLogger() {
        MobAdFactoryImpl factory = new MobAdFactoryImpl();

        // An empty app id must be refused.
        factory.initSdkWithListener(context, "", logger);

        assertEquals(1, messages.size());
        assertEquals(0, events);
        assertFalse(factory.isSdkAvailable());
    }

    @Test
    public void anInitWhoseHostProviderIsNotDeclaredIsRefusedThroughTheLogger() {
        MobAdFactoryImpl factory = new MobAdFactoryImpl();

        factory.initSdkWithOptions(context, "app-1", false, true, logger);

        assertEquals(1, messages.size());
        assertEquals(0, events);
        assertFalse(factory.isSdkAvailable());
    }

    @Test
    public void destroyLeavesTheSdkUnavailable() {
        MobAdFactoryImpl factory = new MobAdFactoryImpl();

        // destroy is called with no init before it and must leave isSdkAvailable false.
        factory.destroy(context);

        assertFalse(factory.isSdkAvailable());
    }
}
