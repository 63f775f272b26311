package com.bytedance.sdk.openadsdk.preload.pipeline;

import com.bytedance.sdk.openadsdk.preload.a.Task;

/**
 * Closes a route: what reaches it goes on to the step after the route.
 */
public class TerminalTask extends Task<Object, Object> {
}
