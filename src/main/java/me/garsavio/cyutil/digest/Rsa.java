package me.garsavio.cyutil.digest;

/**
 * SHA1withRSA signing of UTF-8 text; see RSASignature.
 */
public class Rsa {

	/**
	 * Base64 signature, or null when the key cannot be used.
	 */
	public static String sign(String content, String privateKey) {
		return RSASignature.sign(content, privateKey, "UTF-8");
	}
}
