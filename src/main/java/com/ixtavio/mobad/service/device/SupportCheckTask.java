/*
 * Runnable that sets OpenIdManager.supported to the provider's isSupported answer; if any
 * exception is thrown, it logs the error and leaves the previous value in place.
 */
package com.ixtavio.mobad.service.device;

import com.ixtavio.cmn.an.logan.LoganLogger;

final class SupportCheckTask implements Runnable {

    final OpenIdManager manager;
       private static short[] cipherChars = {-19293, -19314, -19313,
 -19324, -19298, -19325, -19298, -19309, -19293, -19314, -19289, -19317, -19324, -19317, -19315,
 -19313, -19304, -17784, -17779, -17767, -17764, -17783, -17768, -17699, -17778, -17783, -17764,
 -17783, -17784, -17778, -17699, -17768, -17777, -17777, -17774, -17777
 };
 /** 解密 **/ 
private static String decodeString(int start, int end, int key) { 
char chars[] = new char[end - start]; 
for (int i = 0; i < end - start; i++) { 
chars[i] = (char)(cipherChars[start + i] ^ key); 
} 
return new String(chars); 
}

    SupportCheckTask(OpenIdManager openIdManager) {
        this.manager = openIdManager;
    }

    @Override
    public final void run() {
        try {
            // Writes the package-private field directly and uses manager.context, which
            // checkSupported has already confirmed is non-null.
            manager.supported = manager.getOpenIdProvider(manager.context).isSupported();
        } catch (Exception e) {
            LoganLogger.info(decodeString(0, 17, -19222), decodeString(17, 36, -17667) + e);
        }

    }
}
