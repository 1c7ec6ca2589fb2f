/*
 * Holds app-wide settings: mutable static flags, a service name, broadcast action strings, a delay
 * value and open-platform credential fields.
 */
package com.velrotro.pke.content;

public class Constant {
	/**
	 * These flags are public and non-final, so they are process-wide state that any code can
	 * change at runtime.
	 */
	public static boolean test_phone = false;
	public static boolean test_log = false;
	public static boolean debug = false;
	public static boolean test_v2 = false;
	public static boolean isSaveLog = true;
	public static boolean sendMessageFlag = true;
	public static boolean closeTire = true;
	public static boolean isBackground = false;

	public static final String PKE_SERVICE_NAME = "com.velrotro.RemotePKE_Service";
	public static final String SETTING_SWITCH_SOFTWARE_PASSWORD = "SETTING_SWITCH_SOFTWARE_PASSWORD";
	/** 消息有过发送 */
	public static final String SMS_SEND_ACTION = "SMS_SEND_ACTION";
	/** 消息已像过收到 */
	public static final String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";
	/** 短信接收 广播ACTION **/
	public static final String ACTION_TELEPHONY_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	public static final int DELAY_TIME = 5000;

	// 开放平台
	public static final String APP_AUTH = "YOUR_APP_AUTH";
	public static final String APP_ID = "YOUR_APP_ID";
	public static final String APP_SECRET = "YOUR_APP_SECRET";
	public final static String PRODUCT_KEY = "YOUR_PRODUCT_KEY";

}
