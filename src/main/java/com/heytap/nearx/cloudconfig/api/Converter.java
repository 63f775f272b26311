package com.heytap.nearx.cloudconfig.api;

import com.heytap.nearx.cloudconfig.CloudConfig;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Converts a stored config row to the entity a config interface returns.
 */
public interface Converter<F, T> {
    T convert(F from);

    interface ConverterFactory {
        <T> Converter<com.heytap.nearx.cloudconfig.bean.CoreEntity, T> create(Type type, Annotation[] annotations,
                CloudConfig config);
    }
}
