/*
 * Serializes one record as a JceStruct: writeTo emits fields a to h under the numbers 0 to 7, and
 * readFrom reads them back under the same numbers, so a number changed on one side must change on
 * the other.
 */
package com.tencent.bugly.database;

import com.tencent.bugly.a.JceInputStream;
import com.tencent.bugly.a.JceOutputStream;
import com.tencent.bugly.a.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * One packed record: time, type, three texts, extra values, app version and a flag.
 */
public final class RecordPacket extends JceStruct {
    public long a;
    public byte b;
    public String c = "";
    public String d = "";
    public String e = "";
    public Map<String, String> f;
    public String g = "";
    public boolean h;

    /**
     * Null texts go out as empty strings, so writeTo never passes null for c, d, e or g.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    @Override
    public final void writeTo(JceOutputStream out) {
        out.a(this.a, 0);
        out.a(this.b, 1);
        out.a(text(this.c), 2);
        out.a(text(this.d), 3);
        out.a(text(this.e), 4);
        // f is the only field left out when null; nothing is written under number 5 then.
        if (this.f != null) {
            out.a(this.f, 5);
        }
        out.a(text(this.g), 6);
        out.a(this.h, 7);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void readFrom(JceInputStream in) {
        // readFrom passes true only for numbers 0 and 1, and false for 2 to 7.
        this.a = (Long) in.a(0L, 0, true);
        this.b = (Byte) in.a((byte) 0, 1, true);
        this.c = (String) in.a("", 2, false);
        this.d = (String) in.a("", 3, false);
        this.e = (String) in.a("", 4, false);
        // The one-entry sample map gives the reader the String-to-String shape for f.
        Map<String, String> sample = new HashMap<>();
        sample.put("", "");
        this.f = (Map<String, String>) in.a(sample, 5, false);
        this.g = (String) in.a("", 6, false);
        this.h = (Boolean) in.a(false, 7, false);
    }
}
