/*
 * An update-check request message that holds a repeated list of CheckUpdateConfigItem, a product
 * id, a SystemCondition and a string-to-string parameter map, with a Wire adapter that encodes and
 * decodes them under tags 1 to 4. Items and the condition go through their own adapters, so their
 * tag layouts are nested inside fields 1 and 3. The constructor replaces null collections with
 * empty ones, so item_list and custom_params are never null, while product_id and system_condition
 * may be.
 */
package com.heytap.nearx.cloudconfig.bean;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An update check: the configs the client has, for which product and device.
 */
public final class CheckUpdateConfigRequest {
    public static final Object Companion = new Object();
    /**
     * A Wire map adapter for field 4; each map entry is written as its own tagged entry record.
     */
    private static final ProtoAdapter<Map<String, String>> PARAMS =
            ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.STRING);

    public static final ProtoAdapter<CheckUpdateConfigRequest> ADAPTER =
            new ProtoAdapter<CheckUpdateConfigRequest>(FieldEncoding.LENGTH_DELIMITED, CheckUpdateConfigRequest.class) {
                @Override
                public int encodedSize(CheckUpdateConfigRequest v) {
                    // asRepeated sizes each item as a separate field-1 record, so an empty list
                    // adds 0 bytes.
                    return CheckUpdateConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(1, v.item_list)
                            + ProtoAdapter.STRING.encodedSizeWithTag(2, v.product_id)
                            + SystemCondition.ADAPTER.encodedSizeWithTag(3, v.system_condition)
                            + PARAMS.encodedSizeWithTag(4, v.custom_params);
                }

                @Override
                public void encode(ProtoWriter w, CheckUpdateConfigRequest v) throws IOException {
                    // Fields are written in tag order 1 to 4. encodedSize must cover the same
                    // fields so the length prefix matches the bytes written.
                    CheckUpdateConfigItem.ADAPTER.asRepeated().encodeWithTag(w, 1, v.item_list);
                    ProtoAdapter.STRING.encodeWithTag(w, 2, v.product_id);
                    SystemCondition.ADAPTER.encodeWithTag(w, 3, v.system_condition);
                    PARAMS.encodeWithTag(w, 4, v.custom_params);
                }

                @Override
                public CheckUpdateConfigRequest decode(ProtoReader r) throws IOException {
                    // Collections start empty and scalars start null, so an absent field decodes
                    // as an empty list or map, or as null.
                    List<CheckUpdateConfigItem> items = new ArrayList<>();
                    String productId = null;
                    SystemCondition condition = null;
                    Map<String, String> params = new LinkedHashMap<>();
                    long token = r.beginMessage();
                    for (int tag; (tag = r.nextTag()) != -1; ) {
                        switch (tag) {
                            case 1:
                                // Each field-1 record appends one item, so the wire order is kept.
                                items.add(CheckUpdateConfigItem.ADAPTER.decode(r));
                                break;
                            case 2:
                                productId = ProtoAdapter.STRING.decode(r);
                                break;
                            case 3:
                                condition = SystemCondition.ADAPTER.decode(r);
                                break;
                            case 4:
                                // Each occurrence of field 4 carries one map entry, so putAll
                                // gathers them; a key seen twice keeps its later value.
                                params.putAll(PARAMS.decode(r));
                                break;
                            default:
                                // Unknown tags are skipped rather than failing the decode.
                                r.skip();
                        }
                    }
                    r.endMessageAndGetUnknownFields(token);
                    // Passes mask 0 and no unknown fields, so decoded values are taken as they
                    // are.
                    return new CheckUpdateConfigRequest(items, productId, condition, params, null, 0, null);
                }

                @Override
                public CheckUpdateConfigRequest redact(CheckUpdateConfigRequest value) {
                    return value;
                }
            };

    private final List<CheckUpdateConfigItem> item_list;
    private final String product_id;
    private final SystemCondition system_condition;
    private final Map<String, String> custom_params;

    /**
     * The last three arguments are what a Kotlin default-argument call passes.
     */
    public CheckUpdateConfigRequest(List<CheckUpdateConfigItem> item_list, String product_id,
            SystemCondition system_condition, Map<String, String> custom_params, Object unknownFields, int mask,
            Object marker) {
        // A null list becomes a fresh ArrayList, so the encoder and getItem_list always see a
        // list.
        this.item_list = item_list == null ? new ArrayList<CheckUpdateConfigItem>() : item_list;
        this.product_id = product_id;
        this.system_condition = system_condition;
        // A null map likewise becomes an empty LinkedHashMap before field 4 is encoded.
        this.custom_params = custom_params == null ? new LinkedHashMap<String, String>() : custom_params;
    }

    public List<CheckUpdateConfigItem> getItem_list() {
        return item_list;
    }

    public String getProduct_id() {
        return product_id;
    }

    public SystemCondition getSystem_condition() {
        return system_condition;
    }

    @Override
    public String toString() {
        // Prints the product id and then the items' own text: "2001 [Foov3]".
        return product_id + " " + item_list;
    }
}
