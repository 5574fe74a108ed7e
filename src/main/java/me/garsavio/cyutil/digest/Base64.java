package me.garsavio.cyutil.digest;

/**
 * Standard Base64 on one line: no line breaks, so chunks encoded separately (whole 3-byte groups)
 * can be joined.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
