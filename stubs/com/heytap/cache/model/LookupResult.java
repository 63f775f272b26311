// Stand-in for the network core's host lookup result: the addresses and how to use them.
package com.heytap.cache.model;

import com.heytap.ipswitcher.sort.IpSortStrategy;

import java.util.ArrayList;
import java.util.List;

import okhttp3.httpdns.IpInfo;

public final class LookupResult {
    private final List<IpInfo> ipList;
    private final int delay;
    private final IpSortStrategy sortStrategy;

    public LookupResult(List<IpInfo> ipList) {
        this(ipList, 0, null);
    }

    private LookupResult(List<IpInfo> ipList, int delay, IpSortStrategy sortStrategy) {
        this.ipList = ipList;
        this.delay = delay;
        this.sortStrategy = sortStrategy;
    }

    public List<IpInfo> getIpList() {
        return ipList;
    }

    public int getDelay() {
        return delay;
    }

    public IpSortStrategy getSortStrategy() {
        return sortStrategy;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder {
        private List<IpInfo> ipList;
        private int delay;
        private IpSortStrategy sortStrategy;

        Builder(LookupResult result) {
            this.ipList = result.ipList;
            this.delay = result.delay;
            this.sortStrategy = result.sortStrategy;
        }

        public Builder delay(int delay) {
            this.delay = delay;
            return this;
        }

        public Builder sortStrategy(IpSortStrategy sortStrategy) {
            this.sortStrategy = sortStrategy;
            return this;
        }

        public Builder ipList(List<IpInfo> ipList) {
            this.ipList = new ArrayList<>(ipList);
            return this;
        }

        public LookupResult build() {
            return new LookupResult(ipList, delay, sortStrategy);
        }
    }
}
