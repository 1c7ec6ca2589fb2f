/*
 * Singleton that sends car commands to the logged-in device through XPGWifiSDK and holds the user
 * and device session state. Account and binding calls pass straight to XPGWifiSDK, most of them
 * with the stored uid and token, so setUid and setToken must run first. Each car command goes
 * through cWrite, records its SendCommandType and adds a Message through MessageManager. cWrite
 * also arms a 30-second timeout, which fires unless cancleTimer4Timeout runs first. It restarts a
 * 5-second flag that callers can read through isIn_5_scends.
 */
package com.velrotro.pke.xpgsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.gizwits.pke.R;
import com.velrotro.pke.PKE_Application;
import com.velrotro.pke.activity.MainActivity;
import com.velrotro.pke.manager.MessageManager;
import com.velrotro.pke.model.Device;
import com.velrotro.pke.model.Message;
import com.velrotro.pke.utility.HttpUtil;
import com.velrotro.pke.utility.NetworkStatusUtil;
import com.velrotro.pke.utility.ShowDialog;
import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.xtremeprog.xpgconnect.XPGWifiDeviceListener;
import com.xtremeprog.xpgconnect.XPGWifiSDK;
import com.xtremeprog.xpgconnect.XPGWifiSDKListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandManager {

	/**
	 * Kind of the last command sent, defaulting to none; the timeout task reads it to decide
	 * whether to broadcast.
	 */
	public enum SendCommandType {
		lock, releaseLock, position, carStatus, startEngine, stopEngine, stopEngineDelay, stopEngineCountDown, none
	}

	// 发送命令类型，默认为无
	private SendCommandType sendCommandType = SendCommandType.none;

	// 单例
	private static CommandManager myCommandManager;

	// 应用上下文
	private Context ctx;

	/** 当前用户Id */
	private String uid;

	/** 当前用户的token */
	private String token;

	/** 设备列表 */
	private List<Device> deviceList;

	/** 用户是否登陆 */
	private boolean isUserLogin;

	/** 设备是否登陆 */
	private boolean isDeviceLogin;

	/**
	 * Target of every cWrite, set by loginDevice or setCurDevice; cWrite writes to it only after
	 * isDeviceLogin is true, so the device must be assigned before that flag is set.
	 */
	private XPGWifiDevice curDevice;

	/**
	 * Kept so that a device assigned later in loginDevice gets the same listener as one already
	 * present.
	 */
	private XPGWifiDeviceListener deviceListener;

	// 5秒内发送命令的标志
	private boolean in_5_scends;
	/**
	 * Length in milliseconds of the window that starts at each send.
	 */
	private final int num_5_scends = 5000;
	private Timer timer_4_in_5_scends;

	/**
	 * Together with timeoutPending this allows one armed timeout at a time; timeoutMillis is 30
	 * 000 ms.
	 */
	private Timer timer4Timeout;
	private boolean timeoutPending;
	private final int timeoutMillis = 1000 * 30;

	private CommandManager(Context ctx) {
		this.ctx = ctx;
		// Both timers are replaced by new instances on each send, so these first ones only give
		// non-null starting values.
		timer_4_in_5_scends = new Timer();
		timer4Timeout = new Timer();
	}

	/**
	 * Lazily created; only the ctx of the first call is kept, and later calls ignore their
	 * argument.
	 */
	public static CommandManager getInstance(Context ctx) {
		if (myCommandManager == null) {
			myCommandManager = new CommandManager(ctx);
		}
		return myCommandManager;
	}

	/**
	 * The SDK listener is global; the device listener is applied now if a device exists, otherwise
	 * stored for loginDevice.
	 */
	public void setListener(XPGWifiSDKListener sdkListener,
			XPGWifiDeviceListener deviceListener) {
		// 设置监听
		XPGWifiSDK.sharedInstance().setListener(sdkListener);
		this.deviceListener = deviceListener;
		if(curDevice!=null){
			curDevice.setListener(deviceListener);
		}
	}

	/**
	 * 通过手机号码和验证码注册用户
	 * 
	 * @param phoneNumber
	 *            手机号码
	 * @param password
	 *            用户密码
	 * @param verifyCode
	 *            验证码
	 */
	public void registerUser(String phoneNumber, String password,
			String verifyCode) {
		XPGWifiSDK.sharedInstance().registerUserByPhoneAndCode(phoneNumber,
				password, verifyCode);
	}

	/**
	 * 通过手机号码和验证码重置密码
	 * 
	 * @param phoneNumber
	 *            用户手机号
	 * @param verifyCode
	 *            验证码
	 * @param newPassword
	 *            新密码
	 */
	public void resetPassword(String phoneNumber, String verifyCode,
			String newPassword) {
		XPGWifiSDK.sharedInstance().changeUserPasswordByCode(phoneNumber,
				verifyCode, newPassword);
	}

	/**
	 * 用户登陆
	 * 
	 * @param userName
	 *            用户名
	 * @param password
	 *            用户密码
	 */
	public void userLoginWithUserName(String userName, String password) {
		XPGWifiSDK.sharedInstance().userLoginWithUserName(userName, password);

	}

	// 断开当前连接设备
	public void disconnectDevice() {
		if (null != curDevice) {
			curDevice.disconnect();
		}
	}

	// 获取绑定的设备
	public void getBoundDevices() {
		XPGWifiSDK.sharedInstance().getBoundDevices(uid, token,
				"YOUR_APP_ID");
	}

	/* 绑定设备 */
	public String[] bindDevice(String mac, String remark) throws Exception {
		// The returned array holds the did at index 0 and the passcode at index 1, and the caller
		// receives it unchanged.
		String[] strs = HttpUtil.getInstance().getDeviceDidAndPasscode(mac);
		String did = strs[0];
		String pwd = strs[1];
		// 同步绑定设备到服务器
		XPGWifiSDK.sharedInstance().bindDevice(uid, token, did, pwd, remark);
		return strs;
	}

	// 解除设备绑定
	public void unbindDevice(String did, String passcode) {
		XPGWifiSDK.sharedInstance().unbindDevice(uid, token, did, passcode);
	}

	/* 更新密码 */
	public void updatePwd(String token, String oldPwd, String newPwd) {
		// Uses the token passed in, not the stored field.
		XPGWifiSDK.sharedInstance()
				.changeUserPassword(token, oldPwd, newPwd);
	}

	// 车辆上锁 1
	public int lock() {
		// The type is set and the Message added even when cWrite returns early for lack of network
		// or device login. The Message starts with a failure detail, and its id is returned so the
		// caller can find that record again.
		cWrite("lock", true);
		sendCommandType = SendCommandType.lock;
		
		Message msg = new Message();
		msg.setContent("set_lock_car");
		msg.setDetail("lock_fail");
		msg.setTime(System.currentTimeMillis() + "");
		msg.setExpanded(0);
		int id=MessageManager.getInstance().addOneMessage(msg);
		return id;
	}

	// 车辆解锁 2
	public int releaseLock() {
		// Same pattern as lock: write, record the type, log a Message with a failure detail and
		// return its id.
		cWrite("temperature_c", true);
		sendCommandType = SendCommandType.releaseLock;
		
		Message msg = new Message();
		msg.setContent("set_open_lock");
		msg.setDetail("unlock_fail");
		msg.setTime(System.currentTimeMillis() + "");
		msg.setExpanded(0);
		int id=MessageManager.getInstance().addOneMessage(msg);
		return id;
	}

	// 车辆状态 3
	public int getCarStatus() {
		cWrite("state_c", true);
		sendCommandType = SendCommandType.carStatus;
		
		Message msg = new Message();
		msg.setContent("car_status");
		msg.setDetail("car_situation_check_fail");
		msg.setTime(System.currentTimeMillis() + "");
		msg.setExpanded(0);
		int id=MessageManager.getInstance().addOneMessage(msg);
		return id;
	}

	// 车辆位置 4
	public int getPosition() {
		cWrite("position", true);
		sendCommandType = SendCommandType.position;
		
		Message msg = new Message();
		msg.setContent("locate");
		msg.setDetail("locate");
		msg.setTime(System.currentTimeMillis() + "");
		msg.setExpanded(0);
		int id=MessageManager.getInstance().addOneMessage(msg);
		return id;
	}

	// 发送启动引擎命令 5
	public int startEngine() {
		cWrite("vehicle_engine", true);
		sendCommandType = SendCommandType.startEngine;
		
		Message msg = new Message();
		msg.setContent("start");
		msg.setDetail("start_fail");
		msg.setTime(System.currentTimeMillis() + "");
		msg.setExpanded(0);
		int id=MessageManager.getInstance().addOneMessage(msg);
		return id;
	}

	// 停止引擎 6
	public int stopEngine() {
		cWrite("warm_up_close", true);
		sendCommandType = SendCommandType.stopEngine;
		
		Message msg = new Message();
		msg.setContent("situation_remote_delay");
		msg.setDetail("situation_remote_delay_fail");
		msg.setTime(System.currentTimeMillis() + "");
		msg.setExpanded(0);
		int id=MessageManager.getInstance().addOneMessage(msg);
		return id;
	}

	// 引擎延时 7
	public int stopEngineDelay() {
		cWrite("warm_up_delay", true);
		sendCommandType = SendCommandType.stopEngineDelay;
		
		Message msg = new Message();
		msg.setContent("stop_delay");
		msg.setDetail("stop_delay_fail");
		msg.setTime(System.currentTimeMillis() + "");
		msg.setExpanded(0);
		int id=MessageManager.getInstance().addOneMessage(msg);
		return id;
	}

	// 停止引擎倒计时设置 8
	public void stopEngineCountDown(byte[] hours) {
		// Unlike the other commands this writes a byte array, logs no Message and returns nothing.
		cWrite("off_time", hours);
		sendCommandType = SendCommandType.stopEngineCountDown;
	}

	/**
	 * The listener is attached before login so that login callbacks reach deviceListener.
	 */
	public void loginDevice(XPGWifiDevice device) {
		curDevice = device;
		// 登陆设备
		curDevice.setListener(deviceListener);
		curDevice.login(uid, token);
		// 登陆推送服务
		Set<String> set = new HashSet<String>();
		if (null != curDevice) {
			// The device did is registered as a JPush tag for this app install.
			set.add(curDevice.getDid());
			JPushInterface.setTags(ctx, set, new TagAliasCallback() {

				@Override
				public void gotResult(int resultCode, String alias, Set<String> tags) {
					// The tag result is only printed; failure is not retried.
					System.out.println("设置tag 返回-----code:" + resultCode + " msg:" + alias);
				}
			});
		}
	}

	// 封装的发送命令的接口
	public void cWrite(String key, Object value) {
		// Network is checked first, then device login; either failure shows a dialog and returns
		// before any write or timer starts.
		if (!NetworkStatusUtil.isConnected(ctx)) {
			ShowDialog.instance().showTextDialogByString(
					ctx.getApplicationContext(),
					ctx.getResources().getString(R.string.tips_tips),
					ctx.getResources().getString(R.string.phone_net_available),
					true);
			return;
		} else {
			if (!isDeviceLogin()) {
				ShowDialog.instance().showTextDialogByString(
						ctx.getApplicationContext(),
						ctx.getResources().getString(R.string.tips_tips),
						ctx.getResources().getString(R.string.device_net_error),
						true);
				return;
			}
		}

		try {
			// For example cWrite("lock", true) writes {"cmd":1,"entity0":{"lock":true}}.
			JSONObject jsonsend = new JSONObject();
			jsonsend.put("cmd", 1);
			JSONObject jsonparam = new JSONObject();
			jsonparam.put(key, value);
			jsonsend.put("entity0", jsonparam);
			curDevice.write(jsonsend.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A send made while a timeout is pending does not restart it, so the timeout counts from
		// the first unanswered send: sends at 0 s and 20 s give one dialog at 30 s.
		if (!timeoutPending) {
			// 设置超时计时中标志
			timeoutPending = true;
			// 新建计时器
			timer4Timeout = new Timer();
			timer4Timeout.schedule(new TimerTask() {

				@Override
				public void run() {
					// TimerTask runs on the timer's background thread, so the dialog and broadcast
					// are posted to the main looper.
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							System.out.println("发送命令超时。。。。。");
							ShowDialog.instance().showTextDialogByString(
									PKE_Application.getInstance(),
									PKE_Application.getInstance().getResources()
											.getString(R.string.tips_tips),
									PKE_Application.getInstance()
											.getResources()
											.getString(R.string.check_net),
									true);
							// Only a timed-out startEngine broadcasts, with extra type 2 and the
							// action set to the simple name of MainActivity.
							if (sendCommandType == SendCommandType.startEngine) {
								Intent intent = new Intent();
								intent.putExtra("type", 2);
								intent.setAction(MainActivity.class
										.getSimpleName());
								LocalBroadcastManager.getInstance(ctx)
										.sendBroadcast(intent);
							}
						}
					});
					// Cleared on the timer thread, before the posted runnable runs, so the next
					// cWrite can arm a new timeout.
					timer4Timeout = null;
					timeoutPending = false;
				}
			}, timeoutMillis);
		}

		// 每次发送，都必须设置入5秒内标志，和启动计时5秒任务
		cancleTimer4_in_5_scends();
		in_5_scends = true;
		timer_4_in_5_scends = new Timer();
		timer_4_in_5_scends.schedule(new TimerTask() {
			
			@Override
			public void run() {
				in_5_scends = false;
				timer_4_in_5_scends = null;
			}
		}, num_5_scends);
	}
	
	//取消超时的定时任务
	public void cancleTimer4Timeout() {
		// Cancelling stops the pending task, so neither dialog nor broadcast appears; with no
		// timer it only resets the flag.
		if (timer4Timeout != null) {
			timer4Timeout.cancel();
		}
		timer4Timeout = null;
		timeoutPending = false;
	}

	public List<Device> getDeviceList() {
		return deviceList;
	}

	public void setDeviceList(List<Device> deviceList) {
		this.deviceList = deviceList;
	}

	/**
	 * The flag is reset only when a timer exists; a flag set through setIn_5_scends with no timer
	 * stays as it is.
	 */
	public void cancleTimer4_in_5_scends() {
		if (timer_4_in_5_scends != null) {
			timer_4_in_5_scends.cancel();
			timer_4_in_5_scends = null;
			in_5_scends = false;
		}
	}

	/**
	 * Unlike loginDevice, this attaches no listener, does no login and sets no push tag.
	 */
	public void setCurDevice(XPGWifiDevice curDevice) {
		this.curDevice = curDevice;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isUserLogin() {
		return isUserLogin;
	}

	public void setUserLogin(boolean isUserLogin) {
		this.isUserLogin = isUserLogin;
	}

	public boolean isDeviceLogin() {
		return isDeviceLogin;
	}

	public void setDeviceLogin(boolean isDeviceLogin) {
		this.isDeviceLogin = isDeviceLogin;
	}

	public SendCommandType getSendCommandType() {
		return sendCommandType;
	}

	public void setSendCommandType(SendCommandType sendCommandType) {
		this.sendCommandType = sendCommandType;
	}

	/**
	 * True while within 5 s of the latest cWrite that passed the network and login checks.
	 */
	public boolean isIn_5_scends() {
		return in_5_scends;
	}

	public void setIn_5_scends(boolean in_5_scends) {
		this.in_5_scends = in_5_scends;
	}

	public Timer getTimer_4_in_5_scends() {
		return timer_4_in_5_scends;
	}

	public void setTimer_4_in_5_scends(Timer timer_4_in_5_scends) {
		this.timer_4_in_5_scends = timer_4_in_5_scends;
	}

	public Timer getTimer4Timeout() {
		return timer4Timeout;
	}

	public void setTimer4Timeout(Timer timer4Timeout) {
		this.timer4Timeout = timer4Timeout;
	}

	/**
	 * True from arming a timeout until it fires or cancleTimer4Timeout runs.
	 */
	public boolean isTimeoutPending() {
		return timeoutPending;
	}

	public void setTimeoutPending(boolean timeoutPending) {
		this.timeoutPending = timeoutPending;
	}
	
}
