package com.ixvanex.android.payment.common;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the member values that the payment pages take (custId, mobileNo): AES with the key
 * agreed with the payment service, as Base64.
 */
public class CommonEncryption {
    /**
     * In UTF-8 it must be 16, 24 or 32 bytes long, or init throws InvalidKeyException.
     */
    private static final String KEY = "YOUR_ENCRYPT_KEY";

    public static String encrypt(String plain) throws Exception {
        // Output is padded to 16-byte blocks: an 11-byte value gives 16 bytes, which is 24 Base64
        // chars.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
        // NO_WRAP keeps the text on one line.
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
