/*
 * Turns public ad calls into ad objects by picking channel entries from an AdBlocker strategy and
 * handing them to an AdSdkFactory built over the shared ProviderRegistry. Each public new* method
 * wraps its arguments and a timeout read from AdBlocker into a request object, passes it to
 * createAd, and casts the result back. createAd picks one of three paths: a fallback channel-1
 * entry, a concurrent strategy, or a percentage list. createAdByType then calls the matching
 * loader method. Subclasses call registerProvider for each channel before initBase, and any failed
 * registration is kept in initResult.
 */
package com.ixtavio.mobad.factory;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.an.syssvc.packageinfo.PackageHelper;
import com.ixtavio.cmn.util.NetworkUtil;
import com.ixtavio.mobad.ad.AdFactory;
import com.ixtavio.mobad.ad.activity.ActivityAd;
import com.ixtavio.mobad.ad.activity.ActivityAdListener;
import com.ixtavio.mobad.ad.content.ContentAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialAdListener;
import com.ixtavio.mobad.ad.interstitial.PopupAd;
import com.ixtavio.mobad.ad.interstitial.PopupAdListener;
import com.ixtavio.mobad.ad.nativead.AdCallback;
import com.ixtavio.mobad.ad.nativead.AdRequestConfig;
import com.ixtavio.mobad.ad.nativead.AdRequestParams;
import com.ixtavio.mobad.ad.nativead.AdTypeParams;
import com.ixtavio.mobad.ad.nativead.FeedAd;
import com.ixtavio.mobad.ad.nativead.NativeAd;
import com.ixtavio.mobad.ad.nativead.NativeAdParams;
import com.ixtavio.mobad.ad.nativead.TemplateAd;
import com.ixtavio.mobad.ad.reward.AdLoadListener;
import com.ixtavio.mobad.ad.reward.RewardVideoAd;
import com.ixtavio.mobad.ad.splash.AdListener;
import com.ixtavio.mobad.ad.splash.AdMaterial;
import com.ixtavio.mobad.ad.splash.AdResult;
import com.ixtavio.mobad.cmn.install.AdDispatcher;
import com.ixtavio.mobad.contentad.ContentAdLoader;
import com.ixtavio.mobad.factory.loader.impl.ListLoader;
import com.ixtavio.mobad.factory.loader.impl.RequestLoader;
import com.ixtavio.mobad.factory.request.AdRequest;
import com.ixtavio.mobad.factory.request.BannerRequest;
import com.ixtavio.mobad.factory.request.DrawRequest;
import com.ixtavio.mobad.factory.request.FeedRequest;
import com.ixtavio.mobad.factory.request.InterstitialRequest;
import com.ixtavio.mobad.factory.request.NativeRequest;
import com.ixtavio.mobad.factory.request.RewardVideoRequest;
import com.ixtavio.mobad.factory.request.SplashRequest;
import com.ixtavio.mobad.impl.nativead.NativeAdImpl;
import com.ixtavio.mobad.model.data.AdModelConfig;
import com.ixtavio.mobad.model.data.AdReportModel;
import com.ixtavio.mobad.service.AdBlocker;
import com.ixtavio.mobad.service.strategy.StrategyManager;
import com.ixtavio.mobad.video.player.VideoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses fill model, videoPlayer, requestClient and adConfig. newAdWithType and newContentAd
 * read these fields directly, so they stay null until a subclass assigns them.
 */
public abstract class BaseAdFactory {
    protected AdModelConfig model;
    protected VideoPlayer videoPlayer;
    protected AdDispatcher requestClient;
    protected AdReportModel adConfig;
    private String appId;
    private boolean autoDownload;
    /**
     * Every AdSdkFactory built in this class shares this registry, and so does the strategy-ready
     * listener. Providers are keyed by channel id, and channel 1 is treated as the built-in
     * channel throughout.
     */
    private ProviderRegistry providerRegistry = new ProviderRegistry();
    /**
     * Starts as success with an empty message. registerProvider replaces it only with a failed
     * result, so once it fails it stays failed, even if later registrations succeed.
     */
    private AdFactory.AdResult initResult = new AdFactory.AdResult(true, "");

