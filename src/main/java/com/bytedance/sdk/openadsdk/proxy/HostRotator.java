/*
 * Hands out a fixed list of hosts in turn for connection attempts, cycling through it for a set
 * number of rounds. Hosts reported failed or slow through HostEntry go into two static sets shared
 * by every rotator. Each rotator built from a list later puts slow hosts after the rest and failed
 * hosts last. Callers check hasNext before next, and next stamps each returned entry with a
 * running attempt number in slot.
 */
package com.bytedance.sdk.openadsdk.proxy;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public class HostRotator {

    private final ArrayList<HostEntry> hosts;
    private final int size;
    private final int maxRounds;
    /**
     * Private and only added to within this class, so a mark stays for the life of the process and
     * shapes the order of every later rotator.
     */
    private static final Set<String> failedHosts = Collections.synchronizedSet(new HashSet<>());
    private static final Set<String> slowHosts = Collections.synchronizedSet(new HashSet<>());

    HostRotator(@NonNull List<String> hosts) {
        if (hosts.isEmpty()) {
            throw new IllegalArgumentException(decode(0, 19, 824));
        }
        this.size = hosts.size();
        this.hosts = new ArrayList<>(size);
        ArrayList<HostEntry> failed = null;
        ArrayList<HostEntry> slow = null;
        HostEntry entry = null;

        // Previously slow hosts go after the others, failed ones last
        for (String host : hosts) {
            entry = new HostEntry(host);
            if (failedHosts.contains(host)) {
                if (failed == null) {
                    failed = new ArrayList<>();
                }
                failed.add(entry);
            } else if (slowHosts.contains(host)) {
                if (slow == null) {
                    slow = new ArrayList<>();
                }
                slow.add(entry);
            } else {
                this.hosts.add(entry);
            }
        }

        if (slow != null) {
            this.hosts.addAll(slow);
        }
        if (failed != null) {
            this.hosts.addAll(failed);
        }
        Integer retries = ProxyManager.sessionId;
        // A positive ProxyManager.sessionId sets the round count. Otherwise a list of two or more
        // hosts gets one pass and a single host gets two, so one host yields two attempts and
        // three hosts yield three.
        maxRounds = (retries != null && retries > 0) ? retries : size >= 2 ? 1 : 2;
    }

    HostRotator(@NonNull String host) {
        this.hosts = new ArrayList<>(1);
        hosts.add(new HostEntry(host));
        size = 1;
        // One host for one round, so hasNext is false after the first next call.
        maxRounds = 1;
    }

    HostEntry next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }

        // This is the position returned now. Once the last host is reached, index moves to -1 and
        // round advances, so round*size+index still equals the attempt count: with three hosts the
        // slots come out 0, 1, 2, then 3 on the next round.
        int current = index + 1;
        if (current >= size - 1) {
            index = -1;
            round++;
        } else {
            index = current;
        }

        HostEntry entry = hosts.get(current);
        entry.slot = round * size + index;
        return entry;
    }

    private int index = -1;
    private int round;

    boolean hasNext() {
        return round < maxRounds;
    }

    private static short[] chars = {845, 842, 852, 843, 792, 859, 857, 854, 799, 844, 792, 858, 861, 792, 861, 853, 840, 844, 833};

    private static String decode(int start, int end, int hash) {
        char[] value = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            value[i] = (char) (chars[start + i] ^ hash);
        }
        return new String(value);
    }

    public class HostEntry {

        int slot;
        final String host;

        HostEntry(String host) {
            this.host = host;
        }

        void markFailed() {
            failedHosts.add(host);
        }

        void markSlow() {
            slowHosts.add(host);
        }

        @Override
        public String toString() {
            return host;
        }
    }
}
