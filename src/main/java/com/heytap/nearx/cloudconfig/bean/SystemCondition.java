/*
 * Value object for the app and device facts sent with an update check, with a Wire ProtoAdapter
 * that maps its eleven fields to protobuf tags 1 to 11. Tags 2, 7, 10 and 11 hold INT32 values and
 * all others hold strings. encodedSize, encode and decode must keep that mapping in step.
 */
package com.heytap.nearx.cloudconfig.bean;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

/**
 * The device and app facts an update check is answered for.
 */
public final class SystemCondition {
    public static final Object Companion = new Object();

    public static final ProtoAdapter<SystemCondition> ADAPTER =
            new ProtoAdapter<SystemCondition>(FieldEncoding.LENGTH_DELIMITED, SystemCondition.class) {
                @Override
                public int encodedSize(SystemCondition v) {
                    // Sums each field's tagged size in the same tag order as encode; a null field
                    // counts as zero bytes, which matches encode writing nothing for it.
                    return ProtoAdapter.STRING.encodedSizeWithTag(1, v.package_name)
                            + ProtoAdapter.INT32.encodedSizeWithTag(2, v.version_code)
                            + ProtoAdapter.STRING.encodedSizeWithTag(3, v.build_number)
                            + ProtoAdapter.STRING.encodedSizeWithTag(4, v.channel_id)
                            + ProtoAdapter.STRING.encodedSizeWithTag(5, v.model)
                            + ProtoAdapter.STRING.encodedSizeWithTag(6, v.rom_version)
                            + ProtoAdapter.INT32.encodedSizeWithTag(7, v.platform_version)
                            + ProtoAdapter.STRING.encodedSizeWithTag(8, v.os_version)
                            + ProtoAdapter.STRING.encodedSizeWithTag(9, v.region_code)
                            + ProtoAdapter.INT32.encodedSizeWithTag(10, v.android_version)
                            + ProtoAdapter.INT32.encodedSizeWithTag(11, v.network_type);
                }

                @Override
                public void encode(ProtoWriter w, SystemCondition v) throws IOException {
                    // Wire writes nothing for a null value, so only set fields reach the output,
                    // and a decoder sees the rest as absent.
                    ProtoAdapter.STRING.encodeWithTag(w, 1, v.package_name);
                    ProtoAdapter.INT32.encodeWithTag(w, 2, v.version_code);
                    ProtoAdapter.STRING.encodeWithTag(w, 3, v.build_number);
                    ProtoAdapter.STRING.encodeWithTag(w, 4, v.channel_id);
                    ProtoAdapter.STRING.encodeWithTag(w, 5, v.model);
                    ProtoAdapter.STRING.encodeWithTag(w, 6, v.rom_version);
                    ProtoAdapter.INT32.encodeWithTag(w, 7, v.platform_version);
                    ProtoAdapter.STRING.encodeWithTag(w, 8, v.os_version);
                    ProtoAdapter.STRING.encodeWithTag(w, 9, v.region_code);
                    ProtoAdapter.INT32.encodeWithTag(w, 10, v.android_version);
                    ProtoAdapter.INT32.encodeWithTag(w, 11, v.network_type);
                }

                @Override
                public SystemCondition decode(ProtoReader r) throws IOException {
                    // Indexed directly by tag number, so slot 0 is never used and twelve slots
                    // cover tags 1 to 11.
                    Object[] f = new Object[12];
                    long token = r.beginMessage();
                    for (int tag; (tag = r.nextTag()) != -1; ) {
                        // These four tags are the Integer fields; the split here must match the
                        // casts in the constructor call below, or decoding misreads the bytes.
                        if (tag == 2 || tag == 7 || tag == 10 || tag == 11) {
                            f[tag] = ProtoAdapter.INT32.decode(r);
                        } else if (tag >= 1 && tag <= 11) {
                            f[tag] = ProtoAdapter.STRING.decode(r);
                        } else {
                            // Tags outside 1 to 11 are skipped, so a message with extra fields
                            // still decodes.
                            r.skip();
                        }
                    }
                    // Closes the message; the unknown fields it returns are dropped.
                    r.endMessageAndGetUnknownFields(token);
                    // An absent tag leaves its slot null, so any decoded field, including the
                    // Integer ones, can be null; when a tag repeats, its last value wins.
                    return new SystemCondition((String) f[1], (Integer) f[2], (String) f[3], (String) f[4],
                            (String) f[5], (String) f[6], (Integer) f[7], (String) f[8], (String) f[9],
                            (Integer) f[10], (Integer) f[11], null, 0, null);
                }

                @Override
                public SystemCondition redact(SystemCondition value) {
                    // Returns the same instance; no field is redacted.
                    return value;
                }
            };

    private final String package_name;
    private final Integer version_code;
    private final String build_number;
    private final String channel_id;
    private final String model;
    private final String rom_version;
    private final Integer platform_version;
    private final String os_version;
    private final String region_code;
    private final Integer android_version;
    private final Integer network_type;

    /**
     * The last three arguments are what a Kotlin default-argument call passes.
     */
    public SystemCondition(String package_name, Integer version_code, String build_number, String channel_id,
            String model, String rom_version, Integer platform_version, String os_version, String region_code,
            Integer android_version, Integer network_type, Object unknownFields, int mask, Object marker) {
        this.package_name = package_name;
        this.version_code = version_code;
        this.build_number = build_number;
        this.channel_id = channel_id;
        this.model = model;
        this.rom_version = rom_version;
        this.platform_version = platform_version;
        this.os_version = os_version;
        this.region_code = region_code;
        this.android_version = android_version;
        this.network_type = network_type;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getRegion_code() {
        return region_code;
    }

    @Override
    public String toString() {
        // Joins package, version code and region with slashes; package a.b, version 120 and region
        // CN give a.b/120/CN, and a null field prints as null.
        return package_name + "/" + version_code + "/" + region_code;
    }
}
