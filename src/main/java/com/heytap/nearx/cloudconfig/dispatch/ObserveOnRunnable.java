/*
 * Task queued by ObserveOnNext that delivers one captured value to the downstream function.
 * Delivery goes through safeInvoke, so a null value is skipped.
 */
package com.heytap.nearx.cloudconfig.dispatch;

final class ObserveOnRunnable implements Runnable {

    final Object value;

    @Override
    public final void run() {
        Observable.Companion.safeInvoke(this.observeOnNext.downstream, this.value);
    }


    ObserveOnRunnable(ObserveOnNext observeOnNext, Object obj) {
        this.observeOnNext = observeOnNext;
        this.value = obj;
    }


    final ObserveOnNext observeOnNext;
}
