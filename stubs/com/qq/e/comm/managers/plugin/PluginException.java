// Stand-in for the GDT ad network SDK's plugin error.
package com.qq.e.comm.managers.plugin;

public class PluginException extends Exception {
    public PluginException(String message) {
        super(message);
    }
}
