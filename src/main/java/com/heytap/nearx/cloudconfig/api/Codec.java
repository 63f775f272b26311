package com.heytap.nearx.cloudconfig.api;

/**
 * Maps request keys to the stored column names they query.
 */
public interface Codec {
    Object convertMap(Object map);
}
