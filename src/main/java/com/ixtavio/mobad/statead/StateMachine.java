/*
 * Holds one integer state and a table of allowed moves, and every request changes its state only
 * through it. Builder collects the table, the constructor copies it, and each machine starts at
 * INIT. setState tries compare-and-set moves under the shared read lock and falls back to
 * transitionTo, which holds the write lock and can make a move depend on a Callable run inside
 * that lock. releaseState is a narrow LOADING-to-INIT reset. The mutators return a state code
 * rather than a flag: the requested state on success, otherwise the state that blocked the move,
 * so callers compare it with what they asked for.
 */
package com.ixtavio.mobad.statead;

import com.ixtavio.cmn.an.logan.LoganLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.ReadLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.WriteLock;

public final class StateMachine {
    // XOR-masked strings, read through decode()
    private static short[] STRING_DATA = {5866, 5873, 5882, 5863, 5871, 5882, 5884, 5867, 5882, 5883, 5823, 5881,
            5886, 5878, 5875, 8962, 9000, 9023, 9010, 8962, 8997, 9008, 8997, 9012, 8978, 9022, 9023, 8997, 8995, 9022,
            9021, 9021, 9012, 8995, 2632, 2645, 2632, 2638, 2648, 2649, 2632, 2573, 2635, 2636, 2628, 2625, 4675, 4713,
            4734, 4723, 4675, 4708, 4721, 4708, 4725, 4691, 4735, 4734, 4708, 4706, 4735, 4732, 4732, 4725, 4706, 9162,
            9160, 9157, 9157, 9097, 9164, 9169, 9162, 9164, 9177, 9181, 9152, 9158, 9159, 9097, 9107, 6361, 6387, 6372,
            6377, 6361, 6398, 6379, 6398, 6383, 6345, 6373, 6372, 6398, 6392, 6373, 6374, 6374, 6383, 6392, 3662, 3653,
            3656, 3662, 3654, 3688, 3651, 3660, 3663, 3649, 3656, 3597, 3663, 3672, 3673, 3597, 3648, 3694, 3650, 3651,
            3673, 3679, 3650, 3649, 3649, 3656, 3679, 3597, 3600, 3597, 3651, 3672, 3649, 3649, 9371, 9393, 9382, 9387,
            9371, 9404, 9385, 9404, 9389, 9355, 9383, 9382, 9404, 9402, 9383, 9380, 9380, 9389, 9402, 7670, 7677, 7664,
            7670, 7678, 7632, 7675, 7668, 7671, 7673, 7664, 7605, 7671, 7648, 7649, 7605, 7664, 7655, 7655, 7674, 7655,
            7605, 7670, 7648, 7655, 7655, 7664, 7675, 7649, 7605, 7654, 7649, 7668, 7649, 7664, 7599, 3138, 3145, 3140,
            3138, 3146, 3172, 3151, 3136, 3139, 3149, 3140, 3073, 3139, 3156, 3157, 3073, 3140, 3155, 3155, 3150, 3155,
            3073, 3151, 3140, 3161, 3157, 3073, 3154, 3157, 3136, 3157, 3140, 3099, 8302, 8246, 8237, 8312, 6354, 6361,
            6352, 6367, 6358, 6356, 6373, 6366, 6370, 6341, 6352, 6341, 6356, 6283, 6679, 6717, 6698, 6695, 6679, 6704,
            6693, 6704, 6689, 6663, 6699, 6698, 6704, 6710, 6699, 6696, 6696, 6689, 6710, 4843, 4832, 4841, 4838, 4847,
            4845, 4828, 4839, 4827, 4860, 4841, 4860, 4845, 4810, 4849, 4786, 5218, 5230, 5165, 5167, 5154, 5154, 5167,
            5164, 5154, 5163, 5230, 5235, 5230, 4349, 4337, 4284, 4242, 4260, 4259, 4259, 4276, 4287, 4261, 4226, 4261,
            4272, 4261, 4276, 4331, 6326, 6300, 6283, 6278, 6326, 6289, 6276, 6289, 6272, 6310, 6282, 6283, 6289, 6295,
            6282, 6281, 6281, 6272, 6295, 5787, 5776, 5785, 5782, 5791, 5789, 5804, 5783, 5803, 5772, 5785, 5772, 5789,
            5818, 5761, 5848, 5786, 5773, 5772, 5848, 5782, 5783, 5775, 5848, 5772, 5785, 5770, 5791, 5789, 5772, 5826,
            4584, 4546, 4565, 4568, 4584, 4559, 4570, 4559, 4574, 4600, 4564, 4565, 4559, 4553, 4564, 4567, 4567, 4574,
            4553, 8104, 8099, 8106, 8101, 8108, 8110, 8095, 8100, 8088, 8127, 8106, 8127, 8110, 8073, 8114, 8171, 8105,
            8126, 8127, 8171, 8127, 8106, 8121, 8108, 8110, 8127, 8171, 8098, 8120, 8171, 8101, 8100, 8127, 8171, 8110,
            8101, 8106, 8105, 8103, 8110, 8177, 5967, 5989, 6002, 6015, 5967, 5992, 6013, 5992, 6009, 5983, 6003, 6002,
            5992, 5998, 6003, 6000, 6000, 6009, 5998, 4980, 4991, 4982, 4985, 4976, 4978, 4931, 4984, 4932, 4963, 4982,
            4963, 4978, 4945, 4965, 4984, 4986, 4909, 4902, 4923, 4919, 4963, 4984, 4909, 4903, 4923, 4919, 4986, 4948,
            4962, 4965, 4965, 4978, 4985, 4963, 4932, 4963, 4982, 4963, 4978, 4909, 10042, 10000, 9991, 9994, 10042,
            10013, 9992, 10013, 9996, 10026, 9990, 9991, 10013, 10011, 9990, 9989, 9989, 9996, 10011, 2567, 2572, 2565,
            2570, 2563, 2561, 2608, 2571, 2615, 2576, 2565, 2576, 2561, 2594, 2582, 2571, 2569, 2628, 2576, 2565, 2582,
            2563, 2561, 2576, 2628, 2561, 2581, 2577, 2565, 2568, 2628, 2569, 2599, 2577, 2582, 2582, 2561, 2570, 2576,
            2615, 2576, 2565, 2576, 2561, 2654, 2186, 2208, 2231, 2234, 2186, 2221, 2232, 2221, 2236, 2202, 2230, 2231,
            2221, 2219, 2230, 2229, 2229, 2236, 2219};

