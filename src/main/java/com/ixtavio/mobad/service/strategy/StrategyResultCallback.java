/*
 * Turns the locally stored per-position strategy JSON into the manager's parsed map. Stored data
 * below version 2 is ignored. Otherwise the raw map is exposed through rawStrategies while it is
 * parsed, so lookups can parse single positions on demand. The parsed map is installed only if no
 * map exists yet, and the listener is notified only when it is installed. rawStrategies is then
 * cleared.
 */
package com.ixtavio.mobad.service.strategy;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.mobad.service.strategy2.StrategyJsonConverter;
import com.ixtavio.mobad.strategy.proto.StrategyInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class StrategyResultCallback implements StrategyFetcher.ResultListener {

    final StrategyManager manager;

    StrategyResultCallback(StrategyManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(Map<String, String> strategyMap, int version) {
        int configVersionCode = version;
        // Old-format data is neither parsed nor exposed, so lookups keep returning nothing until a
        // network result arrives.
        if (configVersionCode < 2) {
            LoganLogger.debug(decodeString(42, 60, 7898), decodeString(60, 81, 4017) + configVersionCode);
            return;
        }
        LoganLogger.info(StrategyManager.decodeString(306, 324, 8873), StrategyManager.decodeString(324, 349, 5053)+strategyMap.size());
        // Published before parsing so getStrategy with loadLocal and getOrientation can answer in
        // the meantime.
        manager.rawStrategies = strategyMap;

        Map<String, StrategyInfo> localStrategyMap = new HashMap<>();
        Set<String> posIds = strategyMap.keySet();
        for (String posId : posIds) {
            String strategy = strategyMap.get(posId);
            StrategyInfo info = StrategyJsonConverter.fromJson(posId, strategy);
            // Positions whose JSON fails to convert are left out of the map.
            if (info != null) {
                localStrategyMap.put(posId, info);
            }
        }
        LoganLogger.debug(StrategyManager.decodeString(349, 367, 6559), StrategyManager.decodeString(367, 394, 8895)+strategyMap.size());
        // 仅在尚无策略时填充，不覆盖已有策略
        if (manager.strategyMap.compareAndSet(null, localStrategyMap)) {
            LoganLogger.debug(StrategyManager.decodeString(394, 412, 5791), StrategyManager.decodeString(412, 432, 1709)+localStrategyMap.size());
            StrategyManager.StrategyListener listener = manager.listener;
            if (listener != null) {
                listener.onReady();
            }
        }
        // 清理原始策略
        manager.rawStrategies = null;
    }

    @Override
    public void onFailed() {
        // A failed local read only logs; the throttled callback is not involved here.
        LoganLogger.info(decodeString(0, 18, 514), decodeString(18, 42, 8226));
    }

    private static String decodeString(int i1, int i2, int i3) {char[] chars = new char[i2-i1];for(int i=0; i<i2-i1; i++){chars[i] = (char) (encodedStrings[i1+i] ^ i3);}return new String(chars);}
    private static short[] encodedStrings={582, 619, 625, 626, 611, 630, 609, 618, 577, 621, 620, 630, 624, 621, 622, 622, 615, 624, 8272, 8263, 8259, 8262, 8194, 8273, 8278, 8272, 8259, 8278, 8263, 8261, 8283, 8194, 8270, 8269, 8257, 8259, 8270, 8194, 8260, 8259, 8267, 8270, 7838, 7859, 7849, 7850, 7867, 7854, 7865, 7858, 7833, 7861, 7860, 7854, 7848, 7861, 7862, 7862, 7871, 7848, 4034, 4037, 4035, 4048, 4037, 4052, 4054, 4040, 3985, 4062, 4061, 4053, 3985, 4039, 4052, 4035, 4034, 4056, 4062, 4063, 3979};
}
