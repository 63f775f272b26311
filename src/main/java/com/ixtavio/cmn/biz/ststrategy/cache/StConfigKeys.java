package com.ixtavio.cmn.biz.ststrategy.cache;

/**
 * Package keys of the strategy request; their values are not in the project, so they stay empty.
 */
public final class StConfigKeys {
    public static final String FIRST_KEY = "";
    public static final String SECOND_KEY = "";
    public static final int DEFAULT_TYPE = 0;

    private StConfigKeys() {
    }

    /** The strategy server, set by the system property "st.config.url". */
    public static String getConfigUrl() {
        return System.getProperty("st.config.url", "");
    }
}
