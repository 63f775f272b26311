package com.ixtavio.cmn.func.mixnet;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the mixnet network core: which http dns servers it asks (the primary ones when
 * usePrimaryEnv is set) and the config server of each cloud-config area. All are empty until the
 * app sets them.
 */
public final class MixnetEnv {

    public static boolean usePrimaryEnv = false;

    public static List<String> primaryDnsServers = new ArrayList<>();

    public static List<String> dnsServers = new ArrayList<>();

    /**
     * Indexed by CloudConfigOptions.Area ordinal.
     */
    public static String[] cloudConfigServers = new String[4];

    private MixnetEnv() {
    }
}
