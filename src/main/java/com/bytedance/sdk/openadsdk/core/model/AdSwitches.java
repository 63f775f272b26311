/*
 * Holds eight int switch values, read by position through eight getters.
 */
package com.bytedance.sdk.openadsdk.core.model;

/**
 * Eight per-ad switch values, A to H.
 */
public class AdSwitches {
    private final int[] values;

    public AdSwitches(int... values) {
        // copyOf sizes the array to exactly eight, padding with 0 or dropping extras; e.g. three
        // values leave D through H at 0, and ten values drop the last two.
        this.values = java.util.Arrays.copyOf(values, 8);
    }

    public int getSwitchValueA() {
        return values[0];
    }

    public int getSwitchValueB() {
        return values[1];
    }

    public int getSwitchValueC() {
        return values[2];
    }

    public int getSwitchValueD() {
        return values[3];
    }

    public int getSwitchValueE() {
        return values[4];
    }

    public int getSwitchValueF() {
        return values[5];
    }

    public int getSwitchValueG() {
        return values[6];
    }

    public int getSwitchValueH() {
        return values[7];
    }
}
