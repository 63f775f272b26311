package com.tencent.bugly.a;

/**
 * A struct of the tagged binary format: written field by field to ae, read back from ad.
 */
public abstract class af {
    public abstract void a(ae out);

    public abstract void a(ad in);
}
