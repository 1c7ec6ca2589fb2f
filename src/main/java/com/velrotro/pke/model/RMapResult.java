/*
 * Gson fills the field by its JSON key name; the getter returns it unchanged.
 */
package com.velrotro.pke.model;

/**
 * 逆地理编码json结果中的一条地址
 */
public class RMapResult {
	private String formatted_address; // 与json字段同名

	public String getMyFormattedAddress() {
		return formatted_address;
	}

}
