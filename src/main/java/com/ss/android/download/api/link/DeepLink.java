package com.ss.android.download.api.link;

/**
 * The URL that opens the installed app at the ad's content.
 */
public class DeepLink {

    private final String openUrl;

    public DeepLink(String openUrl) {
        this.openUrl = openUrl;
    }

    public String getOpenUrl() {
        return openUrl;
    }
}
