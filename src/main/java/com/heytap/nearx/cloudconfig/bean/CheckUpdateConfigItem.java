/*
 * A protobuf message that pairs a config code with the version the client holds, together with a
 * hand-written Wire adapter for its two fields. encode, encodedSize and decode agree on tag 1 for
 * the string code and tag 2 for the int32 version. decode builds the object with mask 0, so every
 * decoded field is kept.
 */
package com.heytap.nearx.cloudconfig.bean;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

/**
 * A config the client has, with its version, as asked about in an update check.
 */
public final class CheckUpdateConfigItem {
    /**
     * A length-delimited adapter; Wire writes nothing and counts zero size for a null field, so an
     * item without a version encodes only tag 1.
     */
    public static final ProtoAdapter<CheckUpdateConfigItem> ADAPTER =
            new ProtoAdapter<CheckUpdateConfigItem>(FieldEncoding.LENGTH_DELIMITED, CheckUpdateConfigItem.class) {
                @Override
                public int encodedSize(CheckUpdateConfigItem value) {
                    return ProtoAdapter.STRING.encodedSizeWithTag(1, value.config_code)
                            + ProtoAdapter.INT32.encodedSizeWithTag(2, value.version);
                }

                @Override
                public void encode(ProtoWriter writer, CheckUpdateConfigItem value) throws IOException {
                    ProtoAdapter.STRING.encodeWithTag(writer, 1, value.config_code);
                    ProtoAdapter.INT32.encodeWithTag(writer, 2, value.version);
                }

                @Override
                public CheckUpdateConfigItem decode(ProtoReader reader) throws IOException {
                    String code = null;
                    Integer version = null;
                    long token = reader.beginMessage();
                    // Reads tags until nextTag returns -1 at the end of this message; unknown tags
                    // are skipped so extra fields from a peer do not fail decoding.
                    for (int tag; (tag = reader.nextTag()) != -1; ) {
                        if (tag == 1) {
                            code = ProtoAdapter.STRING.decode(reader);
                        } else if (tag == 2) {
                            version = ProtoAdapter.INT32.decode(reader);
                        } else {
                            reader.skip();
                        }
                    }
                    // The token from beginMessage must be passed back to close this nested
                    // message; the unknown fields it returns are dropped.
                    reader.endMessageAndGetUnknownFields(token);
                    return new CheckUpdateConfigItem(code, version, null, 0, null);
                }

                @Override
                public CheckUpdateConfigItem redact(CheckUpdateConfigItem value) {
                    // Redaction returns the same instance unchanged.
                    return value;
                }
            };

    private final String config_code;
    private final Integer version;

    /**
     * The last three arguments are what a Kotlin default-argument call passes (unknown fields,
     * mask, marker); bit 2 of the mask leaves the version unset.
     */
    public CheckUpdateConfigItem(String config_code, Integer version, Object unknownFields, int mask, Object marker) {
        this.config_code = config_code;
        // The mask bit overrides the argument: mask 2 with version 5 stores null, while mask 0
        // stores 5.
        this.version = (mask & 2) != 0 ? null : version;
    }

    public String getConfig_code() {
        return config_code;
    }

    public Integer getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // Prints the code followed by the version: code Foo with version 3 gives "Foov3", and a
        // null version gives "Foovnull".
        return config_code + "v" + version;
    }
}
