package com.ixtavio.mobad.activity.page.listener;

/**
 * Clicks on the landing page's tip bar.
 */
public interface PageListener {
    void onTipBarClick();
}
