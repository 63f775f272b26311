/*
 * Builds a strategy request from the manager's identifiers and device, OS, service and market
 * details, posts it and applies the reply. With HTTP 200 and code 0, each position's strategy is
 * kept both as JSON for storage, handed to ResponseTask with the channel and app-config JSON, and
 * as parsed objects. The manager's snapshot and parsed map are then replaced and the listener
 * notified. An HTTP 200 reply that decodes reports onSuccess even when its code is non-zero or it
 * carries no response info. Any other status, a null reply or an exception reports onFailure.
 */
package com.ixtavio.mobad.service.strategy;

import com.ixtavio.cmn.an.dvcinfo.BuildInfo;
import com.ixtavio.cmn.an.dvcinfo.SystemProps;
import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.prioritypool.SharedPools;
import com.ixtavio.cmn.biz.ext.AppTokenBuilder;
import com.ixtavio.cmn.biz.ext.BrandStore;
import com.ixtavio.cmn.device.SysInfoHelper;
import com.ixtavio.cmn.device.ThrottledTask;
import com.ixtavio.cmn.func.mixnet.api.MixnetResponse;
import com.ixtavio.cmn.func.mixnet.api.NetManager;
import com.ixtavio.cmn.func.mixnet.api.NetRequest;
import com.ixtavio.cmn.stats.StHelper;
import com.ixtavio.mobad.service.ServerAddress;
import com.ixtavio.mobad.service.appinfo.ServiceHolder;
import com.ixtavio.mobad.service.device.OpenIdManager;
import com.ixtavio.mobad.service.strategy2.AppConfigCodec;
import com.ixtavio.mobad.service.strategy2.StrategyJsonConverter;
import com.ixtavio.mobad.strategy.proto.DevId;
import com.ixtavio.mobad.strategy.proto.DevInfo;
import com.ixtavio.mobad.strategy.proto.DevOs;
import com.ixtavio.mobad.strategy.proto.InstantInfo;
import com.ixtavio.mobad.strategy.proto.MarketInfo;
import com.ixtavio.mobad.strategy.proto.Request;
import com.ixtavio.mobad.strategy.proto.Response;
import com.ixtavio.mobad.strategy.proto.ResponseInfo;
import com.ixtavio.mobad.strategy.proto.StrategyInfo;
import com.ixtavio.mobad.strategy.proto.XgameInfo;

import java.util.HashMap;
import java.util.Map;

final class StrategyRequestTask implements Runnable {

    final StrategyManager manager;
    final ThrottledTask.TaskCallback callback;

