package com.ixtavio.mobad.factory.loader.callback;

/**
 * Creates the ad of one channel whose load gives a list of ads.
 */
public interface MultiAdCreateCallback extends AdCreateCallback {
}