    public static final class Builder {
        /**
         * Maps each from-state to the set of states it may move to.
         */
        private Map<Integer, Set<Integer>> transitions;

        /**
         * No setter exists, so every built machine starts at INIT.
         */
        private int initialState = Constants.INIT;

        public Builder() {
            transitions = new HashMap<Integer, Set<Integer>>();
        }

        /**
         * Same effect as allowTransition(LOADING, INIT); it merges into any LOADING entry already
         * present.
         */
        public final Builder allowReset() {
            Set<Integer> set = transitions.get(Constants.LOADING);
            if (null == set) {
                set = new HashSet<Integer>();
                transitions.put(Constants.LOADING, set);
            }

            set.add(Constants.INIT);

            return this;
        }

        /**
         * Repeated calls for one from-state merge their targets; a call with no targets leaves an
         * empty set, which the constructor drops, so that state ends up with no entry.
         */
        public final Builder allowTransition(int from, int... next) {
            Set<Integer> set = transitions.get(from);
            if (null == set) {
                set = new HashSet<Integer>();
                transitions.put(from, set);
            }

            for (int ele : next) {
                set.add(ele);
            }

            return this;
        }

        /**
         * The constructor copies the map and its sets, so later changes to this builder do not
         * reach machines already built.
         */
        public final StateMachine build() {
            return new StateMachine(initialState, transitions);
        }
    }

    /**
     * getState reads this directly with no lock; every change goes through compare-and-set.
     */
    private AtomicInteger state;
    private Map<Integer, Set<Integer>> transitions;

