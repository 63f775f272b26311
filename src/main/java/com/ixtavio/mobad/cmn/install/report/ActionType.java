package com.ixtavio.mobad.cmn.install.report;

/**
 * Where an ad was clicked: its main area, its button, its interaction area, the float layer over
 * a video, or the end page.
 */
public enum ActionType {
    MAIN, BUTTON, AREA, FLOAT, END_PAGE
}
