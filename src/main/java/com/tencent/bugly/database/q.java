/*
 * Serializes a 23-field request as a JceStruct: writeTo emits fields a to w under the numbers 0 to
 * 22 in declaration order, and readFrom reads each back under the same number. On write, null
 * texts become empty strings, a null h becomes an empty byte array, and a null k is left out.
 */
package com.tencent.bugly.database;

import com.tencent.bugly.a.JceInputStream;
import com.tencent.bugly.a.JceOutputStream;
import com.tencent.bugly.a.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * An upload request: app, device and network fields, the command code g and the body h.
 */
public final class q extends JceStruct {
    public int a;
    public String b = "";
    public String c = "";
    public String d = "";
    public String e = "";
    public String f = "";
    public int g;
    public byte[] h;
    public String i = "";
    public String j = "";
    public Map<String, String> k;
    public String l = "";
    public long m;
    public String n = "";
    public String o = "";
    public String p = "";
    public long q;
    public String r = "";
    public String s = "";
    public String t = "";
    public String u = "";
    public String v = "";
    public String w = "";

    private static String text(String value) {
        return value == null ? "" : value;
    }

    @Override
    public final void writeTo(JceOutputStream out) {
        out.a(this.a, 0);
        out.a(text(this.b), 1);
        out.a(text(this.c), 2);
        out.a(text(this.d), 3);
        out.a(text(this.e), 4);
        out.a(text(this.f), 5);
        out.a(this.g, 6);
        // h is never written as null; a missing array becomes a zero-length one under number 7.
        out.a(this.h == null ? new byte[0] : this.h, 7);
        out.a(text(this.i), 8);
        out.a(text(this.j), 9);
        // k is the only field skipped when null, which is the same number 10 that readFrom alone
        // reads with false.
        if (this.k != null) {
            out.a(this.k, 10);
        }
        out.a(text(this.l), 11);
        out.a(this.m, 12);
        out.a(text(this.n), 13);
        out.a(text(this.o), 14);
        out.a(text(this.p), 15);
        out.a(this.q, 16);
        out.a(text(this.r), 17);
        out.a(text(this.s), 18);
        out.a(text(this.t), 19);
        out.a(text(this.u), 20);
        out.a(text(this.v), 21);
        out.a(text(this.w), 22);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void readFrom(JceInputStream in) {
        // readFrom passes true for every number except 10, the one field writeTo may leave out.
        this.a = (Integer) in.a(0, 0, true);
        this.b = (String) in.a("", 1, true);
        this.c = (String) in.a("", 2, true);
        this.d = (String) in.a("", 3, true);
        this.e = (String) in.a("", 4, true);
        this.f = (String) in.a("", 5, true);
        this.g = (Integer) in.a(0, 6, true);
        this.h = (byte[]) in.a(new byte[0], 7, true);
        this.i = (String) in.a("", 8, true);
        this.j = (String) in.a("", 9, true);
        // The one-entry sample map gives the reader the String-to-String shape for k.
        Map<String, String> sample = new HashMap<>();
        sample.put("", "");
        this.k = (Map<String, String>) in.a(sample, 10, false);
        this.l = (String) in.a("", 11, true);
        this.m = (Long) in.a(0L, 12, true);
        this.n = (String) in.a("", 13, true);
        this.o = (String) in.a("", 14, true);
        this.p = (String) in.a("", 15, true);
        this.q = (Long) in.a(0L, 16, true);
        this.r = (String) in.a("", 17, true);
        this.s = (String) in.a("", 18, true);
        this.t = (String) in.a("", 19, true);
        this.u = (String) in.a("", 20, true);
        this.v = (String) in.a("", 21, true);
        this.w = (String) in.a("", 22, true);
    }
}
