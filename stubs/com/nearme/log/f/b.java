// Stand-in for the log-upload SDK's upload result (com.nearme.log.f.b).
package com.nearme.log.f;

public class b {
    public final int a;

    public b(int code) {
        this.a = code;
    }
}
