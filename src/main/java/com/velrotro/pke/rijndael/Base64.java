/*
 * Delegates to android.util.Base64 with DEFAULT flags; malformed input makes it throw
 * IllegalArgumentException.
 */
package com.velrotro.pke.rijndael;

/**
 * Base64解码（标准字母表，可带填充，忽略换行）
 */
public class Base64 {

	public static byte[] decode(String data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}

}
