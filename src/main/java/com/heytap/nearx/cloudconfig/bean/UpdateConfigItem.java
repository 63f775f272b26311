/*
 * Value object for the server's answer about one config, with a Wire ProtoAdapter that maps
 * config_code, type, version, url and md5 to tags 1 to 5. Type and version are INT32 and the other
 * three are strings; encodedSize, encode and decode must agree on that mapping. All five fields
 * are reference types, so any of them can be null after decoding.
 */
package com.heytap.nearx.cloudconfig.bean;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

/**
 * The server's answer for one config: its type, newest version and where to download it.
 */
public final class UpdateConfigItem {
    public static final ProtoAdapter<UpdateConfigItem> ADAPTER =
            new ProtoAdapter<UpdateConfigItem>(FieldEncoding.LENGTH_DELIMITED, UpdateConfigItem.class) {
                @Override
                public int encodedSize(UpdateConfigItem value) {
                    // Sums the tagged sizes of the same five fields that encode writes; null
                    // fields add nothing.
                    return ProtoAdapter.STRING.encodedSizeWithTag(1, value.config_code)
                            + ProtoAdapter.INT32.encodedSizeWithTag(2, value.type)
                            + ProtoAdapter.INT32.encodedSizeWithTag(3, value.version)
                            + ProtoAdapter.STRING.encodedSizeWithTag(4, value.url)
                            + ProtoAdapter.STRING.encodedSizeWithTag(5, value.md5);
                }

                @Override
                public void encode(ProtoWriter writer, UpdateConfigItem value) throws IOException {
                    // Wire omits null fields, and decode reads their absence back as null.
                    ProtoAdapter.STRING.encodeWithTag(writer, 1, value.config_code);
                    ProtoAdapter.INT32.encodeWithTag(writer, 2, value.type);
                    ProtoAdapter.INT32.encodeWithTag(writer, 3, value.version);
                    ProtoAdapter.STRING.encodeWithTag(writer, 4, value.url);
                    ProtoAdapter.STRING.encodeWithTag(writer, 5, value.md5);
                }

                @Override
                public UpdateConfigItem decode(ProtoReader reader) throws IOException {
                    // These start as null, so a field missing from the message stays null in the
                    // result rather than taking a default.
                    String code = null;
                    Integer type = null;
                    Integer version = null;
                    String url = null;
                    String md5 = null;
                    long token = reader.beginMessage();
                    // Fields may come in any order; a tag seen twice keeps its last value.
                    for (int tag; (tag = reader.nextTag()) != -1; ) {
                        switch (tag) {
                            case 1:
                                code = ProtoAdapter.STRING.decode(reader);
                                break;
                            case 2:
                                type = ProtoAdapter.INT32.decode(reader);
                                break;
                            case 3:
                                version = ProtoAdapter.INT32.decode(reader);
                                break;
                            case 4:
                                url = ProtoAdapter.STRING.decode(reader);
                                break;
                            case 5:
                                md5 = ProtoAdapter.STRING.decode(reader);
                                break;
                            default:
                                // Unknown tags are skipped, so a message with extra fields still
                                // decodes.
                                reader.skip();
                        }
                    }
                    // Ends the message; the unknown fields it returns are not kept.
                    reader.endMessageAndGetUnknownFields(token);
                    return new UpdateConfigItem(code, type, version, url, md5);
                }

                @Override
                public UpdateConfigItem redact(UpdateConfigItem value) {
                    // Returns the value itself; nothing is redacted.
                    return value;
                }
            };

    private final String config_code;
    private final Integer type;
    private final Integer version;
    private final String url;
    private final String md5;

    public UpdateConfigItem(String config_code, Integer type, Integer version, String url, String md5) {
        this.config_code = config_code;
        this.type = type;
        this.version = version;
        this.url = url;
        this.md5 = md5;
    }

    public String getConfig_code() {
        return config_code;
    }

    public Integer getType() {
        return type;
    }

    public Integer getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    @Override
    public String toString() {
        // Uses the same layout as ConfigEntry.toString; code c1, type 2 and version 7 give c1#2v7,
        // and null parts print as null.
        return config_code + "#" + type + "v" + version;
    }
}
