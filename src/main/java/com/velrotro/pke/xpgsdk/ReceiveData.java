/*
 * Turns one JSON status message into a flat snapshot of a vehicle's state: flags, position
 * strings, engine and warm-up results, voltage and timing. The constructor reads every value from
 * the object under "entity0", and a decimal "carStatus" number is split into seven door, bonnet,
 * tail box, engine, handbrake, lock and ACC booleans by setCarStatus. After construction the
 * fields are plain bean properties that callers may read or overwrite through the getters and
 * setters.
 */
package com.velrotro.pke.xpgsdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields keep Java defaults (false or null) for any key the constructor did not reach, so a partly
 * parsed message looks like a message whose flags are all off.
 */
public class ReceiveData {
	private boolean exeStatus_state_c;
	private boolean state_c;
	private boolean carDoorOpen;
	private boolean bonnetOpen;
	private boolean carTailBoxOpen;
	private boolean engineOpen;
	private boolean handBrakeStatus;
	private boolean lockStatus;
	private boolean accOpen;
	private boolean exeStatus_position;
	private boolean position;
	private String data;
	private String direction;
	private String e_longitude;
	private String w_longitude;
	private String n_latitude;
	private String s_latitude;
	private String speed;
	private String localStatus;
	private String workStatus;
	private boolean exeStatus_lock;
	private boolean isLock;
	private boolean isReleaseLock;
	private boolean exeStatus_temperature_c;
	private String temperature;
	private boolean exeStatus_vehicle_engine;
	private boolean vehicle_engine;
	private boolean exeStatus_warm_up_close;
	private boolean exeStatus_warm_up_delay;
	private boolean warm_up_close;
	private boolean warm_up_delay;
	private boolean warm_up_delay_fail;
	private String off_time;
	private String voltage;
	private String time;
	private boolean remoter_dl_return;
	private boolean repeatedFailure;

	/**
	 * Keys are read one after another, and each getBoolean or getString throws JSONException when
	 * its key is missing or has the wrong type. The catch then skips every later key, so fields
	 * set before the failure keep their parsed values while the rest stay at their defaults. The
	 * caller gets no signal that parsing stopped early.
	 */
	public ReceiveData(String json) {
		try {
			JSONObject root = new JSONObject(json);
			// All status keys live inside the "entity0" object, not at the root. A message without
			// it fails here, and every field stays at its default.
			JSONObject jbData = root.getJSONObject("entity0");
			exeStatus_state_c = jbData.getBoolean("exeStatus_state_c");
			state_c = jbData.getBoolean("state_c");
			// carStatus is parsed before the other keys, so a malformed carStatus leaves all later
			// fields unset. A string that is not a decimal integer raises NumberFormatException,
			// which the JSONException catch does not handle, so that exception propagates out of
			// the constructor.
			setCarStatus(jbData.getString("carStatus"));
			exeStatus_position = jbData.getBoolean("exeStatus_position");
			position = jbData.getBoolean("position");
			data = jbData.getString("data");
			direction = jbData.getString("direction");
			e_longitude = jbData.getString("e_longitude");
			w_longitude = jbData.getString("w_longitude");
			n_latitude = jbData.getString("n_latitude");
			s_latitude = jbData.getString("s_latitude");
			speed = jbData.getString("speed");
			localStatus = jbData.getString("localStatus");
			workStatus = jbData.getString("workStatus");
			exeStatus_lock = jbData.getBoolean("exeStatus_lock");
			isLock = jbData.getBoolean("lock");
			isReleaseLock = jbData.getBoolean("temperature_c");
			exeStatus_temperature_c = jbData.getBoolean("exeStatus_temperature_c");
			// Temperature is the only key checked with has(), so a message without it still parses
			// the rest, and getTemperature returns null.
			if (jbData.has("temperature"))
				temperature = jbData.getString("temperature");

			exeStatus_vehicle_engine = jbData
					.getBoolean("exeStatus_vehicle_engine");
			vehicle_engine = jbData.getBoolean("vehicle_engine");
			exeStatus_warm_up_close = jbData
					.getBoolean("exeStatus_warm_up_close");
			exeStatus_warm_up_delay = jbData
					.getBoolean("exeStatus_warm_up_delay");
			warm_up_close = jbData.getBoolean("warm_up_close");
			warm_up_delay = jbData.getBoolean("warm_up_delay");
			warm_up_delay_fail = jbData.getBoolean("warm_up_delay_fail");
			off_time = jbData.getString("off_time");
			voltage = jbData.getString("voltage");
			time = jbData.getString("time");

			remoter_dl_return = jbData.getBoolean("remoter_dl_return");
			repeatedFailure = jbData.getBoolean("repeatedFailure");

		} catch (JSONException e1) {
			// The error is only printed, and the constructor returns normally with whatever fields
			// were filled.
			e1.printStackTrace();
		}
	}
	// carStatus is a decimal number whose 7 low bits are status flags;
	// the lowest bit is the door, the highest is ACC
	private void setCarStatus(String carStatus){
		int num = Integer.parseInt(carStatus, 10);//10进制
		// The parameter is reused to hold the binary digits. Integer.toBinaryString drops leading
		// zeros, so the padding loop below is needed before fixed indices can be read.
		carStatus = Integer.toBinaryString(num);
		// Without the padding, a value such as 1 would give the one-character string "1", and
		// charAt(6) would throw StringIndexOutOfBoundsException.
		while (carStatus.length()<7) {
			carStatus = "0"+carStatus;
		}
		carDoorOpen = carStatus.charAt(6)=='1';
		bonnetOpen = carStatus.charAt(5)=='1';
		carTailBoxOpen = carStatus.charAt(4)=='1';
		engineOpen = carStatus.charAt(3)=='1';
		// This flag is inverted compared with the others: handBrakeStatus is true when its bit is
		// 0. In the "37" example, index 2 is '0', so it reads true.
		handBrakeStatus = carStatus.charAt(2)=='0';
		lockStatus = carStatus.charAt(1)=='1';
		accOpen = carStatus.charAt(0)=='1';
		// This prints the engine flag to standard output on every successful carStatus parse.
		System.out.println("engineOpen:"+engineOpen);
		
	}
	public boolean isExeStatus_state_c() {
		return exeStatus_state_c;
	}

