/*
 * Flags pass straight to Base64.encodeToString; DEFAULT inserts line breaks, NO_WRAP does not.
 */
package cn.lansatec.util;

import android.util.Base64;

/**
 * Base64 text of bytes, with android.util.Base64 flags (e.g. NO_WRAP).
 */
public class Base64Util {

	public static String encode(byte[] data, int flags) {
		return Base64.encodeToString(data, flags);
	}
}