    /**
     * setState and releaseState share the read lock, so they can run together, while
     * transitionTo's write lock shuts both out during a conditional move.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    protected StateMachine(int initialState, Map<Integer, Set<Integer>> transitions) {

        this.state = new AtomicInteger(initialState);

        loadTransitions(transitions);
    }

    private void loadTransitions(Map<Integer, Set<Integer>> transitions) {
        // A null or empty map leaves transitions null, so isTransitionAllowed refuses every move.
        if (null == transitions || transitions.isEmpty()) return;

        this.transitions = new HashMap<Integer, Set<Integer>>();

        Set<Integer> keySet = transitions.keySet();
        Iterator<Integer> iter = keySet.iterator();
        while (iter.hasNext()) {
            Integer key = iter.next();
            Set<Integer> values = transitions.get(key);
            // Empty target sets are skipped, so their from-state has no entry at all.
            if (null == values || values.isEmpty()) continue;

            // Each set is copied, so the machine never shares a set with the builder.
            this.transitions.put(key, new HashSet<Integer>(transitions.get(key)));
        }
    }

    public final int getState() {
        return state.get();
    }

    public final int setState(int newState) {
        LoganLogger.debug(decode(240, 259, 6724), decode(226, 240, 6321) + newState);

        try {
            ReadLock readLock = lock.readLock();
            readLock.lock();

            int expectedState = state.get();
            // A request for the current state succeeds before any table check, even without a
            // self-transition entry.
            if (expectedState == newState) return newState;

            // Up to three compare-and-set attempts; after each lost race the current state is
            // re-read and checked against the table again.
            int times = 3;
            do {
                // Refusal returns the current state, which callers see as differing from newState.
                if (!isTransitionAllowed(expectedState, newState)) {
                    return expectedState;
                }

                if (state.compareAndSet(expectedState, newState)) {
                    return newState;
                } else {
                    --times;
                    expectedState = state.get();
                }
            } while (times > 0);
        } finally {
            lock.readLock().unlock();
        }

        // Reached after three lost races; the read lock was released in finally first, because
        // ReentrantReadWriteLock cannot upgrade a held read lock to the write lock.
        return transitionTo(newState, null);
    }

    public final int releaseState() {
        LoganLogger.debug(decode(474, 493, 10089), decode(433, 474, 4887) + state.get());
        // Starts at 0, which equals INIT, so a successful reset below returns INIT without setting
        // result.
        int result = 0;

        try {
            ReadLock readLock = lock.readLock();
            readLock.lock();

            if (state.get() == Constants.INIT) {
                LoganLogger.debug(decode(538, 557, 2265), decode(493, 538, 2660) + state);
                result = Constants.INIT;
            } else if (isTransitionAllowed(Constants.LOADING, Constants.INIT)) {
                if (!state.compareAndSet(Constants.LOADING, Constants.INIT)) {
                    result = state.get();
                }
            } else {
                result = state.get();
            }

        } finally {
            lock.readLock().unlock();
        }

        return result;
    }

    public final int transitionTo(int newState, Callable<Boolean> caller) {
        LoganLogger.debug(decode(304, 323, 6373), decode(259, 275, 4744) + newState + decode(275, 288, 5198)
                + caller + decode(288, 304, 4305) + state.get());

        try {
            WriteLock writeLock = lock.writeLock();
            // Held until return, including while applyResult runs the caller.
            writeLock.lock();

            int oldState = state.get();

            String errorMsg;
            String tag;
            // A same-state request is logged and returns oldState, which equals newState, without
            // running the caller.
            if (oldState == newState) {
                errorMsg = decode(323, 354, 5880) + newState;
                tag = decode(354, 373, 4539);
            } else if (isTransitionAllowed(oldState, newState)) {
                if (null == caller) {
                    // No other mutator can change the state while the write lock is held, so this
                    // compare-and-set cannot lose a race.
                    state.compareAndSet(oldState, newState);
                    return newState;
                } else {
                    return applyResult(oldState, newState, caller);
                }
            } else {
                errorMsg = decode(373, 414, 8139) + newState;
                tag = decode(414, 433, 5916);
            }

            LoganLogger.debug(tag, errorMsg);

            return oldState;

        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * True stores newState and returns it; false returns oldState; an exception, or a null result
     * whose unboxing throws, is logged and also returns oldState.
     */
    private int applyResult(int oldState, int newState, Callable<Boolean> caller) {
        try {
            Boolean result = caller.call();
            if (result) {
                // This can fail only if the caller itself changed the state on this thread, since
                // the write lock keeps other threads out; newState is still returned and the state
                // is left as the caller set it.
                if (!state.compareAndSet(oldState, newState)) {
                    String errorMsg = decode(0, 15, 5791);
                    LoganLogger.debug(decode(15, 34, 9041), errorMsg);
                }
                return newState;
            } else {
                String errorMsg = decode(34, 46, 2605);
                LoganLogger.debug(decode(46, 65, 4624), errorMsg);
                return oldState;
            }
        } catch (Exception e) {
            String errorMsg = decode(65, 81, 9129) + e;
            LoganLogger.debug(decode(81, 100, 6282), errorMsg);
        }
        return oldState;
    }

    /**
     * Checks the table only, and logs one of three reasons when it refuses: no table, no entry for
     * oldState, or newState missing from that entry.
     */
    private boolean isTransitionAllowed(int oldState, int newState) {
        String errorMsg;

        boolean allowed = false;
        if (null == transitions) {
            errorMsg = decode(100, 134, 3629);
        } else if (!transitions.containsKey(oldState)) {
            errorMsg = decode(153, 189, 7573) + oldState;
        } else if (transitions.get(oldState).contains(newState)) {
            allowed = true;
            errorMsg = null;
        } else {
            errorMsg = decode(189, 222, 3105) + oldState + decode(222, 226, 8258) + newState;
        }

        if (!allowed) {
            LoganLogger.debug(decode(134, 153, 9416), errorMsg);
        }
        return allowed;
    }

    /**
     * Builds a string from STRING_DATA[start, end) by XOR-ing each entry with key.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (STRING_DATA[start + index] ^ key);
        }
        return new String(chars);
    }
}

/**
 * State codes shared by the machine and the requests; releaseState depends on INIT being 0.
 */
interface Constants {
    int INIT = 0;
    int LOADING = 1;
    int STARTED = 2;
    int ASSIGNED = 3;
    int COMPLETED = 4;
    int DESTROYED = 5;
    int TIMEOUT = 6;
}
