package com.bytedance.sdk.openadsdk.core.applist;

/**
 * One rule of the settings' rule list.
 */
public class RuleItem {
    public String key;
    public String name;
    public String value;
    public int type;
}
