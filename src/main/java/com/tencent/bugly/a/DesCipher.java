/*
 * Encrypts and decrypts byte arrays with a DES key built from the string given to setKey. Both
 * directions build the key spec, the secret key and the IV from that string in the same way, so
 * data encrypted here decrypts only with the same key string. A new Cipher is created on each
 * call, and the key string is the only state shared between calls.
 */
package com.tencent.bugly.a;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class DesCipher implements SymmetricCipher {

    /**
     * Key string; it stays null until setKey gets a non-null value, and while it is null both
     * methods return null instead of throwing.
     */
    private String a = null;
    /**
     * XOR-decoded by $ into the names passed to the JCA calls below: the transformation, the
     * charset and the key algorithm.
     */
    private static short[] $ = new short[]{1211, 1210, 1196, 1232, 1212, 1213, 1212, 1232, 1199, 1204, 1212, 1196, 1226, 1199, 1182, 1179, 1179, 1174, 1169, 1176, 4617, 4616, 4634, 4721, 4708, 5912, 5913, 5903, 3054, 3055, 3069, 2966, 2947, 9468, 9469, 9451, 9367, 9467, 9466, 9467, 9367, 9448, 9459, 9467, 9451, 9357, 9448, 9433, 9436, 9436, 9425, 9430, 9439, 8545, 8544, 8562, 8473, 8460, 1881, 1880, 1870, 5259, 5258, 5272, 5363, 5350};

    public DesCipher() {
    }

    // Runs the cipher in decrypt mode; the key's first eight bytes double as the IV.
    @Override
    public final byte[] decrypt(byte[] data) throws Exception {
        if (this.a == null || data == null) {
            return null;
        } else {
            Cipher cipher = Cipher.getInstance($(0, 20, 1279));
            // DESKeySpec uses only the first eight bytes of the encoded key and throws if fewer
            // are available, so a key string that encodes to under eight bytes makes this call
            // fail.
            DESKeySpec keySpec = new DESKeySpec(this.a.getBytes($(20, 25, 4700)));
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance($(25, 28, 5980)).generateSecret(keySpec),
                    new IvParameterSpec(this.a.getBytes($(28, 33, 3003)), 0, 8));
            // Failures from any of the JCA calls here propagate to the caller; nothing is caught.
            return cipher.doFinal(data);
        }
    }

    // Runs the cipher in encrypt mode; the key's first eight bytes double as the IV.
    @Override
    public final byte[] encrypt(byte[] data) throws Exception, NoSuchAlgorithmException {
        if (this.a == null || data == null) {
            return null;
        } else {
            Cipher cipher = Cipher.getInstance($(33, 53, 9400));
            DESKeySpec keySpec = new DESKeySpec(this.a.getBytes($(53, 58, 8500)));
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance($(58, 61, 1821)).generateSecret(keySpec),
                    new IvParameterSpec(this.a.getBytes($(61, 66, 5342)), 0, 8));
            return cipher.doFinal(data);
        }
    }

    @Override
    public final void setKey(String key) {
        // A null key is ignored and the previous key stays, so the key can never be set back to
        // null.
        if (key != null) {
            this.a = key;
        }
    }

    // XOR-decodes the characters [start, end) of the table with the given key.
    private static String $(int start, int end, int key) {
        char[] chars = new char[end - start];

        for (int index = 0; index < end - start; ++index) {
            chars[index] = (char) ($[start + index] ^ key);
        }

        return new String(chars);
    }
}