    protected BaseAdFactory() {}

    /**
     * Stores the app settings and starts an initialisation pass at once. The listener repeats the
     * pass each time AdBlocker reports its strategy ready, so per-channel app ids that arrive with
     * a later strategy still reach the providers.
     */
    protected final void initBase(final Context context, String appId, final boolean autoDownload) {
        this.appId = appId;
        this.autoDownload = autoDownload;

        AdBlocker.getInstance().addListener(new StrategyManager.StrategyListener() {
            @Override
            public void onReady() {
                providerRegistry.initProvidersOnMainThread(context, AdBlocker.getInstance(), autoDownload);
            }
        });

        providerRegistry.initProvidersOnMainThread(context, AdBlocker.getInstance(), autoDownload);
    }

    /**
     * 请求广告
     *
     * @param request
     * @return 可能为null
     */
    private Object createAd(AdRequest request) {
        // A strategy is looked up only when ready is true. A failed registration while the network
        // is up forces ready to false; otherwise ready follows AdBlocker's deadline check.
        boolean ready;
        StrategyManager.StrategyResult primaryStrategy = null;
        if (!initResult.success && NetworkUtil.isNetworkAvailable()) {
            LoganLogger.debug(decodeString(0, 13, 596), decodeString(13, 31, 4054) + initResult.message);
            ready = false;
        } else {
            ready = AdBlocker.getInstance().isDeadlinePassed();
        }

        if (ready) {
            primaryStrategy = AdBlocker.getInstance().getStrategy(request.posId, true);
        }

        // Fallback path: the channel list is empty and there is a single channel-1 entry at 100
        // percent, 30000 ms and image size 0 x 0. The built-in channel alone then serves the
        // request.
        if (primaryStrategy == null || primaryStrategy.channelEntries == null || primaryStrategy.channelEntries.size() <= 0) {
            LoganLogger.info(decodeString(72, 85, 6691), decodeString(85, 106, 8597) + request.posId);
            List<StrategyManager.ChannelStrategyEntry> entries = new ArrayList<>();
            StrategyManager.ChannelStrategyEntry entry = new StrategyManager.ChannelStrategyEntry(
                    1, request.posId, 100, 30000L, 0, 0);
            AdSdkFactory loader = new AdSdkFactory(
                    new ListLoader(request.loaderConfig), entries, entry, providerRegistry);
            return createAdByType(request, entry, loader);
        }

        // Only the strategy paths get the false flag. The fallback above returns before this point
        // and keeps the caller's flag, which newActivityAd sets to true.
        if (request instanceof RewardVideoRequest) {
            RewardVideoRequest rvr = (RewardVideoRequest) request;
            // 复制请求，并把标志位置为false
            request = new RewardVideoRequest(rvr.activity,
                    request.posId, request.loaderConfig,
                    false, rvr.listener);
        }

        // findOrCreateItem may append a channel-1 entry to the strategy's own list, so this
        // mutates primaryStrategy.channelEntries. The entry handed on is always channel 1 with 30000 ms.
        // Its image size comes from entries.get(0), which is safe because the list was checked
        // non-empty above.
        if (primaryStrategy.concurrentEnable) {
            List<StrategyManager.ChannelStrategyEntry> entries
                    = primaryStrategy.channelEntries;
            StrategyManager.ChannelStrategyEntry primaryEntry = findOrCreateItem(
                    primaryStrategy.channelEntries, request.posId, primaryStrategy.unionTimeout);
            LoganLogger.info(decodeString(31, 44, 3316), decodeString(44, 61, 5712) + request.posId
                    + decodeString(61, 62, 2723) + entries + decodeString(62, 72, 7086) + primaryEntry);

            // The concurrent path builds a RequestLoader, while the fallback and list paths build
            // a ListLoader. Both are built from the request's loaderConfig.
            AdSdkFactory loader = new AdSdkFactory(new RequestLoader(request.loaderConfig),
                    entries, primaryEntry, providerRegistry);
            StrategyManager.ChannelStrategyEntry sdkEntry = new StrategyManager.ChannelStrategyEntry(
                    1, request.posId, 100, 30000L,
                    primaryStrategy.channelEntries.get(0).imgHeight, primaryStrategy.channelEntries.get(0).imgWidth);
            return createAdByType(request, sdkEntry, loader);
        } else {
            // createAdFromList may append to primaryStrategy.channelEntries in place. Any
            // replacement of baseEntry happens only inside that method.
            return createAdFromList(request, primaryStrategy.channelEntries, primaryStrategy.baseEntry,
                    primaryStrategy.unionTimeout);
        }
    }

