/*
 * Turns a byte array into lowercase hexadecimal text, two characters per byte, in input order.
 */
package com.ralvitra.sdk.util;

/**
 * 字节数组与小写十六进制文本的转换
 */
public class ByteCodec {

	public static String encode(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// For 0xAB, b >> 4 sign-extends to -6 and & 0x0F keeps 10, giving 'a'; the low nibble
			// 11 gives 'b', so the byte becomes "ab".
			sb.append(Character.forDigit((b >> 4) & 0x0F, 16));
			sb.append(Character.forDigit(b & 0x0F, 16));
		}
		return sb.toString();
	}

	public static String bytesToString(byte[] bytes) {
		return encode(bytes);
	}
}
