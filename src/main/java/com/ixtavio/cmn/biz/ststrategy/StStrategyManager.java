/*
 * Holds the application context for a process-wide singleton. Its methods either return device
 * identifiers by delegating to IdFacade, WifiMacReader and GuidProvider, or AES-encrypt a value
 * under a key derived from a name. No state is shared between methods except the stored context.
 */
package com.ixtavio.cmn.biz.ststrategy;

import android.content.Context;
import android.util.Base64;

import com.ixtavio.cmn.an.logan.LoganLogger;
import com.ixtavio.cmn.device.GuidProvider;
import com.ixtavio.cmn.third.id.IdFacade;
import com.ixtavio.cmn.third.id.WifiMacReader;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The statistics strategy's device values: ids read through IdFacade, the Wi-Fi MAC and the GUID,
 * and values encrypted under a named key.
 */
public final class StStrategyManager {
    private static final String TAG = "StStrategyManager";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile StStrategyManager instance;
    private final Context context;

    private StStrategyManager(Context context) {
        // The application context is kept so that the singleton does not hold an Activity; the
        // given context is used only when it has no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first call's context is used; the context passed to any later call is ignored once
     * the instance exists.
     */
    public static StStrategyManager getInstance(Context context) {
        if (instance == null) {
            synchronized (StStrategyManager.class) {
                if (instance == null) {
                    instance = new StStrategyManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * AES-encrypts value under a key made from cryptKey and returns it in Base64; "" when either
     * is empty or encryption fails.
     */
    public String getCryptValueByKey(String cryptKey, String value) {
        if (cryptKey == null || cryptKey.isEmpty() || value == null || value.isEmpty()) {
            return "";
        }
        try {
            // The key is the first 16 bytes of the SHA-256 of cryptKey in UTF-8, which gives
            // AES-128.
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                    .digest(cryptKey.getBytes(StandardCharsets.UTF_8)), 16);
            // ECB with PKCS5 padding always gives the same output for the same key and value, and
            // the ciphertext is a multiple of 16 bytes: a 5-byte value gives 16 bytes (24 Base64
            // chars), and a 16-byte value gives 32 bytes (44 chars).
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            // NO_WRAP keeps the Base64 text on a single line, with no line breaks.
            return Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            LoganLogger.warn(TAG, "", e);
            return "";
        }
    }

    /**
     * Uses the context passed in here, unlike getImei and getGUID, which use the stored context.
     */
    public String getAnId(Context context) {
        return IdFacade.getAndroidId(context);
    }

    public String getImei() {
        return IdFacade.getImei(context);
    }

    public String getMac(Context context) {
        return WifiMacReader.getWifiMacAddress(context);
    }

    public String getGUID() {
        return GuidProvider.getGuid(context);
    }
}
