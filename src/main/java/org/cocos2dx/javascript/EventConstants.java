package org.cocos2dx.javascript;

public class EventConstants {
    private static final String NO_PARAMETER = "";

    /** The parameter that tracks an event without callback parameters. */
    public static String noParameterMarker() {
        return NO_PARAMETER;
    }
}
