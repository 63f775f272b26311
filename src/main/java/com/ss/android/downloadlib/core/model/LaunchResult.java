package com.ss.android.downloadlib.core.model;

/**
 * The outcome of an attempt to open a URL or an app: a type and, for failures, a reason code.
 */
public class LaunchResult {

    private final int type;
    private final int code;

    public LaunchResult(int type) {
        this(type, 0);
    }

    public LaunchResult(int type, int code) {
        this.type = type;
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public Object getExtra() {
        return code;
    }
}
