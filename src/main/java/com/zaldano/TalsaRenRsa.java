package com.zaldano;

import android.util.Base64;

import com.talsaren.android.utils.TalsaRenExceptionUtil;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption of the password that a ticket carries; the server holds the private key.
 */
public class TalsaRenRsa {

	private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyYtn0jjntjCVnmTi8jo+gz7CV47at8ANaQfuucBebrhMVY055psWptrmCphsDlLEgYHQH4+eYltvEaqeTdTSumafAUx0N/qYfRA9SYUyuogeALtoFB0RuELW2VhdcmdLKlEPsQN+X/xntK3b12rhKrbRPDpDC4lzE6CZjY95gM6d7w3Dm83XUd8eefJC8fsISSRNVXqb/7X+72mLFYiHQmkrsxtHBx+I3MLQGiDYVTDecVO/8V8zAiOMKIlu80ld5HyO70kSfnEyQJc2HOdU5yxT/S12U7h2sFsXJwSePuyAfA7y1kpe9qv99ubiP9xTLZN1HrQVqp0YKwVIl/PwzQIDAQAB";

	/**
	 * Base64 of the RSA/PKCS#1 ciphertext, or null when encryption fails.
	 */
	public static String rsaEncrypt(String text) {
		try {
			// The public key is parsed from its Base64 X.509 form on every call.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// PKCS#1 padding limits the text to the key's length in bytes minus 11. Longer text
			// throws and yields null. NO_WRAP keeps the Base64 on one line.
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// A null text also ends here, through getBytes.
			TalsaRenExceptionUtil.handle(e);
			return null;
		}
	}
}
