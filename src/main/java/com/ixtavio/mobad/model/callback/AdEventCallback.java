package com.ixtavio.mobad.model.callback;

/**
 * A page that takes the events of its ad: the landing page's role towards its web content.
 */
public interface AdEventCallback {
}
