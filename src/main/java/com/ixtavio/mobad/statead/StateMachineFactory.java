package com.ixtavio.mobad.statead;

/**
 * Builds the state machine of a plain ad request: load, start, time out, reset and destroy.
 */
final class StateMachineFactory {
    private StateMachineFactory() {
    }

    static StateMachine create() {
        return new StateMachine.Builder()
                .allowTransition(Constants.INIT, Constants.LOADING, Constants.DESTROYED)
                .allowTransition(Constants.TIMEOUT, Constants.LOADING, Constants.DESTROYED)
                .allowTransition(Constants.LOADING, Constants.STARTED, Constants.DESTROYED, Constants.TIMEOUT)
                .allowTransition(Constants.STARTED, Constants.LOADING, Constants.DESTROYED, Constants.INIT)
                .allowReset()
                .build();
    }
}
