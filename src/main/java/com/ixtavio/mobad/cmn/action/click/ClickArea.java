package com.ixtavio.mobad.cmn.action.click;

/**
 * The part of a native card that was clicked: the card itself or its button.
 */
public enum ClickArea {
    CARD, BUTTON
}
