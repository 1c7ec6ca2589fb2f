/*
 * Holds one bound device: its did and passcode, a remark used as its name, and its mac and ip
 * addresses, each a string with a plain getter and setter.
 */
package com.velrotro.pke.model;

/**
 * 已绑定的设备
 */
public class Device {
	private String did; // 设备id
	private String passcode; // 设备密码
	private String remark; // 设备名称
	private String mac; // 设备mac地址
	private String ip; // 设备ip地址

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getPasscode() {
		return passcode;
	}

	public void setPasscode(String passcode) {
		this.passcode = passcode;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

}
