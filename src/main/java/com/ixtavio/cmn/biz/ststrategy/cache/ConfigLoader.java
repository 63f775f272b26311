package com.ixtavio.cmn.biz.ststrategy.cache;

import android.content.Context;

import com.ixtavio.cmn.biz.ststrategy.entity.STConfigEntity;

public final class ConfigLoader {

    private ConfigLoader() {
    }

    /** The config used before any has been fetched: no values. */
    public static STConfigEntity loadDefault(Context context) {
        return new STConfigEntity();
    }
}
