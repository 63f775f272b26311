/*
 * Encodes a server reply as tagged fields 0 to 5. The ints a and b are always written at tags 0
 * and 1, while the byte array and the three strings at tags 2 to 5 are written only when non-null.
 * readFrom requires tags 0 and 1 and falls back to an empty value for the others.
 */
package com.tencent.bugly.a;

/**
 * The server's reply: result code, command, payload, and the ids it hands back.
 */
public final class ResponsePacket extends JceStruct {
    public int a;
    public int b;
    public byte[] c;
    public String d;
    public String e;
    public String f;

    @Override
    public final void writeTo(JceOutputStream out) {
        out.a(this.a, 0);
        out.a(this.b, 1);
        if (this.c != null) {
            out.a(this.c, 2);
        }
        if (this.d != null) {
            out.a(this.d, 3);
        }
        if (this.e != null) {
            out.a(this.e, 4);
        }
        if (this.f != null) {
            out.a(this.f, 5);
        }
    }

    @Override
    public final void readFrom(JceInputStream in) {
        // The default passed to in.a sets the expected type; each cast assumes the returned object
        // has that type.
        this.a = (Integer) in.a(0, 0, true);
        this.b = (Integer) in.a(0, 1, true);
        this.c = (byte[]) in.a(new byte[0], 2, false);
        this.d = (String) in.a("", 3, false);
        this.e = (String) in.a("", 4, false);
        this.f = (String) in.a("", 5, false);
    }
}
