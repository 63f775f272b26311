package com.bytedance.sdk.core.client;

/**
 * Options for a request queue built by SdkFacade.createRequesterWithOptions.
 */
public class ClientOptions {
}
