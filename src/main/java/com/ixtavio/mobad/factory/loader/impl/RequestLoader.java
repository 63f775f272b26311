package com.ixtavio.mobad.factory.loader.impl;

import com.ixtavio.mobad.factory.loader.request.ExtRequestItem;

/**
 * Tries the strategy's primary channel first, then the others.
 */
public final class RequestLoader extends ExtRequestItem {
    public RequestLoader(int requestConfig) {
        super(requestConfig);
    }
}
