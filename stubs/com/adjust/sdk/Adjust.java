// Stand-in for the attribution service (not rebuilt here): it records and prints each tracked event.
package com.adjust.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {
    public static final List<AdjustEvent> tracked = new CopyOnWriteArrayList<>();

    public static void trackEvent(AdjustEvent event) {
        tracked.add(event);
        System.out.println("[attribution] trackEvent " + event.eventToken + " " + event.callbackParameters);
    }
}
