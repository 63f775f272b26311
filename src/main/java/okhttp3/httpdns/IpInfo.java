/*
 * Holds one resolved address for a host, with carrier, dns type, port, weight, ttl and unit set
 * fixed at construction, plus a failure record that markFailed builds up and markSuccess clears.
 * getInetAddress turns the ip text into an InetAddress.
 */
package okhttp3.httpdns;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * One resolved address of a host, as the http dns cache stores it, with its failure record.
 */
public final class IpInfo {
    private String host = "";
    private String carrier = "";
    private int dnsType;
    private String ip = "";
    private int port;
    private int weight;
    private long ttl;
    private String dnUnitSet = "";
    private int failCount;
    private long failTime;
    private String failMsg = "";

    public IpInfo() {
    }

    public IpInfo(String host, int dnsType, String carrier, String ip, int port, int weight, long ttl, String dnUnitSet) {
        this.host = host;
        this.dnsType = dnsType;
        this.carrier = carrier;
        this.ip = ip;
        this.port = port;
        this.weight = weight;
        this.ttl = ttl;
        this.dnUnitSet = dnUnitSet;
    }

    public String getHost() {
        return host;
    }

    public String getCarrier() {
        return carrier;
    }

    public int getDnsType() {
        return dnsType;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public int getWeight() {
        return weight;
    }

    public long getTtl() {
        return ttl;
    }

    public String getDnUnitSet() {
        return dnUnitSet;
    }

    public int getFailCount() {
        return failCount;
    }

    public long getFailTime() {
        return failTime;
    }

    public String getFailMsg() {
        return failMsg;
    }

    /**
     * The address of a literal ip, without a lookup; null when the text is not an ip.
     */
    public InetAddress getInetAddress() {
        if (ip == null || ip.isEmpty() || !(ip.indexOf(':') >= 0 || Character.digit(ip.charAt(0), 16) >= 0)) {
            return null;
        }
        try {
            return InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    /**
     * Clears the failure record; true when there was one to clear.
     */
    public boolean markSuccess() {
        // changed is taken before the reset, so a second call in a row returns false.
        boolean changed = failCount != 0;
        failCount = 0;
        failTime = 0;
        failMsg = "";
        return changed;
    }

    public void markFailed(int count, long time, String message) {
        // Counts add up: two calls with count 1 leave failCount at 2, while time and message are
        // those of the last call; a null message is stored as an empty string.
        failCount += count;
        failTime = time;
        failMsg = message == null ? "" : message;
    }

    @Override
    public String toString() {
        return host + "/" + ip + ":" + port + " w" + weight + " f" + failCount;
    }
}
