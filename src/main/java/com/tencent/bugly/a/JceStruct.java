package com.tencent.bugly.a;

/**
 * A struct of the tagged binary format: written field by field to JceOutputStream, read back from JceInputStream.
 */
public abstract class JceStruct {
    public abstract void a(JceOutputStream out);

    public abstract void a(JceInputStream in);
}