    /**
     * Tops up a percentage list so the built-in channel 1 gets whatever share is left below 100,
     * then decides which entry AdSdkFactory treats as primary. Example: channels 2 and 3 at 30 and
     * 40 percent give a total of 70. A channel-1 entry with 30 percent and the caller's
     * unionTimeout is appended, using the image size of the last entry.
     */
    private Object createAdFromList(AdRequest request, List<StrategyManager.ChannelStrategyEntry> list,
            StrategyManager.ChannelStrategyEntry entry, long unionTimeout) {
        String posId = request.posId;
        int total = 0; // 所有的百分比总和
        boolean hasSelfSdkEntry = false;
        boolean currentEntryFound = false;

        int imgHeight = 0;
        int imgWidth = 0;
        // The image size is overwritten on every pass, so the last entry in the list supplies it.
        for (StrategyManager.ChannelStrategyEntry entity : list) {
            imgHeight = entity.imgHeight;
            imgWidth = entity.imgWidth;
            total += entity.percent;
            hasSelfSdkEntry = hasSelfSdkEntry || (1 == entity.channel);
            currentEntryFound = currentEntryFound ||
                    (null != entry && entry.channel == entity.channel && entity.percent > 0);
        }
        // 如果sdk没有配置概率，则补上
        if (!hasSelfSdkEntry && total < 100) {
            hasSelfSdkEntry = true;
            StrategyManager.ChannelStrategyEntry entity = new StrategyManager.ChannelStrategyEntry(
                    1, posId, 100 - total, unionTimeout, imgHeight, imgWidth);
            list.add(entity);
        }

        // 主channel被匹配到或为空时：已有sdk条目则不指定主channel，否则以sdk为主channel
        if (currentEntryFound || entry == null) {
            if (hasSelfSdkEntry) {
                entry = null;
            } else {
                entry = new StrategyManager.ChannelStrategyEntry(
                        1, posId, 100, unionTimeout, imgHeight, imgWidth);
            }
        }
        LoganLogger.info(decodeString(131, 144, 3628), decodeString(144, 167, 294) + request.posId
                + decodeString(167, 168, 3278) + list + decodeString(168, 169, 6046) + entry);
        AdSdkFactory loader = new AdSdkFactory(new ListLoader(request.loaderConfig),
                list, entry, providerRegistry);
        // list.get(0) relies on createAd having checked the list is non-empty. An appended
        // channel-1 entry is never first, so element 0 is an original strategy entry.
        StrategyManager.ChannelStrategyEntry sdkEntry = new StrategyManager.ChannelStrategyEntry(1, request.posId, 100,
                30000L, list.get(0).imgHeight, list.get(0).imgWidth);
        return createAdByType(request, sdkEntry, loader);
    }

