package com.ixtavio.mobad.factory.loader.impl;

import com.ixtavio.mobad.factory.loader.request.AdRequestItem;

/**
 * Tries the strategy's channels one after another.
 */
public final class ListLoader extends AdRequestItem {
    public ListLoader(int requestConfig) {
        super(requestConfig);
    }
}
