// Stand-in for the log-upload SDK's id provider callbacks (com.nearme.log.c).
package com.nearme.log;

public final class c {
    private c() {
    }

    /** Supplies the IMEI. */
    public interface a {
        String a();
    }

    /** Supplies the open ids (ouid, duid, guid). */
    public interface b {
        String a();

        String b();

        String c();
    }
}
