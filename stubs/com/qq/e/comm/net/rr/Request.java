// Stand-in for the GDT ad network SDK's request.
package com.qq.e.comm.net.rr;

public class Request {
    public final String url;
    public final byte[] body;

    public Request(String url, byte[] body) {
        this.url = url;
        this.body = body;
    }
}
