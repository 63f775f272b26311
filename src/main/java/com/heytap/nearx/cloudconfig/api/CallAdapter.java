package com.heytap.nearx.cloudconfig.api;

import com.heytap.nearx.cloudconfig.CloudConfig;
import com.heytap.nearx.cloudconfig.call.RequestHandler;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Adapts a config request to what a config interface method returns.
 */
public interface CallAdapter<T, R> {
    Type responseType();

    R adapt(RequestHandler<T> call);

    interface Factory {
        CallAdapter<?, ?> get(Type type, Annotation[] annotations, CloudConfig cloudConfig);
    }
}
