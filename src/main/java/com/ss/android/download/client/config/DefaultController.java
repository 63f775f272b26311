package com.ss.android.download.client.config;

/**
 * The host's download controller; the library keeps a default one.
 */
public interface DefaultController {
}
