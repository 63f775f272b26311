package com.ixtavio.mobad.cmn.ad.report;

/**
 * The click areas of a video's float layer.
 */
public final class ReportConstants {

    public static final int CLICK_AREA_BUTTON = 1;
    public static final int CLICK_AREA_LAYER = 2;

    private ReportConstants() {
    }
}
