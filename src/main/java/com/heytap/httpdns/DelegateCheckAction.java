/*
 * Reports whether the white-list request path is in effect, for HttpDnsManager.isDelegating, by
 * asking the manager's white list to request its list.
 */
package com.heytap.httpdns;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;


final class DelegateCheckAction extends Lambda implements Function0 {
    final HttpDnsManager manager;
    final boolean $delegatingGetAction;

    @Override
    public final Object invoke() {
        // The constructor always sets the flag to true, so needRefresh is skipped and the result
        // of requestWhiteList is returned.
        return $delegatingGetAction || manager.getWhiteList().needRefresh() ? manager.getWhiteList().requestWhiteList() : false;
    }

    DelegateCheckAction(HttpDnsManager manager) {
        super(0);
        this.manager = manager;
        this.$delegatingGetAction = true;
    }
}
