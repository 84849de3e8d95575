/*
 * Static helpers for MD5 hashing of files and strings, small JSON and date formatting,
 * image-extension stripping, and a 32-character-key wrapper around AesCipher. buildPacket runs the
 * action and data through encrypt, then prepends a 7-byte header and the clear meta bytes.
 * buildPlainPacket writes the same header with a zero payload length. readUnsignedShort reads back
 * the big-endian two-byte fields those builders write.
 */
package com.ralvitra.sdk.util;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CryptoPacketUtil {

	private final static String TAG = CryptoPacketUtil.class.getSimpleName();

	public static String fileMd5(File file) {
		// A missing path, a directory or any read failure gives null.
		if (!file.exists() || !file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e2) {
			}
			return null;
		}

		// toString(16) drops leading zero digits, e.g. a digest starting 0x0F gives 31 characters,
		// so the loop below pads back to 32.
		BigInteger bigInt = new BigInteger(1, digest.digest());

		String hex = bigInt.toString(16);
		int iLeadingZeros = 32 - hex.length();
		for (int i = 0; i < iLeadingZeros; i++)
			hex = "0" + hex;
		return hex;
	}

	public static String md5Hex(String data, int hexLength) {
		String ret = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data.getBytes());
			byte b[] = md.digest();
			int i;

			StringBuffer buf = new StringBuffer();
			for (int offset = 0; offset < b.length; offset++) {
				// Signed bytes are shifted into 0..255 and padded to two digits, e.g. -1 gives
				// "ff" and 10 gives "0a".
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}

			// 16 keeps hex characters 8 to 23; any length other than 16 or 32 returns null.
			if (hexLength == 16) {
				ret = buf.toString().substring(8, 24);
			} else if (hexLength == 32) {
				ret = buf.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}


	public static String buildJson(String[] fields, Object[] values) {
		// Mismatched arrays give null; a null value leaves its key out, and a repeated field keeps
		// its last non-null value because put replaces.
		if (fields.length != values.length) {
			return null;
		}
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < fields.length; i++) {
				if (values[i] != null) {
					json.put(fields[i], values[i]);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return json.toString();
	}

	public static String formatDate(long millis, String format) {
		SimpleDateFormat fmt = new SimpleDateFormat(format, SdkSession.getInstance()
				.fetchLocale());
		return fmt.format(new Date(millis));
	}

	public static String stripImageExtension(String name) {
		if (name == null)
			return null;

		// Cuts at the first ".png", else the first ".jpg", when a dot follows the first character,
		// e.g. "a.png" gives "a" and "x.png.jpg" gives "x".
		if (name.indexOf(".") > 0) {
			if (name.contains(".png")) {
				name = name.substring(0, name.indexOf(".png"));
			} else if (name.contains(".jpg")) {
				name = name.substring(0, name.indexOf(".jpg"));
			}
		}
		return name;
	}


	public static byte[] encrypt(byte[] bytes, String key) {
		byte[] result = null;
		// The key must be exactly 32 characters, split into its first and last 16 as byte arrays;
		// bad input or a cipher exception returns null.
		if (bytes != null && key != null && key.length() == 32) {
			try {
				byte[] first = key.substring(0, 16).getBytes();
				byte[] second = key.substring(16).getBytes();
				result = AesCipher.encrypt(bytes, first, second);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "加密输入信息有误.");
		}
		return result;
	}

	public static byte[] decrypt(byte[] bytes, String key) {
		byte[] result = null;
		if (bytes != null && key != null && key.length() == 32) {
			try {
				byte[] first = key.substring(0, 16).getBytes();
				byte[] second = key.substring(16).getBytes();
				result = AesCipher.decrypt(bytes, first, second);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "解密输入信息有误.");
		}
		return result;
	}



	// Packet: 7-byte header (0xAA 0xBB, version, meta length, checksum, encrypted length), meta, encrypted payload
	public static byte[] buildPacket(byte version, int action, byte[] meta, byte[] data, String key) {
		int metaLen = 0;
		int dataLen = 0;
		if (meta != null)
			metaLen = meta.length;
		if (data != null)
			dataLen = data.length;
		// The meta length keeps only its low 8 bits, e.g. 300 meta bytes records 44.
		byte[] headerBytes = new byte[7];
		headerBytes[0] = (byte) 0xAA;
		headerBytes[1] = (byte) 0xBB;
		headerBytes[2] = version;
		headerBytes[3] = (byte) metaLen;

		// The plaintext is the action as a big-endian short followed by data, e.g. action 0x0102
		// starts with 01 02.
		byte[] plainBytes = new byte[2 + dataLen];
		plainBytes[0] = (byte) (action >> 8 & 0xFF);
		plainBytes[1] = (byte) (action & 0xFF);

		if (data != null) {
			System.arraycopy(data, 0, plainBytes, 2, dataLen);
		}
		byte[] encrypted = CryptoPacketUtil.encrypt(plainBytes, key);
		// Header bytes 5 and 6 and the checksum need the ciphertext length, so they follow
		// encryption; a failed encrypt aborts the packet.
		if (encrypted == null)
			return null;

		int encryptedLen = encrypted.length;
		headerBytes[5] = (byte) (encryptedLen >> 8 & 0xFF);
		headerBytes[6] = (byte) (encryptedLen & 0xFF);

		// The checksum is the low byte of the sum of bytes 5 and 6, the meta bytes and the
		// plaintext before encryption, e.g. length 00 20, meta {01}, plaintext {00 01} gives 0x22.
		int sum = (headerBytes[5] & 0xFF) + (headerBytes[6] & 0xFF);
		if (meta != null) {
			for (int i = 0; i < meta.length; i++) {
				sum += (meta[i] & 0xFF);
			}
		}
		for (int i = 0; i < plainBytes.length; i++) {
			sum += (plainBytes[i] & 0xFF);
		}
		headerBytes[4] = (byte) (sum & 0xFF);

		byte[] forward = new byte[headerBytes.length + metaLen + encrypted.length];
		System.arraycopy(headerBytes, 0, forward, 0, headerBytes.length);
		if (meta != null) {
			System.arraycopy(meta, 0, forward, headerBytes.length, metaLen);
		}
		System.arraycopy(encrypted, 0, forward, headerBytes.length + metaLen, encrypted.length);
		return forward;
	}

	public static byte[] buildPlainPacket(byte version, byte[] meta) {
		int metaLen = 0;
		if (meta != null)
			metaLen = meta.length;
		byte[] headerBytes = new byte[7];
		headerBytes[0] = (byte) 0xAA;
		headerBytes[1] = (byte) 0xBB;
		headerBytes[2] = version;
		headerBytes[3] = (byte) metaLen;

		// There is no payload, so the length field is 00 00 and the checksum covers only the meta
		// bytes.
		int payLoadLen = 0;
		headerBytes[5] = (byte) (payLoadLen >> 8 & 0xFF);
		headerBytes[6] = (byte) (payLoadLen & 0xFF);

		int sum = (headerBytes[5] & 0xFF) + (headerBytes[6] & 0xFF);
		if (meta != null) {
			for (int i = 0; i < meta.length; i++) {
				sum += (meta[i] & 0xFF);
			}
		}
		headerBytes[4] = (byte) (sum & 0xFF);

		byte[] forwardBytes = new byte[headerBytes.length + metaLen];
		System.arraycopy(headerBytes, 0, forwardBytes, 0, headerBytes.length);
		if (meta != null) {
			System.arraycopy(meta, 0, forwardBytes, headerBytes.length, metaLen);
		}
		return forwardBytes;
	}

	public static int readUnsignedShort(byte[] bytes, int offset) {
		// Big-endian, as the builders write lengths, e.g. {0x01, 0x2C} gives 300.
		return ((bytes[offset + 0] & 0xFF) << 8) + ((bytes[offset + 1] & 0xFF));
	}

	public static void logHex(byte[] arr) {
		if (arr == null) {
			return;
		}
		String sLogs = "";

		for (int iIndex = 0; iIndex < arr.length; iIndex++) {
			// Masking keeps two hex digits per byte, e.g. {0x0A, (byte) 0xFF} logs "0A FF " in one
			// line.
			String sValue = Integer.toHexString(arr[iIndex] & 0xFF);
			if (sValue.length() == 1) {
				sValue = "0" + sValue;
			}
			sLogs += (sValue.toUpperCase() + " ");
		}
		Log.i(TAG, sLogs);

	}

	public static String encryptToText(byte[] bytes, String key) {
		// Same key check as encrypt, but the ciphertext is returned as text from ByteCodec.encode;
		// null on bad input or any exception.
		if (bytes != null && key != null && key.length() == 32) {
			try {
				byte[] first = key.substring(16, 32).getBytes();
				byte[] second = key.substring(16, 32).getBytes();
				byte[] result = AesCipher.encrypt(bytes, first, second);
				return ByteCodec.encode(result);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		Log.e(TAG, "加密输入信息有误.");
		return null;
	}
}
