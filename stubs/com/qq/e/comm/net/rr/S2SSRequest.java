// Stand-in for the GDT ad network SDK's server-to-server POST request.
package com.qq.e.comm.net.rr;

public class S2SSRequest extends Request {
    public S2SSRequest(String url, byte[] body) {
        super(url, body);
    }
}
