/*
 * Serializes a struct of mode byte a and texts b and c under numbers 0 to 2, then the RecordPacket
 * list d and the map e under 3 and 4; writeTo leaves out d and e when they are null.
 */
package com.tencent.bugly.database;

import com.tencent.bugly.a.JceInputStream;
import com.tencent.bugly.a.JceOutputStream;
import com.tencent.bugly.a.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A packed report: its mode, the process and app key, the records and the app values.
 */
public final class v extends JceStruct {
    public byte a;
    public String b = "";
    public String c = "";
    public ArrayList<RecordPacket> d;
    public Map<String, String> e;

    @Override
    public final void writeTo(JceOutputStream out) {
        out.a(this.a, 0);
        out.a(this.b == null ? "" : this.b, 1);
        out.a(this.c == null ? "" : this.c, 2);
        if (this.d != null) {
            out.a(this.d, 3);
        }
        if (this.e != null) {
            out.a(this.e, 4);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void readFrom(JceInputStream in) {
        this.a = (Byte) in.a((byte) 0, 0, true);
        this.b = (String) in.a("", 1, false);
        this.c = (String) in.a("", 2, false);
        List<RecordPacket> sample = new ArrayList<>();
        sample.add(new RecordPacket());
        // The read result is copied into a new ArrayList because d is declared as ArrayList while
        // the cast yields a List; the sample's one RecordPacket gives the element type.
        this.d = new ArrayList<>((List<RecordPacket>) in.a(sample, 3, false));
        Map<String, String> map = new HashMap<>();
        map.put("", "");
        this.e = (Map<String, String>) in.a(map, 4, false);
    }
}
