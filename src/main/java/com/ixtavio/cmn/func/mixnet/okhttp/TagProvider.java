/*
 * Reads the HTTP DNS tag from HttpDnsOptions' tagSource each time getTag is called.
 */
package com.ixtavio.cmn.func.mixnet.okhttp;

import com.ixtavio.cmn.func.mixnet.api.config.HttpDnsOptions;

final class TagProvider {
    final HttpDnsOptions config;

    public final String getTag() {
        return this.config.tagSource.getTag();
    }

    TagProvider(HttpDnsOptions config) {
        this.config = config;
    }
}
