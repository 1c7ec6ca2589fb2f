// Stand-in for the vendor SDK's device (com.xtremeprog.xpgconnect.XPGWifiDevice): the car's
// keyless-entry module as the cloud reaches it. It keeps the car's state (starts parked: locked,
// doors closed, engine off, hand brake on), carries out the app's commands {"cmd":1,"entity0":{key:
// value}} and reports the state back through didReceiveData as {"data": {"entity0": {...}}}, on the
// main thread after the call returns. Test hooks (the host's part): set... (car state), setOnline,
// setAnswering, setRepeatedFailure, raiseAlarm, report, isLocked, isEngineOn, getLastCommand.
package com.xtremeprog.xpgconnect;

import android.util.Base64;

import cn.jpush.android.api.JPushInterface;

import java.net.InetAddress;
import java.util.Calendar;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XPGWifiDevice {
	private static final int ERROR_OFFLINE = 9101;
	private static final int ERROR_NOT_BOUND = 9102;

	private final String did;
	private final String passcode;
	private final String ipAddress = InetAddress.getLoopbackAddress().getHostAddress();
	private volatile String mac;
	private volatile String remark = "";
	private volatile XPGWifiDeviceListener listener;

	private boolean online = true;
	private boolean loggedIn;
	private boolean answering = true;
	private boolean repeatedFailure;
	private String lastCommand;

	// the car
	private boolean locked = true;
	private boolean doorOpen;
	private boolean trunkOpen;
	private boolean bonnetOpen;
	private boolean engineOn;
	private boolean accOn;
	private boolean handBrakeOn = true;
	private String temperature = "25";
	private String voltage = "12.6";
	private double latitude = 22.543096;
	private double longitude = 114.057865;
	/** 1 east, 2 south, 3 west, 4 north */
	private int direction = 1;
	private int speed;
	/** Base64 of the engine-off hours the app set last */
	private String offTime = Base64.encodeToString(new byte[] { 0 }, Base64.NO_WRAP);

	XPGWifiDevice(String did, String passcode, String mac) {
		this.did = did;
		this.passcode = passcode;
		this.mac = mac;
	}

	public String getDid() {
		return did;
	}

	public String getPasscode() {
		return passcode;
	}

	public String getRemark() {
		return remark;
	}

	void setRemark(String remark) {
		this.remark = remark;
	}

	public String getIPAddress() {
		return ipAddress;
	}

	public String getMacAddress() {
		return mac;
	}

	void setMacAddress(String mac) {
		this.mac = mac;
	}

	public synchronized boolean isOnline() {
		return online;
	}

	public void setListener(XPGWifiDeviceListener listener) {
		this.listener = listener;
	}

	/** Answers didLogin: 0 when the device is online and bound to the user holding the token. */
	public void login(String uid, String token) {
		boolean bound = XPGWifiSDK.isBound(uid, token, did);
		final int result;
		synchronized (this) {
			if (!answering) {
				return;
			}
			if (!online) {
				result = ERROR_OFFLINE;
			} else if (!bound) {
				result = ERROR_NOT_BOUND;
			} else {
				loggedIn = true;
				result = 0;
			}
		}
		XPGWifiSDK.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.didLogin(XPGWifiDevice.this, result);
				}
			}
		});
	}

	public void disconnect() {
		endLogin();
		answerDisconnected();
	}

	/** Carries out the command when logged in and answering, then reports the car's state. */
	public void write(String json) {
		String report;
		synchronized (this) {
			lastCommand = json;
			if (!loggedIn || !answering) {
				return;
			}
			try {
				JSONObject command = new JSONObject(json).getJSONObject("entity0");
				JSONObject entity = state();
				Iterator<String> keys = command.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					execute(key, command.get(key), entity);
				}
				report = new JSONObject().put("entity0", entity).toString();
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
		}
		send("data", report);
	}

	synchronized void endLogin() {
		loggedIn = false;
	}

	private void execute(String key, Object value, JSONObject report) throws JSONException {
		if ("off_time".equals(key)) {
			offTime = value instanceof JSONArray ? hours((JSONArray) value) : String.valueOf(value);
			report.put("off_time", offTime);
			return;
		}
		if (!report.has(key) || !Boolean.TRUE.equals(value)) {
			return;
		}
		boolean blocked = doorOpen || trunkOpen || bonnetOpen || accOn;
		boolean done = !repeatedFailure;
		if ("lock".equals(key)) {
			done = done && !blocked;
			locked = locked || done;
		} else if ("temperature_c".equals(key)) {
			locked = locked && !done;
		} else if ("vehicle_engine".equals(key)) {
			done = done && !blocked;
			engineOn = engineOn || done;
		} else if ("warm_up_close".equals(key)) {
			done = done && !accOn;
			engineOn = engineOn && !done;
		} else if ("warm_up_delay".equals(key)) {
			done = done && engineOn && !accOn;
			report.put("warm_up_delay_fail", !done);
		}
		report.put(key, true);
		report.put("exeStatus_" + key, done);
		status(report);
	}

	/** The car's state; every command flag false. */
	private JSONObject state() throws JSONException {
		JSONObject entity = new JSONObject();
		String[] commands = { "state_c", "position", "lock", "temperature_c", "vehicle_engine", "warm_up_close",
				"warm_up_delay" };
		for (String command : commands) {
			entity.put(command, false);
			entity.put("exeStatus_" + command, false);
		}
		entity.put("warm_up_delay_fail", false);
		entity.put("remoter_dl_return", false);
		entity.put("repeatedFailure", repeatedFailure);
		entity.put("off_time", offTime);
		Calendar now = Calendar.getInstance();
		entity.put("data", bcd(now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100
				+ now.get(Calendar.DAY_OF_MONTH), 4));
		entity.put("time", bcd(now.get(Calendar.HOUR_OF_DAY) * 10000 + now.get(Calendar.MINUTE) * 100
				+ now.get(Calendar.SECOND), 3));
		entity.put("e_longitude", bcd(longitude > 0 ? Math.round(longitude * 1000000) : 0, 5));
		entity.put("w_longitude", bcd(longitude < 0 ? Math.round(-longitude * 1000000) : 0, 5));
		entity.put("n_latitude", bcd(latitude > 0 ? Math.round(latitude * 1000000) : 0, 5));
		entity.put("s_latitude", bcd(latitude < 0 ? Math.round(-latitude * 1000000) : 0, 5));
		entity.put("direction", direction);
		entity.put("speed", speed);
		entity.put("localStatus", 1);
		entity.put("voltage", voltage);
		status(entity);
		return entity;
	}

	/** The fields that a command can change. */
	private void status(JSONObject entity) throws JSONException {
		// bit 0 door, 1 bonnet, 2 trunk, 3 engine, 4 hand brake released, 5 locked, 6 ACC
		int carStatus = (doorOpen ? 1 : 0) | (bonnetOpen ? 2 : 0) | (trunkOpen ? 4 : 0) | (engineOn ? 8 : 0)
				| (handBrakeOn ? 0 : 16) | (locked ? 32 : 0) | (accOn ? 64 : 0);
		entity.put("carStatus", String.valueOf(carStatus));
		// 1 unlocked, 2 driving, 3 started remotely, 5 armed
		entity.put("workStatus", engineOn && accOn ? 2 : engineOn ? 3 : locked ? 5 : 1);
		if (temperature == null || temperature.length() == 0) {
			entity.remove("temperature");
		} else {
			entity.put("temperature", temperature);
		}
	}

	/** Digits of value as BCD in the given number of bytes, Base64 encoded. */
	private static String bcd(long value, int length) {
		byte[] bytes = new byte[length];
		for (int i = length - 1; i >= 0; i--) {
			bytes[i] = (byte) ((value / 10 % 10) << 4 | value % 10);
			value /= 100;
		}
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	private static String hours(JSONArray value) throws JSONException {
		byte[] bytes = new byte[value.length()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) value.getInt(i);
		}
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	private void send(String key, String value) {
		final ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<String, Object>();
		map.put(key, value);
		XPGWifiSDK.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.didReceiveData(XPGWifiDevice.this, map, 0);
				}
			}
		});
	}

	private void answerDisconnected() {
		XPGWifiSDK.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.didDisconnected(XPGWifiDevice.this, 0);
				}
			}
		});
	}

	/** Reports the state when a logged-in app listens and the car answers. */
	private void changed() {
		String report;
		synchronized (this) {
			if (!loggedIn || !answering) {
				return;
			}
			try {
				report = new JSONObject().put("entity0", state()).toString();
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		send("data", report);
	}

	/** Test hook: reports the car's state now (when logged in and answering). */
	public void report() {
		changed();
	}

	/** Test hook: the car raises an alarm (1 ACC, 2 foot brake, 3 door, 4 trunk, 5 bonnet): as "alters" to
	 * a logged-in app and as a push message to the phones tagged with the did. */
	public void raiseAlarm(int code) {
		boolean toApp;
		synchronized (this) {
			if (!answering) {
				return;
			}
			toApp = loggedIn;
		}
		try {
			String alters = new JSONObject().put("触发提示", code).toString();
			if (toApp) {
				send("alters", alters);
			}
			JPushInterface.pushToTag(did, alters, new JSONObject().put("status", code).put("did", did).toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Test hook: online or off; going off ends the login (didDisconnected), both say didDeviceOnline. */
	public void setOnline(final boolean online) {
		boolean wasLoggedIn;
		synchronized (this) {
			this.online = online;
			wasLoggedIn = loggedIn && !online;
			loggedIn = loggedIn && online;
		}
		if (wasLoggedIn) {
			answerDisconnected();
		}
		XPGWifiSDK.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.didDeviceOnline(XPGWifiDevice.this, online);
				}
			}
		});
	}

	/** Test hook: false makes the car take no command and answer nothing (time-outs). */
	public synchronized void setAnswering(boolean answering) {
		this.answering = answering;
	}

	/** Test hook: true makes the car fail every command, reporting repeatedFailure. */
	public void setRepeatedFailure(boolean repeatedFailure) {
		synchronized (this) {
			this.repeatedFailure = repeatedFailure;
		}
		changed();
	}

	public void setLocked(boolean locked) {
		synchronized (this) {
			this.locked = locked;
		}
		changed();
	}

	public void setDoorOpen(boolean open) {
		synchronized (this) {
			doorOpen = open;
		}
		changed();
	}

	public void setTrunkOpen(boolean open) {
		synchronized (this) {
			trunkOpen = open;
		}
		changed();
	}

	public void setBonnetOpen(boolean open) {
		synchronized (this) {
			bonnetOpen = open;
		}
		changed();
	}

	public void setEngineOn(boolean on) {
		synchronized (this) {
			engineOn = on;
		}
		changed();
	}

	public void setAccOn(boolean on) {
		synchronized (this) {
			accOn = on;
		}
		changed();
	}

	public void setHandBrakeOn(boolean on) {
		synchronized (this) {
			handBrakeOn = on;
		}
		changed();
	}

	/** Test hook: the inside temperature text; null or "" means no reading. */
	public void setTemperature(String temperature) {
		synchronized (this) {
			this.temperature = temperature;
		}
		changed();
	}

	public void setVoltage(String voltage) {
		synchronized (this) {
			this.voltage = voltage;
		}
		changed();
	}

	/** Test hook: GPS position (degrees, negative for south/west), direction (1 E, 2 S, 3 W, 4 N), km/h. */
	public void setPosition(double latitude, double longitude, int direction, int speed) {
		synchronized (this) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.direction = direction;
			this.speed = speed;
		}
		changed();
	}

	public synchronized boolean isLocked() {
		return locked;
	}

	public synchronized boolean isEngineOn() {
		return engineOn;
	}

	/** Test hook: the last JSON the app wrote, or null. */
	public synchronized String getLastCommand() {
		return lastCommand;
	}
}
