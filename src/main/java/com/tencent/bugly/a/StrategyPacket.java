package com.tencent.bugly.a;

/**
 * The upload strategy a reply can carry: records on or off, upload and backup address, and the
 * strategy's time stamp.
 */
public final class StrategyPacket extends JceStruct {
    public boolean a = true;
    public String b;
    public String c;
    public long d;

    @Override
    public final void writeTo(JceOutputStream out) {
        out.a(this.a, 0);
        if (this.b != null) {
            out.a(this.b, 1);
        }
        if (this.c != null) {
            out.a(this.c, 2);
        }
        out.a(this.d, 3);
    }

    @Override
    public final void readFrom(JceInputStream in) {
        this.a = (Boolean) in.a(true, 0, false);
        this.b = (String) in.a("", 1, false);
        this.c = (String) in.a("", 2, false);
        this.d = (Long) in.a(0L, 3, false);
    }
}
