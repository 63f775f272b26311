/*
 * Holds a sampling flag, a fixed timestamp and a tag, with value-based equals and hashCode and a
 * toString built from decoded label fragments. The timestamp is final, but sampled and tag have
 * setters, so a marker stored as a hash key changes its hash if either setter is called. Tag is
 * null-checked both at construction and in setTag.
 */
package com.heytap.trace;

import kotlin.jvm.internal.Intrinsics;


public final class TraceMarker {

    private static short[] encoded = {7299, 7301, 7318, 7316, 7314, 7348, 7320, 7321, 7313, 7326, 7312, 7348, 7320,
            7315, 7314, 4617, 4678, 4688, 4673, 4632, 4618, 4619, 16393, 16440, 16440, 16412, 16442, 16425, 16427,
            16429, 16395, 16423, 16422, 16430, 16417, 16431, 16480, 16429, 16422, 16425, 16426, 16420, 16429, 16412,
            16442, 16425, 16427, 16429, 16501, 21475, 21487, 21435, 21437, 21422, 21420, 21418, 21388, 21408, 21409,
            21417, 21414, 21416, 21382, 21419, 21490, 16867, 16879, 16827, 16829, 16814, 16812, 16810, 16780, 16800,
            16801, 16809, 16806, 16808, 16780, 16800, 16811, 16810, 16882, 20315};

    private boolean sampled;
    private final long timestamp;
    private String tag;

    /**
     * Defaults the tag to an empty string; outside code reaches it only through the byte
     * constructor, whose byte is ignored.
     */
    private TraceMarker(boolean sampled, long timestamp) {
        this(sampled, timestamp, "");
    }

    public TraceMarker(boolean sampled, long timestamp, String tag) {
        // Together with the check in setTag, this keeps tag non-null on every path shown.
        Intrinsics.checkParameterIsNotNull(tag, decrypt(0, 15, 7415));
        this.sampled = sampled;
        this.timestamp = timestamp;
        this.tag = tag;
    }

    public TraceMarker(boolean sampled, long timestamp, byte unused) {
        this(sampled, timestamp);
    }

    public final void setSampled(boolean sampled) {
        this.sampled = sampled;
    }

    public final boolean getSampled() {
        return sampled;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final String getTag() {
        return tag;
    }

    public final void setTag(String tag) {
        Intrinsics.checkParameterIsNotNull(tag, decrypt(15, 22, 4661));
        this.tag = tag;
    }

    @Override
    public final boolean equals(Object other) {
        // Identity returns true at once; otherwise all three fields must match, with tag compared
        // by areEqual, which accepts nulls.
        if (this != other) {
            if (other instanceof TraceMarker) {
                TraceMarker marker = (TraceMarker) other;
                if (this.sampled == marker.sampled && this.timestamp == marker.timestamp && Intrinsics.areEqual(this.tag, marker.tag)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int sampledHash = this.sampled ? 1 : 0;
        // The conditional yields 1 for a sampled marker and 0 otherwise, so this term is 31 or 0.
        int result = 31 * (sampledHash != 0 ? 1 : sampledHash);
        long time = this.timestamp;
        String currentTag = this.tag;
        // The timestamp is folded by XOR-ing its high and low 32 bits; e.g. sampled true,
        // timestamp 5 and tag "" give (31 + 5) * 31 + 0 = 1116.
        return (result + (int) (time ^ time >>> 32)) * 31 + (currentTag != null ? currentTag.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Decoded labels alternate with the three fields, and the final one-character slice closes
        // the text.
        return new StringBuilder(decrypt(22, 49, 16456)).append(this.sampled).append(decrypt(49, 65, 21455))
                .append(this.timestamp).append(decrypt(65, 83, 16847)).append(this.tag)
                .append(decrypt(83, 84, 20338)).toString();
    }

    // each character of the slice is XOR-ed with the key
    private static String decrypt(int start, int end, int key) {
        // Same slice-and-XOR routine as in the other trace classes, applied to this class's own
        // table.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
