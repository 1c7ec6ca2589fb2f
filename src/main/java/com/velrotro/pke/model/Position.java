/*
 * Carries one vehicle position report in a single language, with every value, speed and coordinate
 * included, kept as a string. Gson serializes it by field name, so the field names are the JSON
 * keys, and renaming one changes the key that stored JSON must contain.
 */
package com.velrotro.pke.model;

/**
 * 车辆位置信息（一种语言），由Gson存为json
 */
public class Position {
	private String time; // 定位时间
	private String direction; // 方向
	private String status; // 车辆状态
	private String speed; // 速度 km/h
	private String location; // 地址
	private String coordinate; // 经纬度，"经度:纬度"

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}

}
