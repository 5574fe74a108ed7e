/*
 * Reads a distribution channel name that is packed into the installed APK as a zip entry name, and
 * checks a channel name against a resource list or fixed names. readVendor returns the text after
 * the first underscore of the first entry starting with "cyvendor_", or the caller's default when
 * none exists.
 */
package me.garsavio.cyutil.os;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import me.garsavio.matdoctor.R;

public class VendorUtils {

	public static String readVendor(Context ctx, String defaultVendor) {
		ApplicationInfo appinfo = ctx.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		String ret = "";
		ZipFile zipFile = null;

		try {
			zipFile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				if (entryName.startsWith("cyvendor_")) {
					ret = entryName;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Example: "cyvendor_baidu" splits into two parts and yields "baidu". "cyvendor_a_b"
		// yields "a_b". An empty result or "cyvendor_" alone gives one part, since split drops
		// trailing empty strings, so the default is returned.
		String[] splitString = ret.split("_");
		if (splitString == null || splitString.length < 2) {
			return defaultVendor;
		}
		String vendor = ret.substring(splitString[0].length() + 1);
		return vendor;
	}

	/**
	 * 判断是否是纯纯的渠道（没有依赖软件）
	 * 
	 * @param context
	 * @param vendor
	 * @return
	 */
	@SuppressWarnings("unused")
	public static boolean isNoSoftVendor(Context context, String vendor) {
		boolean b = false;
		// Matching is exact and case-sensitive against every string in the resource array.
		String[] noSoftwareVendors = context.getResources().getStringArray(R.array.no_software_vendors);
		for (String str : noSoftwareVendors) {
			if (str.equals(vendor)) {
				b = true;
				break;
			}
		}
		return b;
	}

	@SuppressWarnings("unused")
	public static boolean isVendor91(Context context, String vendor) {
		boolean b = false;
		// A null vendor throws NullPointerException; the context argument is not used.
		if (vendor.equals("91")) {
			b = true;
		}
		return b;
	}

	@SuppressWarnings("unused")
	public static boolean isVendorBaidu(Context context, String vendor) {
		boolean b = false;
		if (vendor.equals("baidu")) {
			b = true;
		}
		return b;
	}

	@SuppressWarnings("unused")
	public static boolean isVendorQQYYB(Context context, String vendor) {
		boolean b = false;
		if (vendor.equals("yingyongbao")) {
			b = true;
		}
		return b;
	}

	@SuppressWarnings("unused")
	public static boolean isVendor360(Context context, String vendor) {
		boolean b = false;
		if (vendor.equals("360")) {
			b = true;
		}
		return b;
	}
}
