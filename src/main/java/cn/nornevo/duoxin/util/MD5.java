/*
 * Hashes the UTF-8 bytes of text with MD5 and returns them as 32 lowercase hex digits.
 */
package cn.nornevo.duoxin.util;

import java.security.MessageDigest;

public class MD5 {
	/**
	 * 小写十六进制的MD5
	 */
	public static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(
				text.getBytes("utf-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// b & 0xff maps a negative byte into 0 to 255, so -1 prints as ff instead of a
			// sign-extended value.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
