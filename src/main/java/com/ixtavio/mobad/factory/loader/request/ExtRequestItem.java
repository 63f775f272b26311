package com.ixtavio.mobad.factory.loader.request;

/**
 * A request whose strategy names a primary channel, tried before the others.
 */
public abstract class ExtRequestItem extends AdRequestItem {
    protected ExtRequestItem(int requestConfig) {
        super(requestConfig);
    }
}