    StrategyRequestTask(StrategyManager manager, ThrottledTask.TaskCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        // manager.context is read here, before the try block, so this task needs init to have run.
        Request.Builder builder = new Request.Builder().
                appId(manager.appId).
                packageName(manager.packageName).
                platform(manager.platform).
                sdkVerCode(manager.sdkVerCode).
                firstActiveTime(manager.firstActiveTime).
                platformPkgName(manager.context.getPackageName());
        try {
            // Device identifiers come from StHelper and the OpenIdManager singleton, together with
            // whether OAID is supported and enabled.
            final DevId devId = new DevId.Builder().anId(StHelper.getAnId2(manager.context))
                    .imei(OpenIdManager.getInstance().getClientKey()).mac(StHelper.getMac2(manager.context))
                    .ouId(OpenIdManager.getInstance().getOaid()).duId(OpenIdManager.getInstance().getVaid())
                    .guId(OpenIdManager.getInstance().getGuid()).ouIdOpenStatus(OpenIdManager.getInstance().checkSupported())
                    .appOuidStatus(OpenIdManager.getInstance().isEnabled())
                    .build();
            final DevOs devOs = new DevOs.Builder().anVer(BuildInfo.getOsVersion())
                    .osVer(SystemProps.getVersionProperty())
                    .romVer(SystemProps.getVendorProperty())
                    .build();
            final DevInfo devInfo = new DevInfo.Builder().devId(devId).devOs(devOs)
                    .brand(BrandStore.loadBrand(manager.context))
                    .model(BuildInfo.getModel())
                    .build();
            // The two ServiceHolder groups describe companion services: installed flag, SDK
            // version and version text for each.
            final InstantInfo instantInfo = new InstantInfo.Builder().installed(ServiceHolder.getInstance().isReady()).
                    sdkVersion(ServiceHolder.getInstance().getName()).
                    version(ServiceHolder.getInstance().getTitle()).
                    build();

            final XgameInfo xgameInfo = new XgameInfo.Builder().installed(ServiceHolder.getInstance().isEnabled()).
                    sdkVersion(ServiceHolder.getInstance().getSummary())
                    .version(ServiceHolder.getInstance().getDescription())
                    .build();
            MarketInfo marketInfo = new MarketInfo.Builder().verCode(SysInfoHelper.getSysIntValue(manager.context))
                    .verName(SysInfoHelper.getSysStringValue(manager.context)).build();
            final Request request = builder.
                    devInfo(devInfo).
                    instantInfo(instantInfo).
                    xgameInfo(xgameInfo).
                    marketInfo(marketInfo).
                    build();
            LoganLogger.info(decodeString(0, 18, -22840), decodeString(18, 33, -23589)+request.toString());
            Map<String, String> headerMap = new HashMap<>();
            // One header holds fixed content text and the other a token built by AppTokenBuilder
            // from the context.
            headerMap.put(decodeString(33, 45, -17589), decodeString(45, 67, -16473));
            headerMap.put(decodeString(67, 77, -26613), AppTokenBuilder.buildAppToken(manager.context));

            // The request is serialized with its protobuf ADAPTER into the body;
            // ServerAddress.resolve builds the URL from a fixed string and the "strategy" key.
            NetRequest.Builder mixnetRequest = new NetRequest.Builder()
                    .setData(Request.ADAPTER.encode(request)).setHeaderMap(headerMap).setUrl(ServerAddress.resolve(decodeString(77, 133, -19060), "strategy"));
            mixnetRequest.setMethod(decodeString(133, 137, -19559));
            MixnetResponse mixnetResponse = NetManager.
                    getInstance().execute(manager.context, mixnetRequest.build());
            // Only status 200 counts as a reply; a null response or any other status is logged and
            // falls through to onFailure.
            if (mixnetResponse != null && 200 == mixnetResponse.statusCode) {
                Response response = Response.ADAPTER.decode(mixnetResponse.data);
                if (response == null) {
                    LoganLogger.info(decodeString(137, 155, -17387), decodeString(155, 178, -20893));
                    // A reply that decodes to null returns here, so neither onSuccess nor
                    // onFailure is called on this path.
                    return;
                }
                LoganLogger.info(decodeString(178, 196, -22957), decodeString(196, 223, -20313)+response.toString());

                // 根据返回结果更新策略
                if (response.code.intValue() != 0) {
                    // A non-zero code only logs the code and message; the current snapshot and map
                    // are kept, and onSuccess still follows.
                    String msg = StrategyManager.decodeString(207, 225, 3639) + response.code + StrategyManager.decodeString(225, 230, 819) + response.msg;
                    LoganLogger.debug(StrategyManager.decodeString(189, 207, 6672), msg);
                } else {
                    ResponseInfo info = response.responseInfo;
                    if (info != null) {
                        Map<String, String> rawStrategies = new HashMap<>();
                        Map<String, StrategyInfo> configMap = new HashMap<>();
                        // Positions are keyed by posId, so a duplicate posId keeps the later
                        // strategy.
                        for (StrategyInfo posInfo : info.strategyList) {
                            rawStrategies.put(posInfo.posId, StrategyJsonConverter.toJson(posInfo));
                            configMap.put(posInfo.posId, posInfo);
                        }
                        long deadLineTime = response.deadLineTime;
                        long adEnableTime = info.adEnableTime;
                        // Persisting through ResponseTask is submitted before the in-memory state
                        // changes, so stored and live data come from the same reply.
                        SharedPools.executeSync(new ResponseTask(manager.fetcher, StrategyManager.channelListToJson(info.channelList),
                                AppConfigCodec.toJson(info.appConfig), deadLineTime, adEnableTime, rawStrategies));
                        manager.config = new StrategyManager.StrategySnapshot(info.channelList, info.appConfig, response.deadLineTime, info.adEnableTime);
                        LoganLogger.debug(StrategyManager.decodeString(266, 284, 4126), StrategyManager.decodeString(284, 306, 4022)+configMap.size());
                        // Unconditional set, so a network result replaces any map built from local
                        // data, unlike the compareAndSet in StrategyResultCallback.
                        manager.strategyMap.set(configMap);
                        StrategyManager.StrategyListener listener = manager.listener;
                        if (listener != null) {
                            listener.onReady();
                        }
                    } else {
                        LoganLogger.debug(StrategyManager.decodeString(230, 248, 4833), StrategyManager.decodeString(248, 266, 6224));
                    }
                }
                this.callback.onSuccess();
                return;
            }
            LoganLogger.info(decodeString(223, 241, -16843), decodeString(241, 264, -22566)+mixnetResponse);
        } catch (Exception e1) {
            // Any exception while building, sending or decoding ends in onFailure below.
            LoganLogger.info("", "", e1);
        }
        this.callback.onFailure();
    }

