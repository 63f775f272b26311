/*
 * The Subscription that Observable.addObserver returns. Disposing it removes that one observer
 * from the observable's list. Once the list is empty, it runs the observable's onClear callback,
 * which can clear upstream streams.
 */
package com.heytap.nearx.cloudconfig.dispatch;

import java.util.List;

public final class Disposer implements Subscription {
    final Observable observable;
    final boolean disposed = false;
    final Observable original;
    final Observer observer;

    @Override
    public final void dispose() {
        // This is the same CopyOnWriteArrayList that the observable iterates, so the removal is
        // seen by later deliveries.
        List observers = Observable.getObservers(this.observable);
        synchronized (observers) {
            // Removing an observer that is already gone changes nothing, so a second dispose only
            // repeats the empty check below and can run onClear again.
            observers.remove(this.observer);
        }

        // The last observer gone releases the upstream.
        if (observers.isEmpty()) {
            kotlin.jvm.functions.Function0 onClear = Observable.getOnClear(this.observable);
            if (onClear != null) {
                onClear.invoke();
            }
        }

    }

    Disposer(Observable observable, Observable observable2, Observer observer) {
        this.observable = observable;
        this.original = observable2;
        this.observer = observer;
    }
}
