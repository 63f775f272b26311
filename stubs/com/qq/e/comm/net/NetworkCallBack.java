// Stand-in for the GDT ad network SDK's network callback.
package com.qq.e.comm.net;

import com.qq.e.comm.net.rr.Request;
import com.qq.e.comm.net.rr.Response;

public interface NetworkCallBack {
    void onResponse(Request request, Response response);

    void onException(Exception e);
}
