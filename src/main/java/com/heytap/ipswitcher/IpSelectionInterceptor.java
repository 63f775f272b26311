/*
 * Reorders the addresses a host lookup returns before they go back through the lookup interceptor
 * chain. intercept lets the rest of the chain build a result first. It then asks IpSwitcherImpl
 * for a host-level address, which selects a sort strategy. The address list is shuffled at random,
 * weighted by each entry's score, and the strategy then sorts it. A score is the entry's own
 * weight plus the priority IpSwitcherImpl reports for its ip, clamped at zero. The rebuilt result
 * carries delay 100, or the fallback 120 when the resolved host is empty or no addresses remain,
 * and those fallback cases are also sent as stats events.
 */
package com.heytap.ipswitcher;

import kotlin.collections.CollectionsKt;

import com.heytap.cache.Logger;
import com.heytap.cache.interceptor.Observer;
import com.heytap.cache.model.LookupRequest;
import com.heytap.cache.model.LookupResult;
import com.heytap.ipswitcher.sort.IpSortStrategy;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import kotlin.TuplesKt;
import okhttp3.httpdns.IpInfo;

/**
 * Installed by IpSwitcherImpl.registerInterceptors, which passes itself in as the resolver.
 */
public final class IpSelectionInterceptor implements Observer {

    private static short[] ENCODED_STRINGS = {3158, 3151, 3180, 3144, 3158, 3147, 3164, 3159, 3162, 3149, 3196, 3162,
            3153, 3147, 3162, 3149, 3994, 4029, 4027, 4008, 4029, 4012, 4014, 4016, 3968, 4007, 4029, 4012, 4027, 4010,
            4012, 4025, 4029, 4006, 4027, 7625, 7632, 7660, 7625, 7635, 7636, 1155, 1160, 1153, 1161, 1166, 9077, 9074,
            9076, 9063, 9074, 9059, 9057, 9087, 9049, 9075, 9064, 9069, 9064, 9065, 9073, 9064, 549, 546, 574, 569,
            4354, 4357, 4355, 4368, 4357, 4372, 4374, 4360, 2285, 2289, 2300, 2233, 2282, 2285, 2283, 2296, 2285, 2300,
            2302, 2272, 2233, 2294, 2303, 2233, 2289, 2294, 2282, 2285, 2233, 1137, 1080, 1058, 1137, 5417, 5494, 5489,
            5495, 5476, 5489, 5472, 5474, 5500, 5413, 5480, 5484, 5494, 5494, 5413, 5480, 5476, 5489, 5478, 5485, 7128,
            6518, 6509, 6498, 6517, 6498, 6506, 6511, 6498, 6497, 6511, 6502, 6435, 6507, 6508, 6512, 6519, 6457, 7335,
            7339, 7400, 7402, 7397, 7397, 7396, 7423, 7339, 7404, 7406, 7423, 7339, 7402, 7397, 7410, 7339, 7394, 7419,
            7339, 7402, 7407, 7407, 7417, 7406, 7416, 7416, 9001, 9006, 9005, 8996, 9017, 9006, 9067, 9017, 9002, 8997,
            9007, 8996, 8998, 9067, 9020, 9006, 8994, 9004, 8995, 9023, 9073, 9067, 1002, 1005, 1023, 1006, 1017, 939,
            1017, 1002, 997, 1007, 996, 998, 939, 1020, 1006, 994, 1004, 995, 1023, 945, 939, 2163, 2152, 2151, 2160,
            2151, 2159, 2154, 2151, 2148, 2154, 2147, 2086, 2158, 2153, 2165, 2162, 2108, 8745, 8741, 8806, 8804, 8811,
            8811, 8810, 8817, 8741, 8802, 8800, 8817, 8741, 8804, 8811, 8828, 8741, 8812, 8821, 8741, 8804, 8801, 8801,
            8823, 8800, 8822, 8822, 6249, 6254, 6248, 6267, 6254, 6271, 6269, 6243, 6213, 6263, 6259, 6249, 6249, 6271,
            6270, 2883, 2884, 2904, 2911, 9357, 9354, 9356, 9375, 9354, 9371, 9369, 9351};

    /**
     * Delay used on every fallback path. It is set to 120 in the constructor, and the debug
     * message compares against it to tell fallback from the normal case.
     */
    private final int fallbackCount;

    /**
     * The owning IpSwitcherImpl supplies the per-host address, the per-ip priority and the
     * optional stats reporter.
     */
    private final IpSwitcherImpl resolver;

    /**
     * May be null, so every debug call is guarded on it.
     */
    private final Logger logger;

    private final String tag;

    /**
     * Example: an entry weight of 5 with a priority of -8 gives max(0, -3) = 0, so shuffleByWeight
     * can never draw that entry. Weight 5 with priority 3 gives 8.
     */
    private int getIpScore(IpInfo ipInfo) {
        int weight = this.resolver.getHostPriority(ipInfo.getIp());
        return java.lang.Math.max(0, ipInfo.getWeight() + weight);
    }

