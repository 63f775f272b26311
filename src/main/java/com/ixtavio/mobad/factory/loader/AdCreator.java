/*
 * Implements the per-channel creation callback for InterstitialAdLoader. For each channel strategy
 * entry it looks up the channel's AdFactory in the registry and builds an interstitial for the
 * stored activity and placement. Each ad is wired to a LoaderListener inner instance of the owning
 * loader for that channel. A channel with no registered factory is logged and yields null.
 */
package com.ixtavio.mobad.factory.loader;

import android.app.Activity;

import com.ixtavio.mobad.ad.AdFactory;
import com.ixtavio.mobad.factory.ProviderRegistry;
import com.ixtavio.mobad.factory.loader.core.AdLoader;
import com.ixtavio.mobad.factory.loader.callback.AdCreateCallback;
import com.ixtavio.mobad.service.strategy.StrategyManager;

/**
 * @description 各渠道广告创建器
 */
final class AdCreator implements AdCreateCallback {
    /**
     * Character table for the missing-factory log line; decode reads slice 0–45 with one key.
     */
    private static short[] encodedStrings = {3370, 3361, 3379, 3428, 3366, 3365, 3370, 3370, 3361, 3382, 3428, 3365, 3360, 3428,
            3366, 3377, 3376, 3428, 3367, 3382, 3361, 3365, 3376, 3371, 3382, 3428, 3449, 3428, 3370, 3377, 3368, 3368,
            3432, 3367, 3372, 3365, 3370, 3370, 3361, 3368, 3428, 3373, 3383, 3428, 3449};
    /**
     * Creates one interstitial per channel strategy entry. Each one is wired to a LoaderListener
     * of the owning InterstitialAdLoader.
     */
    final InterstitialAdLoader outer;
    final ProviderRegistry registry;
    final Activity activity;
    final String placementId;
    /**
     * Passed to createInterstitialAd as its boolean argument; the constructor sets it to false.
     */
    final boolean flag;

    AdCreator(final InterstitialAdLoader outer, final ProviderRegistry registry, Activity context, String placementId) {
        this.outer = outer;
        this.registry = registry;
        this.activity = context;
        this.placementId = placementId;
        this.flag = false;
    }

    @Override
    public Object createAd(StrategyManager.ChannelStrategyEntry itemCfg, AdLoader callback) {
        // A null factory makes createAd return null after logging the message with the channel
        // number appended.
        AdFactory factory = this.registry.getProvider(itemCfg.channel);
        if(factory == null) {
            InterstitialAdLoader.logMessage(decode(0, 45, 3396) + itemCfg.channel);
            return null;
        } else {
            // outer.new creates a LoaderListener bound to the owning loader, carrying the channel
            // and the AdLoader callback so its events can be matched to that channel.
            return factory.createInterstitialAd(this.activity, this.placementId, itemCfg.channelPosId, this.flag, this.outer.new LoaderListener(itemCfg.channel, callback));
        }
    }

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }

}
