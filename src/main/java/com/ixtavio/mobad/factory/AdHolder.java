package com.ixtavio.mobad.factory;

/**
 * Holds one created ad.
 */
final class AdHolder<T> {
    private T ad;

    void hold(T ad) {
        this.ad = ad;
    }
}
