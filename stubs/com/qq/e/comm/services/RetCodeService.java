// Stand-in for the GDT ad network SDK's return-code reporter: logs each return code it is sent.
package com.qq.e.comm.services;

import com.qq.e.comm.util.GDTLogger;

public class RetCodeService {
    private static final RetCodeService INSTANCE = new RetCodeService();

    public static RetCodeService getInstance() {
        return INSTANCE;
    }

    public void send(RetCodeInfo info) {
        GDTLogger.d("retcode " + info.host + info.path + " " + info.retCode + " " + info.timeCost + "ms");
    }

    public static class RetCodeInfo {
        final String host;
        final String path;
        final String ip;
        final int retCode;
        final int timeCost;
        final int reqSize;
        final int rspSize;
        final int sampleRate;

        public RetCodeInfo(String host, String path, String ip, int retCode, int timeCost, int reqSize, int rspSize, int sampleRate) {
            this.host = host;
            this.path = path;
            this.ip = ip;
            this.retCode = retCode;
            this.timeCost = timeCost;
            this.reqSize = reqSize;
            this.rspSize = rspSize;
            this.sampleRate = sampleRate;
        }
    }
}
