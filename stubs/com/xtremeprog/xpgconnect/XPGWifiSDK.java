// Stand-in for the vendor's device-cloud SDK entry point (com.xtremeprog.xpgconnect.XPGWifiSDK): the
// account service (register, login, passwords) and the bindings of users to car modules. Everything
// is kept in memory, process-wide; every call answers through the listener on the main thread after
// the call returns: error 0 on success, otherwise a non-zero code and a message.
// Test hooks (the host's part, not the app's): reset, addUser, addDevice, addBoundDevice, findDevice.
package com.xtremeprog.xpgconnect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.velrotro.pke.stub.OpenApiServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class XPGWifiSDK {

	public enum XPGWifiLogLevel {
		XPGWifiLogLevelAll
	}

	private static final String TAG = "XPGWifiSDK";

	private static final int ERROR_USER_OR_PASSWORD = 9001;
	private static final int ERROR_PHONE_REGISTERED = 9002;
	private static final int ERROR_VERIFY_CODE = 9003;
	private static final int ERROR_OLD_PASSWORD = 9004;
	private static final int ERROR_TOKEN = 9005;
	private static final int ERROR_DEVICE = 9006;
	private static final int ERROR_NOT_BOUND = 9007;

	private static XPGWifiSDK instance;

	/** phone -> user */
	private static final Map<String, User> users = new LinkedHashMap<String, User>();
	/** did -> car module */
	private static final Map<String, XPGWifiDevice> devices = new LinkedHashMap<String, XPGWifiDevice>();

	private XPGWifiSDKListener listener;
	private boolean printLog;

	private static class User {
		String uid;
		String password;
		String token;
		/** dids of the bound devices, in binding order */
		List<String> dids = new ArrayList<String>();
	}

	private XPGWifiSDK() {
	}

	public static synchronized XPGWifiSDK sharedInstance() {
		if (instance == null) {
			instance = new XPGWifiSDK();
		}
		return instance;
	}

	public void startWithAppID(Context context, String appId) {
		log("started for app " + appId);
	}

	public void setLogLevel(XPGWifiLogLevel level, String logFile, boolean printToConsole) {
		printLog = printToConsole;
	}

	public void setListener(XPGWifiSDKListener listener) {
		this.listener = listener;
	}

	public void registerUserByPhoneAndCode(final String phone, String password, String code) {
		final int error;
		final String message;
		User user = null;
		synchronized (XPGWifiSDK.class) {
			if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
				error = ERROR_USER_OR_PASSWORD;
				message = "phone number and password are required";
			} else if (users.containsKey(phone)) {
				error = ERROR_PHONE_REGISTERED;
				message = "phone number already registered";
			} else if (!isSentCode(phone, code)) {
				error = ERROR_VERIFY_CODE;
				message = TextUtils.isEmpty(code) ? "verify code is empty" : "wrong verify code";
			} else {
				user = newUser(phone, password);
				user.token = newId();
				error = 0;
				message = "ok";
			}
		}
		final String uid = user == null ? null : user.uid;
		final String token = user == null ? null : user.token;
		log("register " + phone + ": " + error);
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.didRegisterUser(error, message, uid, token);
				}
			}
		});
	}

	public void userLoginWithUserName(String userName, String password) {
		final int error;
		final String message;
		String uid = null;
		String token = null;
		synchronized (XPGWifiSDK.class) {
			User user = userName == null ? null : users.get(userName);
			if (user == null || !user.password.equals(password)) {
				error = ERROR_USER_OR_PASSWORD;
				message = "unknown user or wrong password";
			} else {
				user.token = newId();
				uid = user.uid;
				token = user.token;
				error = 0;
				message = "ok";
			}
		}
		final String fUid = uid;
		final String fToken = token;
		log("login " + userName + ": " + error);
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.didUserLogin(error, message, fUid, fToken);
				}
			}
		});
	}

	public void changeUserPassword(String token, String oldPassword, String newPassword) {
		int error = 0;
		String message = "ok";
		synchronized (XPGWifiSDK.class) {
			User user = userByToken(null, token);
			if (user == null) {
				error = ERROR_TOKEN;
				message = "not logged in";
			} else if (!user.password.equals(oldPassword)) {
				error = ERROR_OLD_PASSWORD;
				message = "wrong old password";
			} else if (TextUtils.isEmpty(newPassword)) {
				error = ERROR_USER_OR_PASSWORD;
				message = "new password is empty";
			} else {
				user.password = newPassword;
			}
		}
		answerPassword(error, message);
	}

	public void changeUserPasswordByCode(String phone, String code, String newPassword) {
		int error = 0;
		String message = "ok";
		synchronized (XPGWifiSDK.class) {
			User user = phone == null ? null : users.get(phone);
			if (user == null) {
				error = ERROR_USER_OR_PASSWORD;
				message = "unknown user";
			} else if (!isSentCode(phone, code)) {
				error = ERROR_VERIFY_CODE;
				message = TextUtils.isEmpty(code) ? "verify code is empty" : "wrong verify code";
			} else if (TextUtils.isEmpty(newPassword)) {
				error = ERROR_USER_OR_PASSWORD;
				message = "new password is empty";
			} else {
				user.password = newPassword;
			}
		}
		answerPassword(error, message);
	}

	/** Answers didDiscovered with the user's bound devices (any product). */
	public void getBoundDevices(String uid, String token, String productKey) {
		final int error;
		final List<XPGWifiDevice> list = new ArrayList<XPGWifiDevice>();
		synchronized (XPGWifiSDK.class) {
			User user = userByToken(uid, token);
			if (user == null) {
				error = ERROR_TOKEN;
			} else {
				error = 0;
				for (String did : user.dids) {
					list.add(devices.get(did));
				}
			}
		}
		log("bound devices of " + uid + ": " + error + ", " + list.size());
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.didDiscovered(error, list);
				}
			}
		});
	}

	/**
	 * Binds any did/passcode to a logged-in user: a did seen before (through addDevice or an earlier
	 * bind) must come with its passcode; a new one becomes a new car module with no known MAC.
	 */
	public void bindDevice(String uid, String token, final String did, String passcode, String remark) {
		int error = 0;
		String message = "ok";
		synchronized (XPGWifiSDK.class) {
			User user = userByToken(uid, token);
			XPGWifiDevice device = did == null ? null : devices.get(did);
			if (user == null) {
				error = ERROR_TOKEN;
				message = "not logged in";
			} else if (TextUtils.isEmpty(did) || TextUtils.isEmpty(passcode)
					|| (device != null && !device.getPasscode().equals(passcode))) {
				error = ERROR_DEVICE;
				message = "wrong did or passcode";
			} else {
				if (device == null) {
					device = new XPGWifiDevice(did, passcode, "");
					devices.put(did, device);
				}
				device.setRemark(remark);
				if (!user.dids.contains(did)) {
					user.dids.add(did);
				}
			}
		}
		final int fError = error;
		final String fMessage = message;
		log("bind " + did + ": " + error);
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.didBindDevice(fError, fMessage, did);
				}
			}
		});
	}

	/** Unbinding also ends the device's login. */
	public void unbindDevice(String uid, String token, final String did, String passcode) {
		int error = 0;
		String message = "ok";
		synchronized (XPGWifiSDK.class) {
			User user = userByToken(uid, token);
			XPGWifiDevice device = did == null ? null : devices.get(did);
			if (user == null) {
				error = ERROR_TOKEN;
				message = "not logged in";
			} else if (device == null || !user.dids.contains(did)) {
				error = ERROR_NOT_BOUND;
				message = "device not bound";
			} else if (!device.getPasscode().equals(passcode)) {
				error = ERROR_DEVICE;
				message = "wrong passcode";
			} else {
				user.dids.remove(did);
				device.endLogin();
			}
		}
		final int fError = error;
		final String fMessage = message;
		log("unbind " + did + ": " + error);
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.didUnbindDevice(fError, fMessage, did);
				}
			}
		});
	}

	/** Test hook: forgets all users, bindings and devices. */
	public static synchronized void reset() {
		users.clear();
		devices.clear();
	}

	/** Test hook: a registered user (an existing one gets the new password). */
	public static synchronized void addUser(String phone, String password) {
		User user = users.get(phone);
		if (user == null) {
			newUser(phone, password);
		} else {
			user.password = password;
		}
	}

	/**
	 * Hook for the host and the open-API stand-in: the car module with this did, made on first use
	 * and the same one after; a MAC given later fills in one that was bound without a known MAC.
	 */
	public static synchronized XPGWifiDevice addDevice(String did, String passcode, String mac) {
		XPGWifiDevice device = devices.get(did);
		if (device == null) {
			device = new XPGWifiDevice(did, passcode, mac);
			devices.put(did, device);
		} else if (TextUtils.isEmpty(device.getMacAddress())) {
			device.setMacAddress(mac);
		}
		return device;
	}

	/** Test hook: addDevice, then bound to the (existing) user with that phone under the remark. */
	public static synchronized XPGWifiDevice addBoundDevice(String phone, String did, String passcode, String mac,
			String remark) {
		XPGWifiDevice device = addDevice(did, passcode, mac);
		device.setRemark(remark);
		User user = users.get(phone);
		if (user == null) {
			throw new IllegalStateException("no user " + phone);
		}
		if (!user.dids.contains(did)) {
			user.dids.add(did);
		}
		return device;
	}

	/** Test hook: the car module with this did or MAC (MAC case and ':'/'-' ignored), or null. */
	public static synchronized XPGWifiDevice findDevice(String didOrMac) {
		if (didOrMac == null) {
			return null;
		}
		if (devices.containsKey(didOrMac)) {
			return devices.get(didOrMac);
		}
		String mac = plainMac(didOrMac);
		for (XPGWifiDevice device : devices.values()) {
			if (!TextUtils.isEmpty(device.getMacAddress()) && plainMac(device.getMacAddress()).equals(mac)) {
				return device;
			}
		}
		return null;
	}

	/** Whether the user with this uid (any user when null) holds the token and has the device bound. */
	static synchronized boolean isBound(String uid, String token, String did) {
		User user = userByToken(uid, token);
		return user != null && user.dids.contains(did);
	}

	/** Runs on the main thread, after the current call returns. */
	static void post(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}

	private void answerPassword(final int error, final String message) {
		log("change password: " + error);
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.didChangeUserPassword(error, message);
				}
			}
		});
	}

	/** The code must be the last SMS code the open-API server sent to this phone. */
	private static boolean isSentCode(String phone, String code) {
		return !TextUtils.isEmpty(code) && code.equals(OpenApiServer.getLastSmsCode(phone));
	}

	private static User newUser(String phone, String password) {
		User user = new User();
		user.uid = newId();
		user.password = password;
		users.put(phone, user);
		return user;
	}

	private static User userByToken(String uid, String token) {
		if (TextUtils.isEmpty(token)) {
			return null;
		}
		for (User user : users.values()) {
			if (token.equals(user.token) && (uid == null || uid.equals(user.uid))) {
				return user;
			}
		}
		return null;
	}

	private static String plainMac(String mac) {
		return mac.replaceAll("[:\\-]", "").toUpperCase();
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private void log(String text) {
		if (printLog) {
			Log.i(TAG, text);
		}
	}
}