    @Override
    public LookupResult intercept(Chain chain) throws java.net.UnknownHostException {
        LookupRequest request = chain.request();
        // The chain runs before anything here, so all sorting works on the addresses the later
        // interceptors produced.
        LookupResult response = chain.proceed(request);
        String host = this.resolver.resolveHost(request.getTarget().getHost());
        int delay;
        // A non-empty host is the normal case. An empty one switches to the fallback delay and is
        // reported when a stats reporter exists, which happens only after init.
        if (!(host.length() == 0)) {
            delay = 100;
        } else {
            delay = fallbackCount;
            StatReporter stat = resolver.getStatHelper();
            if (stat != null) {
                stat.logEvent(decode(46, 62, 8966),
                        TuplesKt.to(decode(62, 66, 589), request.getTarget().getHost()),
                        TuplesKt.to(decode(66, 74, 4465), host));
            }
        }
        // The strategy is chosen from the resolved host string alone, including when it is empty.
        IpSortStrategy sorter = IpSortStrategy.Factory.create(host);
        if (logger != null) {
            Logger.debug(logger, tag,
                    decode(74, 95, 2201) + request.getTarget().getHost() + decode(95, 99, 1105) + host + ' ' +
                            (delay == fallbackCount ? decode(99, 119, 5381) : decode(119, 120, 7160)),
                    null, null, 12);
        }

        List<IpInfo> sortedIpInfos = response.getIpList();
        if (sortedIpInfos != null && !sortedIpInfos.isEmpty()) {
            if (logger != null) {
                Logger.debug(logger, tag, decode(164, 186, 9035) + sortedIpInfos, null, null, 12);
            }
            // When the list has two or more entries, the entries are reordered in place, so the
            // sorter below receives the weighted random order.
            sortByWeight(sortedIpInfos);
            if (logger != null) {
                Logger.debug(logger, tag, decode(186, 207, 907) + sortedIpInfos, null, null, 12);
            }
        } else {
            delay = fallbackCount;
            if (logger != null) {
                Logger.debug(logger, tag,
                        decode(120, 137, 6403) + request.getTarget().getHost() + decode(137, 164, 7307),
                        null, null, 12);
            }
        }

        // The strategy's output is copied into a new mutable list. An empty result here forces the
        // fallback delay, even if the lookup itself returned addresses.
        List<IpInfo> sortedIp = CollectionsKt.toMutableList(sorter.sort(sortedIpInfos));
        if (sortedIp.isEmpty()) {
            delay = fallbackCount;
            if (logger != null) {
                Logger.debug(logger, tag,
                        decode(207, 224, 2054) + request.getTarget().getHost() + decode(224, 251, 8709),
                        null, null, 12);
            }
            IpSwitcherImpl resolver = this.resolver;
            StatReporter stat = resolver.getStatHelper();
            if (stat != null) {
                stat.logEvent(decode(251, 266, 6170),
                        TuplesKt.to(decode(266, 270, 2859), request.getTarget().getHost()),
                        TuplesKt.to(decode(270, 278, 9470), host));
            }
        }
        // delay holds whichever value the last branch above assigned, so a late fallback overrides
        // the earlier 100.
        return response.newBuilder().delay(delay).sortStrategy(sorter).ipList(sortedIp).build();
    }

    // Repeatedly picks an ip at random, weighted by score, and moves it to the next front position.
    private List<IpInfo> shuffleByWeight(List<IpInfo> ips, int index, int totalScore) {
        // The label lets the inner scan restart the outer draw as soon as one entry has been
        // placed.
        pick:
        while (index < ips.size()) {
            // i falls in 1..totalScore. max(1, ...) keeps nextInt's bound positive once the
            // remaining score reaches 0, because nextInt throws for a bound of 0.
            int i = 1 + new Random().nextInt(Math.max(1, totalScore));

            int cumulative = 0;
            for (int count = index; count < ips.size(); count++) {
                IpInfo currentInfo = ips.get(count);
                cumulative += getIpScore(currentInfo);
                // Example: scores A=3, B=1, C=0 give a total of 4. A draw of 1 to 3 picks A and a
                // draw of 4 picks B. C is never picked, because adding 0 cannot reach i.
                if (cumulative >= i) {
                    ips.remove(count);
                    ips.add(index, currentInfo);

                    index++;
                    // Removing the picked score keeps the next draw's range equal to the sum over
                    // the entries not yet placed.
                    totalScore -= getIpScore(currentInfo);
                    continue pick;
                }
            }
            // Reached when no remaining entry reaches i, for instance once every remaining score
            // is 0. Those entries stay at the tail in their current order.
            return ips;
        }
        return ips;
    }

    /**
     * An empty list yields a new list and a single entry returns the same list, so neither case
     * draws a random number.
     */
    private List<IpInfo> sortByWeight(List<IpInfo> ipInfos) {
        if (ipInfos.isEmpty()) {
            return new ArrayList<>();
        }
        if (ipInfos.size() == 1) {
            return ipInfos;
        }
        int sumWeight = 0;
        for (IpInfo ipInfo : ipInfos) {
            sumWeight += getIpScore(ipInfo);
        }
        return shuffleByWeight(ipInfos, 0, sumWeight);
    }

    public IpSelectionInterceptor(IpSwitcherImpl resolver, Logger logger) {
        this.resolver = resolver;
        this.logger = logger;
        this.tag = decode(16, 35, 4041);
        this.fallbackCount = 120;
    }

    // Strings are stored XOR-encoded.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED_STRINGS[start + i] ^ key);
        }
        return new String(chars);
    }

}
