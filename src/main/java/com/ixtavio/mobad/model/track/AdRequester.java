/*
 * Runs one ad request on a shared pool thread. The thread builds a RequestInfo snapshot, encodes
 * it with the given AdModelConfig, and POSTs it to the resolved "ad" address. It decodes a 200
 * response that has a body, then hands the result to the callback on the main thread. Any other
 * outcome gives the callback code -1 with null message and data.
 */
package com.ixtavio.mobad.model.track;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.prioritypool.SharedPools;
import com.ixtavio.cmn.func.mixnet.api.MixnetResponse;
import com.ixtavio.cmn.func.mixnet.api.NetManager;
import com.ixtavio.cmn.func.mixnet.api.NetRequest;
import com.ixtavio.mobad.model.bean.RequestInfo;
import com.ixtavio.mobad.model.bean.ResponseInfo;
import com.ixtavio.mobad.model.callback.RequestCallback;
import com.ixtavio.mobad.model.data.AdModelConfig;
import com.ixtavio.mobad.model.request.AdRequest;
import com.ixtavio.mobad.service.ServerAddress;
import com.ixtavio.mobad.service.ServiceExecutor;

/**
 * Sends one ad request to the ad server in the background and hands the decoded answer to the
 * callback on the main thread. A request that gets no decodable answer reports -1.
 */
public final class AdRequester {

    private final Context context;
    private final AdModelConfig modelConfig;

    public AdRequester(Context context, AdModelConfig modelConfig) {
        // Keeps the application context when there is one, otherwise the context as given.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.modelConfig = modelConfig;
    }

    /**
     * Only request, callback and posId are used in the body; posId appears only in the failure log
     * entry.
     */
    public void request(final String posId, final AdRequest request, final RequestCallback callback, int adCount, boolean needCache) {
        SharedPools.executeSync(new Runnable() {
            @Override
            public void run() {
                ResponseInfo info = null;
                try {
                    byte[] body = modelConfig.encode(new RequestInfo(context, request));
                    MixnetResponse response = NetManager.getInstance().execute(context, new NetRequest.Builder()
                            .setMethod("POST").setUrl(ServerAddress.resolve(null, "ad")).setData(body).build());
                    // A null response, a status other than 200, or a missing body leaves info
                    // null, and the callback then reports -1.
                    if (response != null && response.statusCode == 200 && response.data != null) {
                        info = modelConfig.decode(response.data);
                    }
                } catch (Exception e) {
                    LoganLogger.info("", posId, e);
                }
                // A final copy so the main-thread Runnable can capture the result.
                final ResponseInfo result = info;
                ServiceExecutor.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            callback.onResult(-1, null, null);
                        } else {
                            // The server's own code and message are passed through unchanged.
                            callback.onResult(result.adData.getErrorCode(), result.adData.getErrorMsg(), result.adData);
                        }
                    }
                });
            }
        });
    }
}
