/*
 * Plain data holder; id and type default to 0.
 */
package com.ixtavio.acs.st.bean;

/**
 * 统计事件.
 */
public class Event {
    public int id;
    public String key;
    public String content;
    public int type;
}
