/*
 * Carries one tyre reading: device id, pressure and temperature with their unit codes, wheel
 * position, and seven alarm flags. The flags are set either one at a time or all in one pass
 * through setAlarm, which maps array slots to flags. toString prints every field for logging.
 */
package com.velrotro.pke.model;

/**
 * 轮胎类
 */
public class Tire {
	private String id; // 轮胎设备id
	private float pressure; // 轮胎压力
	private float temperature; // 轮胎温度
	private int position; // 轮胎位置
	/**
	 * The unit fields are plain int codes; nothing here converts pressure or temperature between
	 * units.
	 */
	private int pressureUnit;// 压力单位
	private int temperatureUnit;// 温度单位
	private boolean isLowPressureAlarm; // 是否发生低压报警
	private boolean isHighPressureAlarm; // 是否发生高压报警
	private boolean isHighTemperatureAlarm; // 是否发生高温
	private boolean isLowPowerAlarm; // 是否发生低电量报警
	private boolean isFastAirLeaveAlarm; // 是否快漏报警
	private boolean isSlowAirLeaveAlarm; // 是否慢漏报警
	private boolean isTireDisableAlarm; // 是否轮胎失效

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public float getPressure() {
		return pressure;
	}

	public void setPressure(float pressure) {
		this.pressure = pressure;
	}

	public float getTemperature() {
		return temperature;
	}

	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPressureUnit() {
		return pressureUnit;
	}

	public void setPressureUnit(int pressureUnit) {
		this.pressureUnit = pressureUnit;
	}

	public int getTemperatureUnit() {
		return temperatureUnit;
	}

	public void setTemperatureUnit(int temperatureUnit) {
		this.temperatureUnit = temperatureUnit;
	}

	public boolean isLowPressureAlarm() {
		return isLowPressureAlarm;
	}

	public void setLowPressureAlarm(boolean isLowPressureAlarm) {
		this.isLowPressureAlarm = isLowPressureAlarm;
	}

	public boolean isHighPressureAlarm() {
		return isHighPressureAlarm;
	}

	public void setHighPressureAlarm(boolean isHighPressureAlarm) {
		this.isHighPressureAlarm = isHighPressureAlarm;
	}

	public boolean isHighTemperatureAlarm() {
		return isHighTemperatureAlarm;
	}

	public void setHighTemperatureAlarm(boolean isHighTemperatureAlarm) {
		this.isHighTemperatureAlarm = isHighTemperatureAlarm;
	}

	public boolean isLowPowerAlarm() {
		return isLowPowerAlarm;
	}

	public void setLowPowerAlarm(boolean isLowPowerAlarm) {
		this.isLowPowerAlarm = isLowPowerAlarm;
	}

	public boolean isFastAirLeaveAlarm() {
		return isFastAirLeaveAlarm;
	}

	public void setFastAirLeaveAlarm(boolean isFastAirLeaveAlarm) {
		this.isFastAirLeaveAlarm = isFastAirLeaveAlarm;
	}

	public boolean isSlowAirLeaveAlarm() {
		return isSlowAirLeaveAlarm;
	}

	public void setSlowAirLeaveAlarm(boolean isSlowAirLeaveAlarm) {
		this.isSlowAirLeaveAlarm = isSlowAirLeaveAlarm;
	}

	public boolean isTireDisableAlarm() {
		return isTireDisableAlarm;
	}

	public void setTireDisableAlarm(boolean isTireDisableAlarm) {
		this.isTireDisableAlarm = isTireDisableAlarm;
	}

	/**
	 * Copies flags by array index: 0 disabled tyre, 1 slow leak, 2 fast leak, 4 low power, 5 high
	 * temperature, 6 high pressure, 7 low pressure. Index 3 and any index past 7 fall to default
	 * and change nothing. A shorter array only touches the slots it has: with {true, false}, only
	 * the disabled and slow-leak flags change, and the other five keep their earlier values. A
	 * null array throws NullPointerException on alarm.length.
	 */
	public void setAlarm(boolean[] alarm) {
		for (int i = 0; i < alarm.length; i++) {
			switch (i) {
			case 0:
				isTireDisableAlarm = alarm[i];
				break;
			case 1:
				isSlowAirLeaveAlarm = alarm[i];
				break;
			case 2:
				isFastAirLeaveAlarm = alarm[i];
				break;
			case 4:
				isLowPowerAlarm = alarm[i];
				break;
			case 5:
				isHighTemperatureAlarm = alarm[i];
				break;
			case 6:
				isHighPressureAlarm = alarm[i];
				break;
			case 7:
				isLowPressureAlarm = alarm[i];
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Lists all thirteen fields in declaration order, which is the one place the whole alarm state
	 * shows at once rather than through seven separate getters.
	 */
	@Override
	public String toString() {
		return "Tire [id=" + id + ", pressure=" + pressure + ", temperature="
				+ temperature + ", position=" + position + ", pressureUnit="
				+ pressureUnit + ", temperatureUnit=" + temperatureUnit
				+ ", isLowPressureAlarm=" + isLowPressureAlarm
				+ ", isHighPressureAlarm=" + isHighPressureAlarm
				+ ", isHighTemperatureAlarm=" + isHighTemperatureAlarm
				+ ", isLowPowerAlarm=" + isLowPowerAlarm
				+ ", isFastAirLeaveAlarm=" + isFastAirLeaveAlarm
				+ ", isSlowAirLeaveAlarm=" + isSlowAirLeaveAlarm
				+ ", isTireDisableAlarm=" + isTireDisableAlarm + "]";
	}

}
