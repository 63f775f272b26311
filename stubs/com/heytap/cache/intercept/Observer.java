// Stand-in for the network core's call observer chain.
package com.heytap.cache.intercept;

import com.heytap.cache.model.Response;

import java.net.UnknownHostException;

public interface Observer {
    Response resolve(Request request) throws UnknownHostException;

    interface Request {
        Object request();

        Response proceed(Object request) throws UnknownHostException;
    }
}
