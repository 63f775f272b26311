package com.tencent.bugly.crashreport.b.b;

/**
 * The upload strategy in force: its time stamp p, the request key u (the reply key d), the
 * session limits q, w and x, record switch and upload addresses.
 */
public final class StrategyBean {
    public static String d;
    public static String enabledBackupUrl;
    public static String backupUrl;
    public long p;
    public String u;
    /** Background time after which a resume starts a new session. */
    public long q = 30000L;
    /** Sessions between two forced uploads. */
    public int w = 10;
    /** Least time between two session uploads. */
    public long x = 300000L;
    public boolean recordEnabled = true;
    public String enabledUploadUrl;
    public String uploadUrl;
}
