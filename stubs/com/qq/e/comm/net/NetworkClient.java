// Stand-in for the GDT ad network SDK's network client.
package com.qq.e.comm.net;

public interface NetworkClient {
    enum Priority {
        High, Mid, Low
    }
}
