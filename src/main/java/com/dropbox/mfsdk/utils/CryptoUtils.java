/*
 * AES encryption and decryption with one fixed key, so data encrypted on any device decrypts with
 * the same code.
 */
package com.dropbox.mfsdk.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the credentials kept on the device.
 */
public class CryptoUtils {
    /**
     * The 16-byte string gives a 128-bit AES key; changing it leaves previously stored values
     * undecryptable.
     */
    private static final SecretKeySpec KEY = new SecretKeySpec("mfsdk-local-key!".getBytes(StandardCharsets.UTF_8), "AES");

    public static byte[] encrypt(byte[] plain) throws Exception {
        return run(Cipher.ENCRYPT_MODE, plain);
    }

    public static byte[] decrypt(byte[] secret) throws Exception {
        return run(Cipher.DECRYPT_MODE, secret);
    }

    private static byte[] run(int mode, byte[] data) throws Exception {
        // PKCS5 padding rounds output up to a multiple of 16 bytes: 5 bytes encrypt to 16, and 16
        // bytes encrypt to 32.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, KEY);
        return cipher.doFinal(data);
    }
}
