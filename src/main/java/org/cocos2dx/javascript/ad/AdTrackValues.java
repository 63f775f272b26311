/*
 * Close and click tracking values, both taken from the shared no-parameter marker.
 */
package org.cocos2dx.javascript.ad;

import org.cocos2dx.javascript.EventConstants;

class AdTrackValues {
    static String closeValue() {
        return EventConstants.noParameterMarker();
    }

    static String clickValue() {
        return EventConstants.noParameterMarker();
    }
}
