// Stand-in for the TT ad network SDK's ad request.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private String codeId;
    int adCount = 1;
    int width;
    int height;

    public String getCodeId() {
        return codeId;
    }

    public org.json.JSONObject toJsonObj() {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("codeId", codeId).put("adCount", adCount).put("width", width).put("height", height);
        } catch (org.json.JSONException ignored) {
        }
        return json;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) { slot.codeId = codeId; return this; }
        /**
         * Ignored here, while the real builder stores the deep-link flag on the slot.
         */
        public Builder setSupportDeepLink(boolean support) { return this; }
        public Builder setImageAcceptedSize(int width, int height) { slot.width = width; slot.height = height; return this; }
        /**
         * Overwrites the image size, while the real SDK keeps the express view size in fields of
         * its own.
         */
        public Builder setExpressViewAcceptedSize(float width, float height) { slot.width = (int) width; slot.height = (int) height; return this; }
        public Builder setAdCount(int count) { slot.adCount = count; return this; }
        public Builder setOrientation(int orientation) { return this; }
        public Builder setUserID(String userId) { return this; }

        public AdSlot build() {
            return slot;
        }
    }
}
