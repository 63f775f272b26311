package com.ixtavio.mobad.model.data;

import com.ixtavio.mobad.model.bean.RequestInfo;
import com.ixtavio.mobad.model.bean.ResponseInfo;

import java.io.IOException;

/**
 * The ad protocol: encodes a request for the ad server and decodes its answer.
 */
public interface AdModelConfig {

    byte[] encode(RequestInfo requestInfo);

    ResponseInfo decode(byte[] data) throws IOException;
}