	public void setExeStatus_state_c(boolean exeStatus_state_c) {
		this.exeStatus_state_c = exeStatus_state_c;
	}

	public boolean isState_c() {
		return state_c;
	}

	public void setState_c(boolean state_c) {
		this.state_c = state_c;
	}

	public boolean isCarDoorOpen() {
		return carDoorOpen;
	}

	public void setCarDoorOpen(boolean carDoorOpen) {
		this.carDoorOpen = carDoorOpen;
	}

	public boolean isBonnetOpen() {
		return bonnetOpen;
	}

	public void setBonnetOpen(boolean bonnetOpen) {
		this.bonnetOpen = bonnetOpen;
	}

	public boolean isCarTailBoxOpen() {
		return carTailBoxOpen;
	}

	public void setCarTailBoxOpen(boolean carTailBoxOpen) {
		this.carTailBoxOpen = carTailBoxOpen;
	}

	public boolean isEngineOpen() {
		return engineOpen;
	}

	public void setEngineOpen(boolean engineOpen) {
		this.engineOpen = engineOpen;
	}

	/**
	 * True when the handbrake bit in carStatus was 0, not 1, as the parsing sets it.
	 */
	public boolean isHandBrakeStatus() {
		return handBrakeStatus;
	}

	public void setHandBrakeStatus(boolean handBrakeStatus) {
		this.handBrakeStatus = handBrakeStatus;
	}

	public boolean isLockStatus() {
		return lockStatus;
	}

	public void setLockStatus(boolean lockStatus) {
		this.lockStatus = lockStatus;
	}

	public boolean isAccOpen() {
		return accOpen;
	}

	public void setAccOpen(boolean accOpen) {
		this.accOpen = accOpen;
	}

	public boolean isExeStatus_position() {
		return exeStatus_position;
	}

	public void setExeStatus_position(boolean exeStatus_position) {
		this.exeStatus_position = exeStatus_position;
	}

	public boolean isPosition() {
		return position;
	}

