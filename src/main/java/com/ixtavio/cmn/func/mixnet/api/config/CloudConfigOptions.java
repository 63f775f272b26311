package com.ixtavio.cmn.func.mixnet.api.config;

/**
 * Cloud config of the network core: the product and the area whose config server it asks.
 */
public class CloudConfigOptions {

    public boolean enabled;
    public Area area;
    public String productId;

    public enum Area {
        FIRST, SECOND, THIRD, FOURTH
    }

    @Override
    public String toString() {
        return "CloudConfigOptions{enabled=" + enabled + ", area=" + area + ", productId=" + productId + '}';
    }
}
