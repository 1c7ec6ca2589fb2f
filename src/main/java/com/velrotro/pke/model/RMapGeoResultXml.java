/*
 * Holds the formatted address and the status parsed from one item of an XML reverse-geocoding
 * answer.
 */
package com.velrotro.pke.model;

/**
 * 逆地理编码xml结果中的一项：状态或地址
 */
public class RMapGeoResultXml {
	private String formatted_address; // 地址
	private String status; // 状态

	public String getFormatted_address() {
		return formatted_address;
	}

	public void setFormatted_address(String formatted_address) {
		this.formatted_address = formatted_address;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