    /**
     * Dispatch is by request class, and the names do not line up. RewardVideoRequest goes to
     * ActivityAd, InterstitialRequest to PopupAd, SplashRequest to InterstitialAd, NativeRequest
     * to FeedAd, FeedRequest to TemplateAd, and BannerRequest to RewardVideoAd. The public new*
     * methods cast to these types, so the two sides must change together. An unknown request type
     * returns null.
     */
    private static Object createAdByType(AdRequest request,
            StrategyManager.ChannelStrategyEntry entry, AdFactory loader) {
        if (request instanceof RewardVideoRequest) {
            RewardVideoRequest req = (RewardVideoRequest) request;
            return loader.createInterstitialAd(req.activity, req.posId, entry.channelPosId, req.flag, req.listener);
        } else if (request instanceof InterstitialRequest) {
            InterstitialRequest req = (InterstitialRequest) request;
            return loader.createSplashAd(req.activity, req.posId, entry.channelPosId, req.listener);
        } else if (request instanceof SplashRequest) {
            SplashRequest req = (SplashRequest) request;
            // The splash and banner branches read the orientation per posId and pass true only
            // when it equals StrategyManager.verticalOrientation.
            boolean isVerticalSplash = AdBlocker.getInstance().getOrientation(req.posId)
                    == StrategyManager.verticalOrientation;
            return loader.createNativeAd(req.activity, req.posId, entry.channelPosId, isVerticalSplash, req.listener);
        } else if (request instanceof NativeRequest) {
            NativeRequest req = (NativeRequest) request;
            // Width is passed before height here, while the ChannelStrategyEntry constructor calls
            // in this class take height before width.
            return loader.createFeedAd(req.context, req.posId, entry.channelPosId, entry.imgWidth, entry.imgHeight, req.params);
        } else if (request instanceof FeedRequest) {
            FeedRequest req = (FeedRequest) request;
            return loader.createDrawAd(req.context, req.config, req.posId, entry.channelPosId, req.callback);
        } else if (request instanceof BannerRequest) {
            BannerRequest req = (BannerRequest) request;
            boolean isVerticalSplash = AdBlocker.getInstance().getOrientation(req.posId)
                    == StrategyManager.verticalOrientation;
            return loader.createVideoAd(req.context, req.posId, entry.channelPosId, isVerticalSplash, req.listener);
        } else if (request instanceof DrawRequest) {
            DrawRequest req = (DrawRequest) request;
            AdHolder holder = new AdHolder<>();
            AdResult v = loader.createRewardVideoAd(req.activity, req.posId, entry.channelPosId, req.useCache, req.material, req.listener);
            holder.hold(v);
            return v;
        } else {
            LoganLogger.debug(decodeString(106, 119, 4876), decodeString(119, 131, 8781) + request);
            return null;
        }
    }

    /**
     * Returns the last channel-1 entry in the list. If there is none, it appends a new channel-1
     * entry holding the percent left below 100, clamped at 0. Example: entries at 60 and 50
     * percent sum to 110, so the new entry gets 0. Its image size comes from the last entry, or 0
     * x 0 for an empty list.
     */
    private static StrategyManager.ChannelStrategyEntry findOrCreateItem(List<StrategyManager.ChannelStrategyEntry> list,
            String posId, long unionTimeout) {
        // A null list is swapped for a local one, and an entry appended to it would not reach the
        // caller. createAd only gets here after checking channelEntries is non-null.
        list = list == null ? new ArrayList<StrategyManager.ChannelStrategyEntry>() : list;

        StrategyManager.ChannelStrategyEntry item = null;
        int all = 0;
        int imgHeight = 0;
        int imgWidth = 0;
        for (StrategyManager.ChannelStrategyEntry i : list) {
            if (1 == i.channel) {
                item = i;
            }
            imgHeight = i.imgHeight;
            imgWidth = i.imgWidth;
            all += i.percent;
        }
        if (item == null) {
            int percent = Math.max(0, 100 - all);
            item = new StrategyManager.ChannelStrategyEntry(1,
                    posId, percent, unionTimeout, imgHeight, imgWidth);
            list.add(item);
        }
        return item;
    }

    /**
     * Reports the most recent failed provider registration, or success with an empty message if
     * none failed.
     */
    public final AdFactory.AdResult getInitResult() {
        return initResult;
    }

