/*
 * Immutable bridge message carrying namespace, bridge name, function, payload, type, sender and
 * extra strings plus a status. Builder-built messages always get status 1 and every builder field.
 * create makes a message with only function and status set and every other field null. isInvalid
 * accepts only status 1 with a non-empty namespace and bridge name, so it rejects created messages
 * whatever their status.
 */
package com.bytedance.sdk.openadsdk.webbridge;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class BridgeMessage {
    private static short[] encoded = {21489, 21497, 21480, 21492, 21491, 21496, 21458, 21501, 21489, 21497, 21414,
            21436, 23703, 23707, 23755, 23770, 23753, 23770, 23766, 23752, 23681, 23707, 23196, 23184, 23251, 23249,
            23260, 23260, 23250, 23249, 23251, 23259, 23289, 23252, 23178, 23184, 29906, 29918, 29834, 29831, 29838,
            29851, 29892, 29918, 30635, 30631, 30705, 30690, 30709, 30708, 30702, 30696, 30697, 30653, 30631, 22991,
            22979};
    /**
     * Status 1 is the only value isInvalid accepts; builder-built messages always have it.
     */
    public final int status;
    public final String type;
    public final String payload;
    public final String namespace;
    public final String bridgeName;
    public final String function;
    public final String sender;
    public final String extra;

    /**
     * Returns true for null, any status other than 1, or a null or empty namespace or bridge name;
     * function, payload and the other fields are not checked.
     */
    public static boolean isInvalid(BridgeMessage msg) {
        return msg == null
                || msg.status != 1
                || TextUtils.isEmpty(msg.namespace)
                || TextUtils.isEmpty(msg.bridgeName);
    }

    /**
     * Takes each builder field as it is when build is called, so later setter calls on the builder
     * do not change this message.
     */
    private BridgeMessage(BridgeMessageBuilder builder) {
        this.type = builder.type;
        this.payload = builder.payload;
        this.namespace = builder.namespace;
        this.bridgeName = builder.bridgeName;
        this.function = builder.function;
        this.sender = builder.sender;
        this.status = 1;
        this.extra = builder.extra;
    }

    @NonNull
    @Override
    public String toString() {
        // Joins namespace, bridge name, function, payload and type between decoded labels. Sender,
        // extra and status are left out, and null fields print as "null".
        return decode(0, 12, 21404) + namespace + decode(12, 22, 23739) + bridgeName + decode(22, 36, 23216)
                + function + decode(36, 44, 29950) + payload + decode(44, 55, 30599) + type + decode(55, 57, 23011);
    }

    public static BridgeMessageBuilder builder() {
        return new BridgeMessageBuilder();
    }

    /**
     * Leaves every field except function and status null, so isInvalid rejects such a message even
     * when status is 1.
     */
    private BridgeMessage(String function, int status) {
        this.type = null;
        this.payload = null;
        this.namespace = null;
        this.bridgeName = null;
        this.function = function;
        this.sender = null;
        this.status = status;
        this.extra = null;
    }

    public static BridgeMessage create(String function, int status) {
        return new BridgeMessage(function, status);
    }

    // XOR-decodes the slice [start, end) of encoded with the given key.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Mutable builder whose setters return it for chaining; any field never set stays null. build
     * can be called more than once, and each call makes a new message.
     */
    public final static class BridgeMessageBuilder {
        private String type;
        private String payload;
        private String namespace;
        private String bridgeName;
        private String function;
        private String sender;
        private String extra;

        private BridgeMessageBuilder() {
        }

        public final BridgeMessageBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public final BridgeMessageBuilder setFunction(String function) {
            this.function = function;
            return this;
        }

        public final BridgeMessageBuilder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public final BridgeMessageBuilder setSender(String sender) {
            this.sender = sender;
            return this;
        }

        public final BridgeMessageBuilder setNamespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public final BridgeMessageBuilder setBridgeName(String bridgeName) {
            this.bridgeName = bridgeName;
            return this;
        }

        public final BridgeMessageBuilder setPayload(String payload) {
            this.payload = payload;
            return this;
        }

        public final BridgeMessage build() {
            return new BridgeMessage(this);
        }
    }
}
