/*
 * Supplies a JSONObject. ReportManager.handle forwards it only when it is non-null.
 */
package com.bytedance.sdk.openadsdk.report.model;

import org.json.JSONObject;

public interface JsonSource {
    JSONObject getJson();
}
