/*
 * Pairs a config name with the handlers that turn a call's arguments into filters;
 * MethodAnnotation extends it to also keep the reflected method.
 */
package com.heytap.nearx.cloudconfig.bean;

import com.heytap.nearx.cloudconfig.call.ParameterHandler;

/**
 * Which config a call reads, and how its arguments become filters.
 */
public class ConfigInfo {
    private final String name;
    private final ParameterHandler<Object>[] parameterHandlers;

    public ConfigInfo(String name, ParameterHandler<Object>[] parameterHandlers) {
        this.name = name;
        this.parameterHandlers = parameterHandlers;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored array itself, so a change made through it is seen by every holder of this
     * info.
     */
    public ParameterHandler<Object>[] getParameterHandlers() {
        return parameterHandlers;
    }
}
