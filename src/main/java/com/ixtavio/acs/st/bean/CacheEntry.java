/*
 * STManager.onEvent sets every field except id, leaving it 0.
 */
package com.ixtavio.acs.st.bean;

/**
 * 统计事件缓存记录.
 */
public class CacheEntry {
    public int id;
    public String eventKey;
    public String pkgName;
    public String processId;
    public String data;
    public String extraData;
    public String status;
    public String flag;
    public long time;
}
