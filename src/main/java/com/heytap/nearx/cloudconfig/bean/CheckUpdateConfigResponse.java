/*
 * An update-check response message that holds an error code, a repeated list of UpdateConfigItem,
 * the product's maximum version and an error message, with a Wire adapter under tags 1 to 4.
 * encodedSize and encode cover the same four fields in the same order, so the length prefix
 * matches the bytes written. decode collects items in wire order and skips unknown tags. The
 * integer fields are boxed and stay null when absent, while the item list is never null after
 * construction.
 */
package com.heytap.nearx.cloudconfig.bean;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The answer to an update check: a code (200 ok), the configs that changed and the product's
 * newest version.
 */
public final class CheckUpdateConfigResponse {
    public static final ProtoAdapter<CheckUpdateConfigResponse> ADAPTER =
            new ProtoAdapter<CheckUpdateConfigResponse>(FieldEncoding.LENGTH_DELIMITED, CheckUpdateConfigResponse.class) {
                @Override
                public int encodedSize(CheckUpdateConfigResponse v) {
                    // Sums each field's tagged size; the repeated items add one record per
                    // element.
                    return ProtoAdapter.INT32.encodedSizeWithTag(1, v.error_code)
                            + UpdateConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(2, v.item_list)
                            + ProtoAdapter.INT32.encodedSizeWithTag(3, v.product_max_version)
                            + ProtoAdapter.STRING.encodedSizeWithTag(4, v.error_msg);
                }

                @Override
                public void encode(ProtoWriter w, CheckUpdateConfigResponse v) throws IOException {
                    ProtoAdapter.INT32.encodeWithTag(w, 1, v.error_code);
                    UpdateConfigItem.ADAPTER.asRepeated().encodeWithTag(w, 2, v.item_list);
                    ProtoAdapter.INT32.encodeWithTag(w, 3, v.product_max_version);
                    ProtoAdapter.STRING.encodeWithTag(w, 4, v.error_msg);
                }

                @Override
                public CheckUpdateConfigResponse decode(ProtoReader r) throws IOException {
                    // The code and max version stay null when the server omits them, and unboxing
                    // them then would throw NullPointerException.
                    Integer code = null;
                    List<UpdateConfigItem> items = new ArrayList<>();
                    Integer maxVersion = null;
                    String message = null;
                    long token = r.beginMessage();
                    for (int tag; (tag = r.nextTag()) != -1; ) {
                        switch (tag) {
                            case 1:
                                code = ProtoAdapter.INT32.decode(r);
                                break;
                            case 2:
                                // Adds one UpdateConfigItem per field-2 record, in the order
                                // received.
                                items.add(UpdateConfigItem.ADAPTER.decode(r));
                                break;
                            case 3:
                                maxVersion = ProtoAdapter.INT32.decode(r);
                                break;
                            case 4:
                                message = ProtoAdapter.STRING.decode(r);
                                break;
                            // Unknown tags are skipped so a message with extra fields still
                            // decodes.
                            default:
                                r.skip();
                        }
                    }
                    // Closes the nested message with its token; unknown fields are not kept.
                    r.endMessageAndGetUnknownFields(token);
                    // Mask 0 keeps every decoded value.
                    return new CheckUpdateConfigResponse(code, items, maxVersion, message, null, 0, null);
                }

                @Override
                public CheckUpdateConfigResponse redact(CheckUpdateConfigResponse value) {
                    // Redaction returns the same object unchanged.
                    return value;
                }
            };

    private final Integer error_code;
    private final List<UpdateConfigItem> item_list;
    private final Integer product_max_version;
    private final String error_msg;

    /**
     * The last three arguments are what a Kotlin default-argument call passes.
     */
    public CheckUpdateConfigResponse(Integer error_code, List<UpdateConfigItem> item_list, Integer product_max_version,
            String error_msg, Object unknownFields, int mask, Object marker) {
        this.error_code = error_code;
        // A null list becomes an empty ArrayList so getItem_list never returns null.
        this.item_list = item_list == null ? new ArrayList<UpdateConfigItem>() : item_list;
        this.product_max_version = product_max_version;
        this.error_msg = error_msg;
    }

    public Integer getError_code() {
        return error_code;
    }

    public List<UpdateConfigItem> getItem_list() {
        return item_list;
    }

    public Integer getProduct_max_version() {
        return product_max_version;
    }

    @Override
    public String toString() {
        // Code 200 with no items and max version 7 prints "200 [] max 7".
        return error_code + " " + item_list + " max " + product_max_version;
    }
}
