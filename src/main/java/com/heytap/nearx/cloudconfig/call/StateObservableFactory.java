package com.heytap.nearx.cloudconfig.call;

import com.heytap.nearx.cloudconfig.dispatch.Observable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Builds the state holder of a request: an Observable that the request's config states reach,
 * and that stops listening when its last subscriber leaves.
 */
final class StateObservableFactory extends Lambda<Observable<String>> implements Function0<Observable<String>> {
    final CloudConfigRequest<?> request;

    StateObservableFactory(CloudConfigRequest<?> request) {
        super(0);
        this.request = request;
    }

    @Override
    public Observable<String> invoke() {
        return Observable.Companion.create(new InitialStatusSource(this), new UnsubscribeTask(this));
    }
}
