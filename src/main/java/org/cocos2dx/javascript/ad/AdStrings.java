/*
 * Supplies ad tracking texts: show and click reuse the shared no-parameter marker, errors get
 * fixed text.
 */
package org.cocos2dx.javascript.ad;

import org.cocos2dx.javascript.EventConstants;

class AdStrings {
    static String showEventValue() {
        return EventConstants.noParameterMarker();
    }

    static String clickEventValue() {
        return EventConstants.noParameterMarker();
    }

    static String missingErrorText() {
        return "unknown error";
    }
}
