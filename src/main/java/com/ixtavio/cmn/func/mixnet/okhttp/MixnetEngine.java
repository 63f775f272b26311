package com.ixtavio.cmn.func.mixnet.okhttp;

import android.content.Context;

import com.ixtavio.cmn.func.mixnet.api.MixnetRequest;
import com.ixtavio.cmn.func.mixnet.api.MixnetResponse;

/**
 * An HTTP engine of the mixnet client.
 */
public interface MixnetEngine {

    void init(Context context);

    MixnetResponse execute(Context context, MixnetRequest request);
}
