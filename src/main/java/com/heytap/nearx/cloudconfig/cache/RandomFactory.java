package com.heytap.nearx.cloudconfig.cache;

import a.e.a.e;
import a.e.b.u;

import java.util.Random;

final class RandomFactory extends u implements e {
    public static final RandomFactory INSTANCE = new RandomFactory();

    RandomFactory() {
        super(0);
    }

    /**
     * Every call returns a new Random, seeded by its default constructor.
     */
    @Override
    public final Object invoke() {
        return new Random();
    }
}
