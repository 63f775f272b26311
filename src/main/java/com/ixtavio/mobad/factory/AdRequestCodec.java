/*
 * Turns a RequestInfo into the serialised AdRequest bytes, and turns response bytes back into a
 * ResponseInfo. encode copies RequestInfo fields into nested builder messages and maps integer
 * codes for position type, network, operator and self type onto enum values. It also attaches
 * digests of the app's signing certificates. These digests are loaded on a background thread
 * started by the constructor and cached in apkSigners, and encode reloads them itself while the
 * cache is null or empty, so it does not rely on that task having finished.
 */
package com.ixtavio.mobad.factory;

import android.content.Context;
import android.content.pm.Signature;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.threadpool.AsyncExecutor;
import com.ixtavio.cmn.device.SignatureUtils;
import com.ixtavio.mobad.biz.proto.AdRequest;
import com.ixtavio.mobad.biz.proto.AdResponse;
import com.ixtavio.mobad.biz.proto.ApkSigner;
import com.ixtavio.mobad.biz.proto.AppInfo;
import com.ixtavio.mobad.biz.proto.DevGps;
import com.ixtavio.mobad.biz.proto.DevId;
import com.ixtavio.mobad.biz.proto.DevInfo;
import com.ixtavio.mobad.biz.proto.DevOs;
import com.ixtavio.mobad.biz.proto.DevScreen;
import com.ixtavio.mobad.biz.proto.DevStatus;
import com.ixtavio.mobad.biz.proto.InstantInfo;
import com.ixtavio.mobad.biz.proto.MarketInfo;
import com.ixtavio.mobad.biz.proto.PosInfo;
import com.ixtavio.mobad.biz.proto.PosSize;
import com.ixtavio.mobad.biz.proto.SdkInfo;
import com.ixtavio.mobad.biz.proto.SelfType;
import com.ixtavio.mobad.biz.proto.XgameInfo;
import com.ixtavio.mobad.model.bean.RequestInfo;
import com.ixtavio.mobad.model.bean.ResponseInfo;
import com.ixtavio.mobad.model.data.AdModelConfig;
import com.ixtavio.mobad.service.device.OpenIdManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class AdRequestCodec implements AdModelConfig {
    /**
     * Application context taken from the constructor argument; null when the constructor received
     * null, in which case no signers can be loaded.
     */
    private Context appContext;
    /**
     * Cached signer list; null until the background task or encode fills it, and null again
     * whenever loading finds no signatures.
     */
    private List<ApkSigner> apkSigners;

    /* 广告模块参数信息编码 */
    @Override
    public final byte[] encode(RequestInfo requestInfo) {
        // Each nested message takes RequestInfo getters as they are; only the enum fields below go
        // through explicit mappings.
        AppInfo appInfo = new AppInfo.Builder()
                .appId(requestInfo.getAppId())
                .pkgName(requestInfo.getPkgName())
                .verName(requestInfo.getAppVerName())
                .build();

        SdkInfo sdkInfo = new SdkInfo.Builder()
                .verCode(requestInfo.getSdkVerCode())
                .verName(requestInfo.getSdkVerName())
                .build();

        PosSize posSize = new PosSize.Builder()
                .height(requestInfo.getPosHeight())
                .width(requestInfo.getPosWidth())
                .build();

        PosInfo.Builder posInfoBuilder = new PosInfo.Builder().posId(requestInfo.getPosId());
        int posType = requestInfo.getPosType();
        PosInfo.PosType posTypeEnum = PosInfo.PosType.UNKNOWN;
        // Codes 1 to 5 select the matching position type; any other value, for example 0 or 7,
        // leaves UNKNOWN.
        switch (posType) {
            case 1:
                posTypeEnum = PosInfo.PosType.BANNER;
                break;
            case 2:
                posTypeEnum = PosInfo.PosType.POP_WINDOW;
                break;
            case 3:
                posTypeEnum = PosInfo.PosType.SPLASH_SCREEN;
                break;
            case 4:
                posTypeEnum = PosInfo.PosType.RAW;
                break;
            case 5:
                posTypeEnum = PosInfo.PosType.REWARD_VIDEO;
                break;

        }
         PosInfo posInfo = posInfoBuilder.posType(posTypeEnum).posSize(posSize).build();

        DevId devId = new DevId.Builder()
                .imei(requestInfo.getImei())
                .anId(requestInfo.getAnId())
                .mac(requestInfo.getMac())
                .ouId(requestInfo.getOuId())
                .duId(requestInfo.getDuId())
                .guId(requestInfo.getGuId())
                .mkDuId(requestInfo.getMkDuId())
                .serialId(requestInfo.getSerialId())
                .build();

        DevOs devOs = new DevOs.Builder()
                .osVer(requestInfo.getOsVer())
                .anVer(requestInfo.getAnVer())
                .romVer(requestInfo.getRomVer())
                .build();

        DevScreen devScreen = new DevScreen.Builder()
                .density(requestInfo.getDensity())
                .height(requestInfo.getScreenHeight())
                .width(requestInfo.getScreenWidth())
                .build();

        DevGps devGps = new DevGps.Builder()
                .cryptLat(requestInfo.getCryptLat())
                .cryptLon(requestInfo.getCryptLon())
                .timestamp(requestInfo.getGpsTimestamp())
                .build();

        DevStatus.Builder devStatusBuilder = new DevStatus.Builder();
        devStatusBuilder.devGps(devGps);
        int networkType = requestInfo.getNetType();
        DevStatus.ConnectionType connectionType = DevStatus.ConnectionType.CONNECTION_UNKNOWN;
        // Network codes 2 to 5 map to 2G, 3G, 4G and Wi-Fi; 1 and every other value fall back to
        // CONNECTION_UNKNOWN.
        switch (networkType) {
            case 2:
                connectionType = DevStatus.ConnectionType.CELL_2G;
                break;
            case 3:
                connectionType = DevStatus.ConnectionType.CELL_3G;
                break;
            case 4:
                connectionType = DevStatus.ConnectionType.CELL_4G;
                break;
            case 5:
                connectionType = DevStatus.ConnectionType.WIFI;
                break;
        }

        DevStatus.OperatorType operatorType = DevStatus.OperatorType.UNKNOWN_OPERATOR;
        // Operator codes 1 to 3 select a carrier; anything else stays UNKNOWN_OPERATOR.
        switch (requestInfo.getOperator()) {
            case 1:
                operatorType = DevStatus.OperatorType.CHINA_MOBILE;
                break;
            case 2:
                operatorType = DevStatus.OperatorType.CHINA_TELECOM;
                break;
            case 3:
                operatorType = DevStatus.OperatorType.CHINA_UNICOM;
                break;
        }

        DevStatus devStatus = devStatusBuilder.netType(connectionType)
                                              .operator(operatorType)
                                              .ori(requestInfo.getOri())
                                              .linkSpeed(requestInfo.getLinkSpeed())
                                              .build();

        DevInfo devInfo = new DevInfo.Builder()
                .devId(devId)
                .devOs(devOs)
                .devScreen(devScreen)
                .devStatus(devStatus)
                .model(requestInfo.getModel())
                .ua(requestInfo.getUa())
                .brand(requestInfo.getBrand())
                .build();

        MarketInfo marketInfo = new MarketInfo.Builder()
                .verName(requestInfo.getMarketVerName())
                .verCode(requestInfo.getMarketVerCode())
                .build();

        InstantInfo instantInfo = new InstantInfo.Builder()
                .installed(requestInfo.getInstantInstalled())
                .version(requestInfo.getInstantVersion())
                .sdkVersion(requestInfo.getInstantSdkVersion())
                .build();

        XgameInfo xgameInfo = new XgameInfo.Builder()
                .installed(requestInfo.getXgameInstalled())
                .version(requestInfo.getXgameVersion())
                .sdkVersion(requestInfo.getXgameVersion())
                .build();

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // selfType is set only for codes 1 and 2; for any other code the builder field is left
        // unset rather than given a default.
        if (requestInfo.getSelfType() == 1) {
            adRequestBuilder.selfType(SelfType.MODE_ONE);
        } else if (requestInfo.getSelfType() == 2) {
            adRequestBuilder.selfType(SelfType.MODE_TWO);
        }

        // Loads signers on the calling thread when no non-empty list is cached yet, for example
        // when encode runs right after construction, before the background task ends.
        List<ApkSigner> signers = apkSigners;
        if (signers == null || signers.size() <= 0) {
            apkSigners = loadApkSigners(appContext);
        }

        signers = apkSigners;
        // The apkSigner field is attached only when at least one signer exists.
        if (signers != null && signers.size() > 0) {
            adRequestBuilder.apkSigner(signers);
        }

        // scenes is fixed to SDK, and appOuidStatus is read from OpenIdManager at encode time, not
        // from RequestInfo.
        AdRequest adRequest = adRequestBuilder
                .apiVer(requestInfo.getApiVer())
                .appInfo(appInfo)
                .sdkInfo(sdkInfo)
                .posInfo(posInfo)
                .devInfo(devInfo)
                .ext(requestInfo.getExt())
                .marketInfo(marketInfo)
                .instantInfo(instantInfo)
                .xgameInfo(xgameInfo)
                .ouIdOpenStatus(requestInfo.getOuIdOpenStatus())
                .scenes(AdRequest.Scenes.SDK)
                .clReqId(requestInfo.getClReqId())
                .appOuidStatus(OpenIdManager.getInstance().isEnabled())
                .build();
        return AdRequest.ADAPTER.encode(adRequest);
    }

    /**
     * Returns one ApkSigner per signing certificate, each holding the certificate digest between
     * two empty strings. A null context or no signatures yields null rather than an empty list,
     * and encode then attaches nothing.
     */
    private static List<ApkSigner> loadApkSigners(Context context) {
        if (context == null) {
            return null;
        }
        Signature[] signature = SignatureUtils.getSignatures(context);
        List<ApkSigner> list = null;
        if (signature != null && signature.length > 0) {
            list = new ArrayList(signature.length);
            for (Signature signature2 : signature) {
                String str = "";
                String signatureDigest = str;
                // If digesting throws, the exception is swallowed and that signer keeps an empty
                // digest, so one failing certificate does not stop the loop.
                try {
                    signatureDigest = SignatureUtils.digest(decodeString(0, 4, 4951), signature2);
                } catch (Exception e) {
                }

                // str is the same empty string used as the log tag and as the first and third
                // ApkSigner fields.
                LoganLogger.debug(str, decodeString(4, 12, 4001) + str +
                    decodeString(12, 22, 7801) + signatureDigest + decodeString(22, 34, 8068) + str);
                list.add(new ApkSigner(str, signatureDigest, str));
            }
        }
        return list;
    }

    /* 广告响应解码 */
    @Override
    public final ResponseInfo decode(byte[] bArr) throws IOException {
        // Parse errors surface as IOException from the adapter, and a null message gives a null
        // ResponseInfo, so callers handle both.
        AdResponse adResponse = AdResponse.ADAPTER.decode(bArr);
        return adResponse != null ? new ResponseInfo(adResponse) : null;
    }

    /**
     * A null context leaves appContext and apkSigners null and starts no background work.
     * Otherwise the signer list is loaded off the calling thread, and an encode call made before
     * that finishes loads its own copy.
     */
    public AdRequestCodec(Context context) {
        if (context == null) {
            return;
        }
        this.appContext = context.getApplicationContext();
        AsyncExecutor.executeBackground(new Runnable() {
            @Override
            public final void run() {
                AdRequestCodec.this.apkSigners = loadApkSigners(AdRequestCodec.this.appContext);
            }
        });
    }

    /**
     * XORs slots [i, i2) of this class's table with key i3, one char per slot.
     */
    private static String decodeString(int i, int i2, int i3) {
        char[] cArr = new char[(i2 - i)];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (i3 ^ encodedStrings[i + i4]);
        }
        return new String(cArr);
    }

    /**
     * Table read only by this class's decodeString; its slices are contiguous, so edits shift
     * every later range.
     */
    private static short[] encodedStrings = {4900, 4927, 4918, 4966, 4044, 4037, 3988, 4082, 4040, 4038, 4047, 3996, 7765, 7690, 7697, 7704, 7752, 7722, 7696, 7710, 7703, 7748, 8104, 8183, 8172, 8165, 8118, 8113, 8114, 8151, 8173, 8163, 8170, 8121};
}
