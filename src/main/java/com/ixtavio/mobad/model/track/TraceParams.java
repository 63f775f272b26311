/*
 * Collects trace pairs for ad materials and returns them as one URL-encoded string for reporting.
 * Each withTypeN call appends the material's bizTraceId paired with the number N. withBizTraceId
 * pairs the same key with a fixed one-character value. A null material leaves the pairs unchanged,
 * and every public builder returns this, so calls can be chained.
 */
package com.ixtavio.mobad.model.track;

import android.text.TextUtils;

import com.ixtavio.mobad.biz.proto.MaterialInfo;

import java.net.URLEncoder;

public class TraceParams {
    private static short[] encoded = new short[]{2831};
    private QueryBuilder params = new QueryBuilder();

    public final TraceParams withType3(MaterialInfo material) {
        return addTrace(3, material);
    }

    public final TraceParams withType9(MaterialInfo material) {
        return addTrace(9, material);
    }

    public final TraceParams withType4(MaterialInfo material) {
        return addTrace(4, material);
    }

    /**
     * An empty result is returned as is. Otherwise the single-argument URLEncoder.encode is used,
     * which applies the platform default charset, and any failure gives an empty string.
     */
    protected final String encodeParams() {
        String build = this.params.build();
        if (TextUtils.isEmpty(build)) {
            return build;
        }
        try {
            return URLEncoder.encode(build);
        } catch (Exception unused) {
            return "";
        }
    }

    public final TraceParams withBizTraceId(MaterialInfo material) {
        if (material == null) {
            return this;
        }
        this.params.addPair(material.bizTraceId, decode(0, 1, 2879));
        return this;
    }

    /**
     * For example, a material with bizTraceId "x" and type 7 appends the pair x and "7", so
     * repeated calls add pairs in the order made.
     */
    private TraceParams addTrace(int type, MaterialInfo material) {
        if (material == null) {
            return this;
        }
        this.params.addPair(material.bizTraceId, String.valueOf(type));
        return this;
    }

    public final TraceParams withType7(MaterialInfo material) {
        return addTrace(7, material);
    }

    public final TraceParams withType10(MaterialInfo material) {
        return addTrace(10, material);
    }

    public final TraceParams withType6(MaterialInfo material) {
        return addTrace(6, material);
    }

    private static String decode(int start, int end, int key) {
        char[] chars = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}
