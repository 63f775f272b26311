package com.ixtavio.mobad.activity.web.model;

import com.ixtavio.mobad.activity.core.callback.ActivityListener;

/**
 * The caller's side of a landing or download page started from an ad click: it is told the page's
 * events.
 */
public interface ActivityParams extends ActivityListener {
}
