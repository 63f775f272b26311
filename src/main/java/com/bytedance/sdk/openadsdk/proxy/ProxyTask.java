package com.bytedance.sdk.openadsdk.proxy;

/**
 * A unit of proxy work: a player request or a cache download.
 */
interface ProxyTask extends Runnable {
}