	public void setPosition(boolean position) {
		this.position = position;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getE_longitude() {
		return e_longitude;
	}

	public void setE_longitude(String e_longitude) {
		this.e_longitude = e_longitude;
	}

	public String getW_longitude() {
		return w_longitude;
	}

	public void setW_longitude(String w_longitude) {
		this.w_longitude = w_longitude;
	}

	public String getN_latitude() {
		return n_latitude;
	}

	public void setN_latitude(String n_latitude) {
		this.n_latitude = n_latitude;
	}

	public String getS_latitude() {
		return s_latitude;
	}

	public void setS_latitude(String s_latitude) {
		this.s_latitude = s_latitude;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getLocalStatus() {
		return localStatus;
	}

	public void setLocalStatus(String localStatus) {
		this.localStatus = localStatus;
	}

	public String getWorkStatus() {
		return workStatus;
	}

	public void setWorkStatus(String workStatus) {
		this.workStatus = workStatus;
	}

	public boolean isExeStatus_lock() {
		return exeStatus_lock;
	}

	public void setExeStatus_lock(boolean exeStatus_lock) {
		this.exeStatus_lock = exeStatus_lock;
	}

	public boolean isLock() {
		return isLock;
	}

	public void setLock(boolean isLock) {
		this.isLock = isLock;
	}

	/**
	 * The value comes from the JSON key "temperature_c", not from a key named after this property.
	 */
	public boolean isReleaseLock() {
		return isReleaseLock;
	}

	public void setReleaseLock(boolean isReleaseLock) {
		this.isReleaseLock = isReleaseLock;
	}

	public boolean isExeStatus_temperature_c() {
		return exeStatus_temperature_c;
	}

	public void setExeStatus_temperature_c(boolean exeStatus_temperature_c) {
		this.exeStatus_temperature_c = exeStatus_temperature_c;
	}

	/**
	 * This is null when the message had no "temperature" key, or when parsing stopped before
	 * reaching it.
	 */
	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public boolean isExeStatus_vehicle_engine() {
		return exeStatus_vehicle_engine;
	}

	public void setExeStatus_vehicle_engine(boolean exeStatus_vehicle_engine) {
		this.exeStatus_vehicle_engine = exeStatus_vehicle_engine;
	}

	public boolean isVehicle_engine() {
		return vehicle_engine;
	}

	public void setVehicle_engine(boolean vehicle_engine) {
		this.vehicle_engine = vehicle_engine;
	}

	public boolean isExeStatus_warm_up_close() {
		return exeStatus_warm_up_close;
	}

	public void setExeStatus_warm_up_close(boolean exeStatus_warm_up_close) {
		this.exeStatus_warm_up_close = exeStatus_warm_up_close;
	}

	public boolean isExeStatus_warm_up_delay() {
		return exeStatus_warm_up_delay;
	}

	public void setExeStatus_warm_up_delay(boolean exeStatus_warm_up_delay) {
		this.exeStatus_warm_up_delay = exeStatus_warm_up_delay;
	}

	public boolean isWarm_up_close() {
		return warm_up_close;
	}

	public void setWarm_up_close(boolean warm_up_close) {
		this.warm_up_close = warm_up_close;
	}

	public boolean isWarm_up_delay() {
		return warm_up_delay;
	}

	public void setWarm_up_delay(boolean warm_up_delay) {
		this.warm_up_delay = warm_up_delay;
	}

	public boolean isWarm_up_delay_fail() {
		return warm_up_delay_fail;
	}

	public void setWarm_up_delay_fail(boolean warm_up_delay_fail) {
		this.warm_up_delay_fail = warm_up_delay_fail;
	}

	public String getOff_time() {
		return off_time;
	}

	public void setOff_time(String off_time) {
		this.off_time = off_time;
	}

	public String getVoltage() {
		return voltage;
	}

	public void setVoltage(String voltage) {
		this.voltage = voltage;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isRemoter_dl_return() {
		return remoter_dl_return;
	}

	public void setRemoter_dl_return(boolean remoter_dl_return) {
		this.remoter_dl_return = remoter_dl_return;
	}

	public boolean isRepeatedFailure() {
		return repeatedFailure;
	}

	public void setRepeatedFailure(boolean repeatedFailure) {
		this.repeatedFailure = repeatedFailure;
	}

	/**
	 * Lists every field, including the seven flags derived from carStatus rather than the raw
	 * carStatus number. Any field not reached during parsing shows as false or null.
	 */
	@Override
	public String toString() {
		return "ReceiveData [exeStatus_state_c=" + exeStatus_state_c
				+ ", state_c=" + state_c + ", carDoorOpen=" + carDoorOpen
				+ ", bonnetOpen=" + bonnetOpen + ", carTailBoxOpen="
				+ carTailBoxOpen + ", engineOpen=" + engineOpen
				+ ", handBrakeStatus=" + handBrakeStatus + ", lockStatus="
				+ lockStatus + ", accOpen=" + accOpen
				+ ", exeStatus_position=" + exeStatus_position + ", position="
				+ position + ", data=" + data + ", direction=" + direction
				+ ", e_longitude=" + e_longitude + ", w_longitude="
				+ w_longitude + ", n_latitude=" + n_latitude + ", s_latitude="
				+ s_latitude + ", speed=" + speed + ", localStatus="
				+ localStatus + ", workStatus=" + workStatus
				+ ", exeStatus_lock=" + exeStatus_lock + ", isLock=" + isLock
				+ ", isReleaseLock=" + isReleaseLock
				+ ", exeStatus_temperature_c=" + exeStatus_temperature_c
				+ ", temperature=" + temperature
				+ ", exeStatus_vehicle_engine=" + exeStatus_vehicle_engine
				+ ", vehicle_engine=" + vehicle_engine
				+ ", exeStatus_warm_up_close=" + exeStatus_warm_up_close
				+ ", exeStatus_warm_up_delay=" + exeStatus_warm_up_delay
				+ ", warm_up_close=" + warm_up_close + ", warm_up_delay="
				+ warm_up_delay + ", warm_up_delay_fail="
				+ warm_up_delay_fail + ", off_time=" + off_time + ", voltage="
				+ voltage + ", time=" + time + ", remoter_dl_return="
				+ remoter_dl_return + ", repeatedFailure=" + repeatedFailure
				+ "]";
	}

}