    /**
     * createAd may return null, and the cast passes null through, so callers of each new* method
     * must handle null.
     */
    public final TemplateAd newSplashAd(
            Context context, String posId, AdRequestConfig adSize, AdCallback callback) {
        return (TemplateAd) createAd(new FeedRequest(context, posId, AdBlocker.getInstance().getNativeTemplateTimeout(),
                adSize, callback));
    }

    public final InterstitialAd newSplashSlotAd(Activity activity, String posId, InterstitialAdListener listener) {
        return (InterstitialAd) createAd(new SplashRequest(activity, posId, AdBlocker.getInstance().getInterstitialVideoTimeout(),
                listener));
    }

    public final PopupAd newInterstitialAd(Activity activity, String posId, PopupAdListener listener) {
        return (PopupAd) createAd(new InterstitialRequest(activity, posId, AdBlocker.getInstance().getInterstitialTimeout(),
                listener));
    }

    public final FeedAd newNativeAd(Context context, String posId, AdRequestParams adParams) {
        return (FeedAd) createAd(new NativeRequest(context, posId, AdBlocker.getInstance().getNativeTimeout(),
                adParams));
    }

    /**
     * @param posId    广告位id
     * @param listener 广告回调
     * @return 广告
     */
    public final ActivityAd newActivityAd(Activity activity, String posId, ActivityAdListener listener) {
        // Uses the banner timeout. The true flag survives only on the fallback path, because
        // createAd rebuilds the request with false once a strategy is found.
        return (ActivityAd) createAd(new RewardVideoRequest(activity, posId, AdBlocker.getInstance().getBannerTimeout(),
                true, listener));
    }

    public final RewardVideoAd newRewardVideoAd(Context context, String posId, AdLoadListener listener) {
        // Built as a BannerRequest with the reward video timeout; createAdByType sends it to
        // createVideoAd.
        return (RewardVideoAd) createAd(new BannerRequest(context, posId, AdBlocker.getInstance().getRewardVideoTimeout(),
                listener));
    }

    /**
     * Does not go through createAd. It looks up the strategy by package name, with false as the
     * second argument, and uses only the first entry. That entry must be channel 5 with a
     * non-empty channelPosId, or the method returns null. The appId stored by initBase, the host
     * app's version code and name, and requestClient are passed to ContentAdLoader, so initBase
     * and a subclass must have run first.
     */
    public final ContentAd newContentAd(Context context, String pkgName, String ac, ContentAd.ContentAdListener listener) {
        int vc = PackageHelper.getVersionCode(context, context.getPackageName());
        String vn = PackageHelper.getVersionName(context, context.getPackageName());
        StrategyManager.StrategyResult primaryStrategy = AdBlocker.getInstance().getStrategy(pkgName, false);

        if (primaryStrategy == null || primaryStrategy.channelEntries == null || primaryStrategy.channelEntries.size() <= 0) {
            return null;
        }
        StrategyManager.ChannelStrategyEntry ad = primaryStrategy.channelEntries.get(0);
        LoganLogger.debug(decodeString(169, 182, 2663), decodeString(182, 206, 9245) + ad);
        if (ad == null || ad.channel != 5 || TextUtils.isEmpty(ad.channelPosId)) {
            return null;
        }
        return new ContentAdLoader(context, appId, ad.channelPosId, pkgName, ac, context.getPackageName(), vc, vn, requestClient, listener);
    }

    /**
     * 这里可以依赖NativeAd封装通用接口
     *
     * @param context
     * @param nType
     * @param requestParams
     * @return
     */
    public final NativeAd newAdWithType(Context context, String posId, int nType, AdTypeParams requestParams) {
        // Builds NativeAdImpl straight from the subclass-supplied fields, with no strategy lookup
        // or provider selection.
        return new NativeAdImpl(context, posId, nType, model, requestClient, adConfig, requestParams);
    }

    public final NativeAd newAdWithType(Context context, String posId, NativeAdParams nativeAdParams) {
        return new NativeAdImpl(context, posId, model, requestClient, adConfig, nativeAdParams);
    }

