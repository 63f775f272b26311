package com.ixtavio.mobad.ad;

/**
 * An ad whose loaded material is taken (assigned) by a second request before it is shown.
 */
public interface AdController extends AdInstance {
    void requestLoad();
}
