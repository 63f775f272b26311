/*
 * Builds one JSON report from the request id, the ad's position and ad id, the material id and the
 * caller's extra entries. It sends the report through a new StatisticProvider under the material's
 * statistic channel. All of the work happens in run, so the task can be handed to any executor or
 * thread.
 */
package com.ixtavio.mobad.cmn.report;

import android.content.Context;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.base.IdentifyProvider;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.provider.statistic.StatisticModelIdentify;
import com.ixtavio.mobad.provider.statistic.StatisticProvider;

import org.json.JSONObject;

import java.util.Map;

/**
 * Reports one ad and material with the caller's entries to the statistic service.
 */
final class AdReportTask implements Runnable {

    private final Context context;
    private final String requestId;
    private final AdItemData adItemData;
    private final MaterialData materialData;
    /**
     * Extra entries written after the fixed fields; a key such as "adId" here replaces the value
     * taken from adItemData.
     */
    private final Map<String, String> map;

    AdReportTask(Context context, String requestId, AdItemData adItemData, MaterialData materialData, Map<String, String> map) {
        this.context = context;
        this.requestId = requestId;
        this.adItemData = adItemData;
        this.materialData = materialData;
        this.map = map;
    }

    @Override
    public void run() {
        // Any exception, including one from the provider, is caught and logged, so nothing reaches
        // the thread running the task.
        try {
            JSONObject json = new JSONObject();
            json.put("requestId", requestId);
            if (adItemData != null) {
                json.put("posId", adItemData.getPosId());
                json.put("adId", adItemData.getAdId());
            }
            if (materialData != null) {
                json.put("materialId", materialData.getMaterialId());
            }
            if (map != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
            // Without material data the channel is the empty string and the report has no
            // materialId.
            new StatisticProvider(context, new StatisticModelIdentify(IdentifyProvider.getIdentify()))
                    .report(materialData != null ? materialData.getStatChannel() : "", json.toString());
        } catch (Exception e) {
            LoganLogger.debug("", "", e);
        }
    }
}
