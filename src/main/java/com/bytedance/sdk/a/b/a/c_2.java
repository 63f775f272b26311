package com.bytedance.sdk.a.b.a;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class c_2 {
    public static final Charset e = StandardCharsets.UTF_8;
}
