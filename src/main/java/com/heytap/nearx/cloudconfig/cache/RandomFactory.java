/*
 * Returns a new java.util.Random on each invoke; ConfigRecord wraps INSTANCE in a lazy holder, so
 * in practice it runs once.
 */
package com.heytap.nearx.cloudconfig.cache;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.Random;

final class RandomFactory extends Lambda implements Function0 {
    public static final RandomFactory INSTANCE = new RandomFactory();

    RandomFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return new Random();
    }
}
