package com.ixtavio.mobad.cmn.install;

import com.ixtavio.mobad.activity.web.model.ActivityParams;

/**
 * How a click is handled: whether its monitors wait (and how long), and the page that a download
 * started from it reports to.
 */
public final class ClickConfig {

    public ActivityParams activityParams;
    public boolean delayMonitor;
    public long monitorDelay;
}
