package com.bytedance.sdk.core.util;

/**
 * Appends query parameters to a URL. Values are added as given; callers encode what needs it.
 */
public class UrlBuilder {
    private final StringBuilder url;

    public UrlBuilder(String base) {
        url = new StringBuilder(base);
    }

    public void addParam(String name, String value) {
        char last = url.length() == 0 ? '?' : url.charAt(url.length() - 1);
        if (last != '?' && last != '&') {
            url.append(url.indexOf("?") >= 0 ? '&' : '?');
        }
        url.append(name).append('=').append(value);
    }

    public void addParam(String name, int value) {
        addParam(name, String.valueOf(value));
    }

    public void addParam(String name, double value) {
        addParam(name, String.valueOf(value));
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
