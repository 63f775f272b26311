package com.tencent.bugly.database;

import com.tencent.bugly.a.JceInputStream;
import com.tencent.bugly.a.JceOutputStream;
import com.tencent.bugly.a.JceUtil;

/**
 * The packet around a ReportPacker's named values: version, request id, servant and function
 * names, and the values themselves.
 */
public final class UniPacket extends ReportPacker {
    private short version = 2;
    private int requestId;
    private String servantName = "";
    private String funcName = "";

    /** Switches to the current packet version. */
    public final void useVersion3() {
        this.version = 3;
    }

    public final void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public final void setServantName(String servantName) {
        this.servantName = servantName;
    }

    public final void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    @Override
    public final byte[] encode() {
        JceOutputStream out = new JceOutputStream(0);
        out.a(this.packetName);
        out.a(this.version, 1);
        out.a(this.requestId, 3);
        out.a(this.servantName, 5);
        out.a(this.funcName, 6);
        out.a(super.encode(), 7);
        return JceUtil.a(out.a());
    }

    @Override
    public final void decode(byte[] buffer) {
        JceInputStream in = new JceInputStream(buffer);
        in.a(this.packetName);
        this.version = (Short) in.a((short) 0, 1, true);
        this.requestId = (Integer) in.a(0, 3, true);
        this.servantName = (String) in.a("", 5, true);
        this.funcName = (String) in.a("", 6, true);
        super.decode((byte[]) in.a(new byte[0], 7, true));
    }

    /** The value stored under key, read as the type of proto; null when the key is absent. */
    @SuppressWarnings("unchecked")
    public final <T> T get(String key, T proto) {
        java.util.HashMap<String, byte[]> entry = this.cache.get(key);
        if (entry == null || entry.isEmpty()) {
            return null;
        }
        JceInputStream in = new JceInputStream(entry.values().iterator().next());
        in.a(this.packetName);
        return (T) in.a(proto, 0, true);
    }
}
