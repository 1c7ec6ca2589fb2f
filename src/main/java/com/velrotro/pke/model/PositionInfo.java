/*
 * Holds two Position values side by side, one under cn and one under en; each is set and read on
 * its own with no checks, and either may stay null.
 */
package com.velrotro.pke.model;

/**
 * 位置对象，包含中文、英文
 */
public class PositionInfo {
	private Position cn;
	private Position en;

	public Position getCn() {
		return cn;
	}

	public void setCn(Position cn) {
		this.cn = cn;
	}

	public Position getEn() {
		return en;
	}

	public void setEn(Position en) {
		this.en = en;
	}

}
