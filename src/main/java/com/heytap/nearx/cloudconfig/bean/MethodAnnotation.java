/*
 * Adds the reflected Method to the name and parameter handlers kept by ConfigInfo; all three are
 * fixed when the object is built.
 */
package com.heytap.nearx.cloudconfig.bean;

import com.heytap.nearx.cloudconfig.call.ParameterHandler;

import java.lang.reflect.Method;

/**
 * The config info of one config interface method.
 */
public final class MethodAnnotation extends ConfigInfo {
    private final Method method;

    public MethodAnnotation(String name, Method method, ParameterHandler<Object>[] parameterHandlers) {
        super(name, parameterHandlers);
        this.method = method;
    }

    public Method getMethod() {
        return method;
    }
}
