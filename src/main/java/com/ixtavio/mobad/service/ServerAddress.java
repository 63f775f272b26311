package com.ixtavio.mobad.service;

/**
 * The ad server setting: the system property mobad.server (for example http://127.0.0.1:8080)
 * points the SDK's strategy, ad and content requests at that server, each under its own path.
 * Without it the requests keep their own addresses.
 */
public final class ServerAddress {

    public static final String PROPERTY = "mobad.server";

    public static String resolve(String url, String kind) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty()) {
            return url;
        }
        return (base.endsWith("/") ? base : base + "/") + kind;
    }
}
