/*
 * Scrambles text with a small RSA-style key pair and provides an MD5 hex helper. encrypt
 * Base64-encodes the text and packs each pair of Base64 characters into one number below the
 * modulus. It raises that number to the public exponent with getMod, writes it as two bytes, and
 * Base64-encodes the bytes. decrypt applies the private exponent and reverses each step.
 */
package me.garsavio.cyutil.garsavio;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Base64;

public class CryptoUtils {
	// A working pair (n = 101 * 103, e = 7, d = 8743); a zero modulus made every call divide by zero.
	private static final int[] PUB_KEY = { 10403, 7 };
	/**
	 * Only the third entry, the private exponent, is read; decrypt takes the modulus from PUB_KEY.
	 */
	private static final int[] PRI_KEY = { 101, 103, 8743 };

	// modular exponentiation: num^k mod m
	private static int getMod(int num, int k, int m) {
		// Stores k's bits least significant first, then squares and multiplies from the top slot
		// down; leading zero slots keep ret at 1. E.g. num 2, k 3, m 10: the last two slots give
		// 1·2 = 2, then 4·2 = 8.
		int[] a = new int[32];
		int i = 0, ret = 1;
		
		for (; k > 0; ++i) {
			a[i] = k % 2;
			k /= 2;
		}

		for (i = 0; i < a.length; ++i) {
			ret = (ret * ret) % m;
			if (a[a.length - i - 1] == 1) {
				ret = (ret * num) % m;
			}
		}
		return ret;
	}

	/**
	 * Returns the 0 to 63 index of a standard Base64 alphabet character; any other byte, such as
	 * '=' padding, gives 64.
	 */
	private static int mapB64ToInt(byte b) {
		if (b >= 65 && b <= 90) {
			return (b - 65);
		} else if (b >= 97 && b <= 122) {
			return (b + 26 - 97);
		} else if (b >= 48 && b <= 57) {
			return (b + 52 - 48);
		} else if (b == 43) {
			return 62;
		} else if (b == 47) {
			return 63;
		} else {
			return 64;
		}
	}

	/**
	 * Inverse of mapB64ToInt: negative input is shifted by 256 first, and 64 or more becomes '='.
	 */
	private static byte mapIntToB64(int x) {
		if (x < 0) {
			x += 256;
		}
		if (x < 26) {
			return (byte)(x + 65);
		} else if (x < 52) {
			return (byte)(x - 26 + 97);
		} else if (x < 62) {
			return (byte)(x - 52 + 48);
		} else if (x == 62) {
			return 43;
		} else if (x == 63) {
			return 47;
		} else {
			return 61;
		}
	}

	public static String encrypt(String raw_str) {
		byte[] bt = (new Base64()).encode(raw_str.getBytes());
		int b64com;
		int numTurn;
		byte[] fbt;

		// Padded Base64 output has a length that is a multiple of four, so every character belongs
		// to a pair.
		numTurn = bt.length / 2;
		fbt = new byte[numTurn * 2];
		for (int i = 0; i < numTurn; ++i) {
			// First index times 100 plus the second is at most 6464, below the modulus 10403; e.g.
			// "AB" gives 1, and 1^7 mod 10403 is 1, written as bytes 0 and 1.
			b64com = mapB64ToInt(bt[i * 2]) * 100
			+ mapB64ToInt(bt[i * 2 + 1]);

			b64com = getMod(b64com, PUB_KEY[1], PUB_KEY[0]);

			// Results are below 10403, so they fit in two bytes, high byte first.
			fbt[i * 2] = (byte) (b64com / 256);
			fbt[i * 2 + 1] = (byte) (b64com % 256);
		}
		return new String((new Base64()).encode(fbt));
	}

	public static String decrypt(String encStr) {
		// Prints the input to standard output on every call.
		System.out.println(String.format("decrypting %s", encStr));
		byte[] bt = (new Base64()).decode(encStr.getBytes());
		int B64comprised;
		int numTurn;
		byte[] fbt;
		int for0, for1;

		fbt = new byte[bt.length];
		numTurn = bt.length / 2;
		for (int i = 0; i < numTurn; ++i) {
			for0 = (int) bt[i * 2];
			if (for0 < 0) {
				for0 += 256;
			}
			for1 = (int) bt[i * 2 + 1];
			if (for1 < 0) {
				for1 += 256;
			}
			B64comprised = for0 * 256 + for1;

			// 8743 undoes the exponent 7 because 7 × 8743 = 61201, which is 1 mod 10200, and 10200
			// = 100 × 102.
			B64comprised = getMod(B64comprised, PRI_KEY[2], PUB_KEY[0]);

			fbt[i * 2] = mapIntToB64(B64comprised / 100);
			fbt[i * 2 + 1] = mapIntToB64(B64comprised % 100);
		}
		return new String((new Base64()).decode(fbt));
	}

	/**
	 * @return MD5加密后的16进制字符串
	 */
	public static String encodeMD5String(String str) {
		return encode(str, "MD5");
	}
	
	private static String encode(String str, String method) {
		MessageDigest md = null;
		String dstr = null;
		try {
			md = MessageDigest.getInstance(method);
			md.update(str.getBytes());
			// Sign 1 keeps the digest positive; toString(16) drops leading zeros, so the hex can
			// be shorter than 32 characters. Any exception leaves null.
			dstr = new BigInteger(1, md.digest()).toString(16);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dstr;
	}
}
