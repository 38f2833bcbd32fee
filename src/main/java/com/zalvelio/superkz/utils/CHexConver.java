/*
 * Converts text to uppercase hex of its UTF-8 bytes and back, using two hex digits per byte.
 */
package com.zalvelio.superkz.utils;

import java.nio.charset.Charset;

/**
 * 文字与其 UTF-8 字节的十六进制互转
 */
public class CHexConver {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static String str2HexStr(String str) {
		byte[] bytes = str.getBytes(UTF8);
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking after the shift drops the sign bits: byte 0xE4 is negative, and >> 4 alone
			// would give -2. Example: "Ab" becomes "4162".
			sb.append(HEX[(b >> 4) & 0x0f]);
			sb.append(HEX[b & 0x0f]);
		}
		return sb.toString();
	}

	public static String hexStr2Str(String hexStr) {
		if (hexStr == null) {
			return null;
		}
		// An odd length drops the last character, so "414" reads only "41" and gives "A".
		// Lowercase digits decode too.
		byte[] bytes = new byte[hexStr.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (Character.digit(hexStr.charAt(2 * i), 16) << 4
					| Character.digit(hexStr.charAt(2 * i + 1), 16));
		}
		return new String(bytes, UTF8);
	}
}
