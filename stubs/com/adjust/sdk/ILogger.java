// Stand-in for the attribution SDK's logger.
package com.adjust.sdk;

public interface ILogger {
    void debug(String message, Object... parameters);
}
