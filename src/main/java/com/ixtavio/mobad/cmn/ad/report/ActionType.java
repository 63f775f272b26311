package com.ixtavio.mobad.cmn.ad.report;

/**
 * What the user did with an ad view.
 */
public enum ActionType {
    CLICK
}
