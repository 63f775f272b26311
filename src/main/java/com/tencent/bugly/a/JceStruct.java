package com.tencent.bugly.a;

/**
 * A struct of the tagged binary format: written field by field to JceOutputStream, read back from JceInputStream.
 */
public abstract class JceStruct {
    public abstract void writeTo(JceOutputStream out);

    public abstract void readFrom(JceInputStream in);
}
