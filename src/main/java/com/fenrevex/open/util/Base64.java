package com.fenrevex.open.util;

/**
 * Base64编解码
 *
 */
public class Base64 {

	/**
	 * @param data
	 * @return the Base64 text of data, on one line
	 */
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * @param data Base64 text
	 * @return the decoded bytes
	 */
	public static byte[] decode(byte[] data) {
		return java.util.Base64.getDecoder().decode(data);
	}
}
