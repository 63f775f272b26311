package com.ixtavio.mobad.cmn.click.area;

/**
 * The part of a splash ad that was clicked.
 */
public enum ClickArea {
    BUTTON, CONTENT, VIEW, FLOAT_BUTTON, FLOAT_CONTENT
}
