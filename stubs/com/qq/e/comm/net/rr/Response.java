// Stand-in for the GDT ad network SDK's response.
package com.qq.e.comm.net.rr;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Response {
    private final int statusCode;
    private final byte[] content;

    public Response(int statusCode, byte[] content) {
        this.statusCode = statusCode;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStringContent() throws IOException {
        if (content == null) {
            throw new IOException("no content");
        }
        return new String(content, StandardCharsets.UTF_8);
    }
}