    /**
     * True only when a channel-1 provider registered successfully. It reads the registry's keys
     * and does not look at any loaded ad.
     */
    public final boolean isCacheReady() {
        return providerRegistry.hasPrimaryProvider();
    }

    /**
     * newDrawAd and newDrawAdNoCache differ only in the useCache flag given to DrawRequest. Both
     * use the splash timeout.
     */
    public final AdResult newDrawAd(Activity activity, String posId, AdListener listener, AdMaterial material) {
        return (AdResult) createAd(new DrawRequest(activity, posId, true, AdBlocker.getInstance().getSplashTimeout(), material, listener));
    }

    public final AdResult newDrawAdNoCache(Activity activity, String posId, AdListener listener, AdMaterial material) {
        return (AdResult) createAd(new DrawRequest(activity, posId, false, AdBlocker.getInstance().getSplashTimeout(), material, listener));
    }

    /**
     * 释放缓存的广告对象
     */
    protected final void releaseProviders() {
        // Calls release on each registered provider. The registry keeps its entries afterwards.
        if (providerRegistry != null) {
            providerRegistry.destroyProviders();
        }
    }

    /**
     * Stores the registry's result only when it failed, so a later success cannot clear an earlier
     * failure.
     */
    protected final void registerProvider(Context context, Integer channelId, AdFactory provider) {
        AdFactory.AdResult init = providerRegistry.registerProvider(context, channelId, provider);
        if(!init.success)
        {
            initResult = init;
        }
    }

    /**
     * Character table read by decodeString. Each log tag and message is a slice of it XORed with
     * its own key, so the slice bounds and keys in the calls must stay matched to this table.
     */
    private static short[] encodedChars = {533, 560, 534, 565, 551, 561, 530, 565, 567, 544, 571, 550, 557, 4021, 4030,
            4019, 4021, 4029, 4086, 4004, 4019, 4005, 4003, 4026, 4002, 4086, 4016, 4023, 4031, 4026, 4076, 3253, 3216,
            3254, 3221, 3207, 3217, 3250, 3221, 3223, 3200, 3227, 3206, 3213, 5683, 5666, 5685, 5681, 5668, 5685, 5744,
            5667, 5667, 5664, 5744, 5664, 5695, 5667, 5657, 5684, 5738, 2703, 7042, 7132, 7115, 7133, 7115, 7132, 7128,
            7115, 7054, 7059, 6754, 6727, 6753, 6722, 6736, 6726, 6757, 6722, 6720, 6743, 6732, 6737, 6746, 8694, 8679,
            8688, 8692, 8673, 8688, 8629, 8689, 8688, 8691, 8692, 8672, 8697, 8673, 8629, 8677, 8698, 8678, 8668, 8689,
            8623, 4941, 4968, 4942, 4973, 4991, 4969, 4938, 4973, 4975, 4984, 4963, 4990, 4981, 8747, 8748, 8740, 8737,
            8813, 8750, 8767, 8744, 8748, 8761, 8744, 8823, 3693, 3656, 3694, 3661, 3679, 3657, 3690, 3661, 3663, 3672,
            3651, 3678, 3669, 325, 340, 323, 327, 338, 323, 262, 322, 323, 330, 323, 321, 327, 338, 329, 340, 262, 342,
            329, 341, 367, 322, 284, 3298, 6066, 2598, 2563, 2597, 2566, 2580, 2562, 2593, 2566, 2564, 2579, 2568, 2581,
            2590, 9342, 9327, 9336, 9340, 9321, 9336, 9310, 9330, 9331, 9321, 9336, 9331, 9321, 9308, 9337, 9277, 9342,
            9333, 9340, 9331, 9331, 9336, 9329, 9255};

    /**
     * Returns the chars from start (inclusive) to end (exclusive), each XORed with key. end must
     * not be below start or beyond the table length, or the array creation or indexing throws.
     */
    private static String decodeString(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(result);
    }
}
