/*
 * Holds the AdData built from a decoded AdResponse at construction, so AdRequester can read code,
 * message and ads from one object.
 */
package com.ixtavio.mobad.model.bean;

import com.ixtavio.mobad.biz.proto.AdResponse;
import com.ixtavio.mobad.model.data.AdData;

/**
 * A decoded ad response.
 */
public final class ResponseInfo {

    public final AdData adData;

    public ResponseInfo(AdResponse response) {
        this.adData = new AdData(response);
    }
}
