// Stand-in for the log-upload SDK's upload result listener (com.nearme.log.f.c.e).
package com.nearme.log.f.c;

public interface e {
    void a();

    void a(String errMsg);
}
