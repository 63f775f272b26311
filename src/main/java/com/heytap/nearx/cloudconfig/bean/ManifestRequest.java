package com.heytap.nearx.cloudconfig.bean;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What one config interface call asks for: filters on the stored rows, headers, and the type
 * expected back.
 */
public final class ManifestRequest {
    private final Type responseType;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> fields = new LinkedHashMap<>();
    private Object body;

    public ManifestRequest(Type responseType) {
        this.responseType = responseType;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getFields() {
        return fields;
    }

    /**
     * Exact-match filters (the query parameters).
     */
    public Map<String, String> getPrimaryFilters() {
        return params;
    }

    /**
     * Prefix-match filters (the fields), used when there are no exact ones.
     */
    public Map<String, String> getSecondaryFilters() {
        return fields;
    }

    /**
     * The value a call gets when its config has no data: a new empty instance of the expected
     * type, or null when the type has none.
     */
    public Object getResponseType() {
        try {
            return responseType instanceof Class ? ((Class<?>) responseType).getDeclaredConstructor().newInstance() : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public Type getBodyType() {
        return body == null ? null : body.getClass();
    }

    public void putField(String key, String value) {
        fields.put(key, value);
    }

    public void putHeader(String key, String value) {
        headers.put(key, value);
    }

    public void setBody(Object body) {
        this.body = body;
    }
}
