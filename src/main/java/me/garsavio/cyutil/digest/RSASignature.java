package me.garsavio.cyutil.digest;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with a private key given as Base64 of its PKCS#8 encoding: SHA1withRSA signatures and
 * PKCS#1 decryption, both with Base64 text on the outside.
 */
public class RSASignature {

	private static final String SIGN_ALGORITHM = "SHA1WithRSA";

	/**
	 * Base64 SHA1withRSA signature of content encoded in charset (the platform default when
	 * empty), or null when the key or charset cannot be used.
	 */
	public static String sign(String content, String privateKey, String charset) {
		try {
			Signature signature = Signature.getInstance(SIGN_ALGORITHM);
			signature.initSign(getPrivateKey(privateKey));
			signature.update(TextUtils.isEmpty(charset) ? content.getBytes() : content.getBytes(charset));
			return Base64.encode(signature.sign());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decrypts Base64 content encrypted with the matching public key (RSA/PKCS#1, one block per
	 * key length) into UTF-8 text.
	 */
	public static String decrypt(String content, String privateKey) throws Exception {
		PrivateKey key = getPrivateKey(privateKey);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);

		byte[] data = android.util.Base64.decode(content, android.util.Base64.DEFAULT);
		int blockSize = (((RSAPrivateKey) key).getModulus().bitLength() + 7) / 8;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < data.length; offset += blockSize) {
			out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
		}
		return new String(out.toByteArray(), "UTF-8");
	}

	private static PrivateKey getPrivateKey(String privateKey) throws Exception {
		byte[] encoded = android.util.Base64.decode(privateKey, android.util.Base64.DEFAULT);
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(encoded));
	}
}
