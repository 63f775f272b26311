/*
 * Implements SymmetricCipher on top of javax.crypto: setKey stores a 16-character key string, and
 * encrypt and decrypt build both a SecretKeySpec and an IvParameterSpec from that string's bytes,
 * then run a single doFinal over the input. Both return null until setKey has received a non-null
 * key, and also when data is null. The algorithm and transformation names are read from the table
 * through $, so setKey must be called before either method.
 */
package com.tencent.bugly.a;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class KeySpecCipher implements SymmetricCipher {
    /**
     * Null until setKey gets a non-null key; after that it always holds exactly 16 characters.
     */
    private String a = null;
    /**
     * Read only through $; each index range, paired with its key, yields one string.
     */
    private static short[] $ = new short[]{6000, 3886, 1430, 1426, 1412, 3181, 3177, 3199, 3075, 3183, 3182, 3183, 3075, 3196, 3175, 3183, 3199, 3097, 3196, 3149, 3144, 3144, 3141, 3138, 3147, 7519, 7377, 8348, 8344, 8334, 4670, 4666, 4652, 4688, 4668, 4669, 4668, 4688, 4655, 4660, 4668, 4652, 4682, 4655, 4638, 4635, 4635, 4630, 4625, 4632, 613};

    public KeySpecCipher() {
    }

    // Runs the cipher in decrypt mode; the key bytes double as the IV.
    @Override
    public final byte[] decrypt(byte[] data) throws Exception {
        if (this.a != null && data != null) {
            // Dumps of the byte values are built but never used.
            StringBuffer inputDump = new StringBuffer();
            byte[] bytes = data;
            int length = data.length;

            for (int index = 0; index < length; ++index) {
                byte value = bytes[index];
                inputDump.append((int) value + $(1, 2, 3854));
            }

            // getBytes uses the platform default charset, so the key length in bytes follows that
            // charset; 16 ASCII characters give 16 bytes.
            byte[] keyBytes = this.a.getBytes();
            String algorithm = $(2, 5, 1495);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, algorithm);
            String transformation = $(5, 25, 3116);
            // An unsupported transformation throws here, and the exception reaches the caller
            // because the method declares throws Exception.
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(this.a.getBytes()));
            // The whole input is processed in one call, so a bad key, IV or padding throws rather
            // than returning partial output.
            byte[] result = cipher.doFinal(data);
            StringBuffer outputDump = new StringBuffer();
            bytes = result;
            length = result.length;

            for (int index = 0; index < length; ++index) {
                byte value = bytes[index];
                outputDump.append((int) value + $(25, 26, 7551));
            }

            return result;
        } else {
            return null;
        }
    }

    // Runs the cipher in encrypt mode; the key bytes double as the IV.
    @Override
    public final byte[] encrypt(byte[] data) throws Exception, NoSuchAlgorithmException {
        if (this.a != null && data != null) {
            // Dumps of the byte values are built but never used.
            StringBuffer inputDump = new StringBuffer();

            byte[] bytes = data;
            int length = data.length;

            for (int index = 0; index < length; ++index) {
                byte value = bytes[index];
                inputDump.append((int) value + $(26, 27, 7409));
            }

            byte[] keyBytes = this.a.getBytes();
            String algorithm = $(27, 30, 8413);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, algorithm);
            String transformation = $(30, 50, 4735);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(this.a.getBytes()));
            byte[] result = cipher.doFinal(data);
            StringBuffer outputDump = new StringBuffer();
            bytes = result;
            length = result.length;

            for (int index = 0; index < length; ++index) {
                byte value = bytes[index];
                outputDump.append((int) value + $(50, 51, 581));
            }

            return result;
        } else {
            return null;
        }
    }

    // Pads the key to at least 16 characters and keeps the first 16.
    @Override
    public final void setKey(String key) {
        String padded = key;
        // A null key leaves the previously stored key in place.
        if (key != null) {
            // Appends one table character for each missing position; a 10-character key gets 6
            // appended and becomes 16, while a 20-character key skips the loop and is cut to its
            // first 16.
            for (int length = key.length(); length < 16; ++length) {
                padded = padded + $(0, 1, 5952);
            }

            this.a = padded.substring(0, 16);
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
