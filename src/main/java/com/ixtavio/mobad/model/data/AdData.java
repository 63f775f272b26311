/*
 * Wraps an AdResponse and converts each AdInfo into an AdItemData once, in the constructor, in
 * response order. Code, message, delay, ecpm and mode are read straight from the response on every
 * call.
 */
package com.ixtavio.mobad.model.data;

import com.ixtavio.mobad.biz.proto.AdInfo;
import com.ixtavio.mobad.biz.proto.AdResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad response: its code, the pause before the next request, and its ads.
 */
public final class AdData {

    private final AdResponse response;
    private final List<AdItemData> items = new ArrayList<>();

    public AdData(AdResponse response) {
        this.response = response;
        for (AdInfo ad : response.ads) {
            items.add(new AdItemData(ad));
        }
    }

    /**
     * getAdItemList and getAdItems return the same mutable list, so a change made through one is
     * seen through the other.
     */
    public List<AdItemData> getAdItemList() {
        return items;
    }

    public List<AdItemData> getAdItems() {
        return items;
    }

    public int getErrorCode() {
        return response.code;
    }

    public String getErrorMsg() {
        return response.msg;
    }

    public int getDelaySeconds() {
        return response.delaySeconds;
    }

    public int getEcpm() {
        return response.ecpm;
    }

    public int getModeCode() {
        return response.modeCode;
    }
}
