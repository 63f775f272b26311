package com.heytap.httpdns;

import a.e.a.e;
import a.e.b.u;

/**
 * $delegatingGetAction is always true, so needRefresh is never reached and requestWhiteList always
 * runs.
 */
final class DelegateCheckAction extends u implements e {
    final HttpDnsManager manager;
    final boolean $delegatingGetAction;

    @Override
    public final Object invoke() {
        return $delegatingGetAction || manager.getWhiteList().needRefresh() ? manager.getWhiteList().requestWhiteList() : false;
    }

    DelegateCheckAction(HttpDnsManager manager) {
        super(0);
        this.manager = manager;
        this.$delegatingGetAction = true;
    }
}