    private static String decodeString(int i1, int i2, int i3) {char[] chars = new char[i2-i1];for(int i=0; i<i2-i1; i++){chars[i] = (char) (encodedStrings[i1+i] ^ i3);}return new String(chars);}
    private static short[] encodedStrings={-22900, -22879, -22853, -22856, -22871, -22852, -22869, -22880, -22901, -22873, -22874, -22852, -22854, -22873, -22876, -22876, -22867, -22854, -23639, -23618, -23619, -23639, -23618, -23640, -23629, -23557, -23639, -23618, -23638, -23634, -23618, -23640, -23633, -17656, -17628, -17627, -17601, -17618, -17627, -17601, -17562, -17633, -17614, -17605, -17618, -16442, -16425, -16425, -16437, -16434, -16444, -16442, -16429, -16434, -16440, -16439, -16504, -16417, -16502, -16425, -16427, -16440, -16429, -16440, -16443, -16430, -16447, -26535, -26524, -26498, -26497, -26514, -26586, -26545, -26518, -26497, -26518, -18972, -18952, -18952, -18948, -18945, -19018, -19037, -19037, -18951, -18963, -18948, -18971, -19038, -18963, -18968, -18945, -19038, -18972, -18967, -18955, -18952, -18963, -18948, -18975, -18973, -18962, -18971, -19038, -18961, -18973, -18975, -19037, -18951, -18974, -18971, -18973, -18974, -19037, -18945, -18952, -18946, -18963, -18952, -18967, -18965, -18955, -19037, -18950, -19010, -19037, -18945, -18967, -18976, -18967, -18961, -18952, -19511, -19498, -19510, -19507, -17327, -17284, -17306, -17307, -17292, -17311, -17290, -17283, -17322, -17286, -17285, -17311, -17305, -17286, -17287, -17287, -17296, -17305, -20988, -20986, -20969, -20925, -20985, -20982, -20976, -20973, -20990, -20969, -20992, -20981, -20925, -20973, -20990, -20975, -20976, -20986, -20925, -20987, -20990, -20982, -20977, -23017, -22982, -23008, -23005, -22990, -23001, -22992, -22981, -23024, -22980, -22979, -23001, -23007, -22980, -22977, -22977, -22986, -23007, -20267, -20286, -20268, -20265, -20280, -20279, -20268, -20286, -20345, -20285, -20274, -20268, -20265, -20282, -20269, -20284, -20273, -20345, -20268, -20269, -20267, -20282, -20269, -20286, -20288, -20258, -20323, -16783, -16804, -16826, -16827, -16812, -16831, -16810, -16803, -16778, -16806, -16805, -16831, -16825, -16806, -16807, -16807, -16816, -16825, -22595, -22593, -22610, -22534, -22594, -22605, -22615, -22614, -22597, -22610, -22599, -22606, -22534, -22596, -22597, -22605, -22602, -22534, -22599, -22603, -22594, -22593, -22560};
}
