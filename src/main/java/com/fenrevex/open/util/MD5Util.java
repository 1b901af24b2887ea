package com.fenrevex.open.util;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;

/**
 * MD5摘要
 *
 */
public class MD5Util {

	/**
	 * @param s
	 * @return the MD5 of the UTF-8 bytes of s, as 32 lower-case hex characters
	 */
	@SuppressWarnings("deprecation")
	public static String getMD5String(String s) {
		return Hashing.md5().hashString(s, Charsets.UTF_8).toString();
	}
}
