/*
 * Main control screen for a remote car-key app: it signs the user in, picks and logs into a bound
 * device, and turns slider, engine-view and button gestures into lock, unlock and engine-start
 * requests. Login and device calls go through CommandManager, whose results come back as the
 * overridden did* callbacks and as local broadcasts. Device data reaches didReceiveData, is parsed
 * into ReceiveData and is handed to mHandler, which runs updateView on the main thread. updateView
 * redraws the lights and marks stored messages as successful. Each network request queues handler
 * message 0, a 60-second timeout dialog, and each matching callback removes it.
 */
package com.velrotro.pke.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.gizwits.pke.R;
import com.velrotro.pke.PKE_Application;
import com.velrotro.pke.activity.password.PasswordInputActivity;
import com.velrotro.pke.activity.setting.LoginActivity;
import com.velrotro.pke.activity.setting.SettingActivity;
import com.velrotro.pke.content.PKEContent;
import com.velrotro.pke.dao.MessageDao;
import com.velrotro.pke.manager.MessageManager;
import com.velrotro.pke.manager.SettingManager;
import com.velrotro.pke.model.Device;
import com.velrotro.pke.service.XCountDownService;
import com.velrotro.pke.utility.AlarmVoiceUtil;
import com.velrotro.pke.utility.NetworkStatusUtil;
import com.velrotro.pke.utility.ShowDialog;
import com.velrotro.pke.view.CustomDialog;
import com.velrotro.pke.view.listener.SliderListener;
import com.velrotro.pke.view.listener.StartEngineListener;
import com.velrotro.pke.view.view.RMainPageSliderView;
import com.velrotro.pke.view.view.RMainStartEngineView;
import com.velrotro.pke.xpgsdk.CommandManager;
import com.velrotro.pke.xpgsdk.ReceiveData;
import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		SliderListener, StartEngineListener {
	private RMainPageSliderView svLeft;
	private RMainPageSliderView svRight;
	private RMainStartEngineView evStart;
	private ImageButton btnLocate;
	private ImageButton btnSituation;
	private ImageView ivStatus;
	private ImageView mainpage_light;

	private int windowHeight;
	private int windowWidth;
	/**
	 * Ids of pending command messages, where -1 means nothing is pending. updateView sets the
	 * success detail on the stored message once the device confirms the action, then resets the id
	 * to -1; the public static ones can be set from other classes.
	 */
	private int lockId = -1;
	private int unlockId = -1;
	public static int statusId = -1;
	private int startId = -1;
	public static int stopId = -1;
	public static int stopDelayId = -1;

	private AlarmVoiceUtil alarmVoiceUtil;

	private CommandManager commandManager;
	/**
	 * Last work status reported by the device; startEngine treats "2" as a running car that cannot
	 * be started.
	 */
	private String workStatus = "";
	/**
	 * Set when login could not run or the device dropped, so the next connectivity broadcast
	 * retries the login.
	 */
	private boolean isDisconnect;
	/**
	 * isSendStartCmd is true from a confirmed start request until the device reports the engine
	 * open or a door, boot, bonnet or ACC blocks the start; isEngineStart mirrors the last
	 * reported engine state.
	 */
	private boolean isSendStartCmd, isEngineStart;
	private boolean hasDevice;
	/**
	 * Lets onResume process the launch intent only once; later intents arrive through onNewIntent.
	 */
	private boolean isFirst = true;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Acts only when a failed or dropped connection is waiting and the phone is online
			// again, then clears the flag so repeated network broadcasts do not log in again.
			if (isDisconnect && NetworkStatusUtil.isConnected(MainActivity.this)) {
				userLogin(SettingManager.getInstance(MainActivity.this).getUsername(),
						SettingManager.getInstance(MainActivity.this).getLoginPassword());
				isDisconnect = false;
			}
		}
	};

	/**
	 * Handler codes: 0 is the 60-second request timeout, 1 re-fetches bound devices, 3 carries
	 * ReceiveData, 4 greys the status icon and sliders, and 5 is the engine-start timeout. Every
	 * message first dismisses any open dialog, so a timeout also hides the loading spinner.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ShowDialog.instance().dismissDialog();

			switch (msg.what) {
			case 3:
				ReceiveData data = (ReceiveData) msg.obj;
				try {
					updateView(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 0:
				ShowDialog.instance().showTextDialogByString(
						MainActivity.this,
						getString(R.string.tips_tips),
						getString(R.string.check_net), true);
				break;

			case 1:
				CommandManager.getInstance(MainActivity.this).getBoundDevices();
				break;

			case 4:
				ivStatus.setImageResource(R.drawable.icon_hui);
				svLeft.setIsLight(false);
				svRight.setIsLight(false);
				mainpage_light.setImageResource(R.drawable.deng_bg1);
				break;

			case 5:
				mainpage_light.setImageResource(R.drawable.deng_bg1);
				ShowDialog.instance().showTextDialogByString(
						MainActivity.this,
						getString(R.string.tips_tips),
						getString(R.string.exestatus_fail),
						true);
				break;
			
			}
		}

	};

	// Local broadcasts: 0 = start period ended, 1 = device disconnected, 2 = reset the light
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			if (type == 0) {
				ShowDialog.instance().showTextDialogByString(
						MainActivity.this,
						getString(R.string.tips_tips),
						getString(R.string.end_of_start), true);
				mainpage_light.setImageResource(R.drawable.deng_bg1);
				evStart.engineDown();
			} else if (type == 1) {
				// Reuses the device-dropped path with no device; the null argument is never read
				// there.
				didDisconnected(null, 0);
			} else if (type == 2) {
				mainpage_light.setImageResource(R.drawable.deng_bg1);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_page);
		alarmVoiceUtil = AlarmVoiceUtil.getInstance(this);
		// Screen size is read before initView, which passes it to the engine view.
		windowWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		windowHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		commandManager = CommandManager.getInstance(this);
		initView();
		// Login starts on create with the saved credentials; the local receiver is keyed by this
		// class's simple name as the action.
		userLogin(SettingManager.getInstance(this).getUsername(),
				SettingManager.getInstance(this).getLoginPassword());
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter(MainActivity.class.getSimpleName()));
	}

	/**
	 * Binds views and sets up both sliders as mirrored Left/Right controls before init(). It also
	 * registers mReceiver for Wi-Fi and connectivity changes, which onDestroy unregisters.
	 */
	public void initView() {
		svLeft = (RMainPageSliderView) findViewById(R.id.mainpage_left);
		svRight = (RMainPageSliderView) findViewById(R.id.mainpage_right);
		evStart = (RMainStartEngineView) findViewById(R.id.startengine);
		btnLocate = (ImageButton) findViewById(R.id.mainpage_condition);
		mainpage_light = (ImageView) findViewById(R.id.mainpage_light);
		btnSituation = (ImageButton) findViewById(R.id.main_temperature);
		ivStatus = (ImageView) findViewById(R.id.iv_status);

		setHeaderLeftVisibility(View.INVISIBLE);
		setHeaderRightButton(R.string.setting, this);
		setHeaderTitleVisibility(View.GONE);
		setHeaderLogoVisibility(View.VISIBLE);

		btnLocate.setOnClickListener(this);
		btnSituation.setOnClickListener(this);

		svLeft.setThumb(R.drawable.hua_l_bg1);
		svLeft.setThumbdown(R.drawable.hua_l_bg2);
		svLeft.setIcon(R.drawable.icon_suo1);
		svLeft.setIconDown(R.drawable.icon_suo1_down);
		svLeft.setBackground(R.drawable.hua_l_bg);
		svLeft.setMode(RMainPageSliderView.Mode.Left);
		svLeft.setSliderListener(this);
		svLeft.init();

		svRight.setThumb(R.drawable.hua_r_bg1);
		svRight.setThumbdown(R.drawable.hua_r_bg2);
		svRight.setIcon(R.drawable.icon_lock);
		svRight.setIconDown(R.drawable.icon_lock1);
		svRight.setBackground(R.drawable.hua_r_bg);
		svRight.setMode(RMainPageSliderView.Mode.Right);
		svRight.setSliderListener(this);
		svRight.init();

		evStart.setStartEngineListener(this);
		evStart.setWindowHeight(windowHeight);
		evStart.setWindowWidth(windowWidth);
		evStart.setTouch(true);
		evStart.initView();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, filter);

	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFirst) {
			onNewIntent(getIntent());
			isFirst = false;
		}
		// Resets the engine view in case it was left open when the screen was left.
		if (evStart.isOpen()) {
			evStart.engineDown();
		}
		// Opening the main screen counts as reading all alerts, so the launcher badge and the
		// stored unread count are cleared.
		ShortcutBadger.removeCount(this);
		SettingManager.getInstance(this).setUnReadCount(0);

		// Returning true consumes the touch and blocks the engine gesture. On ACTION_UP the result
		// is !isLogin(), which may also open the login or scan screen. For other actions the touch
		// passes only while the user is logged in and at least one device is stored.
		evStart.setOnTouchListener(new View.OnTouchListener() {

			// Consumes the touch (blocks the engine view) while not logged in or without a device
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hasDevice = false;
				List<Device> list = CommandManager.getInstance(MainActivity.this)
						.getDeviceList();
				if (list != null && list.size() > 0) {
					hasDevice = true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					return !isLogin();
				}
				return !(CommandManager.getInstance(getApplicationContext())
						.isUserLogin() && hasDevice);
			}
		});
	}

	/**
	 * Offline: shows a tip and sets isDisconnect so mReceiver retries later. Online with both
	 * fields non-empty: queues the 60-second timeout, starts login and shows the loading dialog.
	 * With an empty field nothing happens.
	 */
	public void userLogin(String userName, String password) {
		if (!NetworkStatusUtil.isConnected(this)) {
			ShowDialog.instance().showTextDialogByString(
					getApplicationContext(),
					getString(R.string.tips_tips),
					getString(R.string.phone_net_available),
					true);
			isDisconnect = true;
		} else if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(userName)) {
			mHandler.sendEmptyMessageDelayed(0, 60000);
			System.out.println("sendmessage --------- userlogin");
			commandManager.userLoginWithUserName(userName, password);
			ShowDialog.instance().showLoadingDialog(this);
		}
	}

	/**
	 * Returns true only when the user is logged in and the device list is non-empty. Otherwise it
	 * sends the user on: to the QR scanner (request 0) when there is no device, or to
	 * LoginActivity when not logged in.
	 */
	private boolean isLogin() {
		boolean result = false;
		if (commandManager.isUserLogin()) {
			if (commandManager.getDeviceList() != null
					&& commandManager.getDeviceList().size() > 0) {
				result = true;
			} else {
				Intent openCameraIntent = new Intent(MainActivity.this,
						CaptureActivity.class);
				startActivityForResult(openCameraIntent, 0);
			}
		} else {
			startActivity(new Intent(MainActivity.this, LoginActivity.class));
		}
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		svLeft.recycleBitmap();
		svRight.recycleBitmap();
		evStart.recycleBitmapAll();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		unregisterReceiver(mReceiver);
	}

	/**
	 * On success stores uid and token, marks the user logged in but the device not, and asks for
	 * bound devices under a new 60-second timeout; didDiscovered handles the answer. On failure
	 * only the loading dialog is closed.
	 */
	@Override
	public void didUserLogin(int error, String errorMessage, String uid,
			String token) {
		mHandler.removeMessages(0);
		System.out.println("remove message ---------");
		if (error == 0) {
			System.out.println("用户登陆成功！");
			commandManager.setUid(uid);
			commandManager.setToken(token);
			commandManager.setUserLogin(true);
			commandManager.setDeviceLogin(false);
			mHandler.sendEmptyMessageDelayed(0, 60000);
			System.out.println("sendmessage --------- getBound");
			commandManager.getBoundDevices();
		}else{
			ShowDialog.instance().dismissDialog();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back also tells the application to exit. The password flag lets the base class ask for
		// the app password the next time the app opens.
		PKE_Application pke_Application = (PKE_Application)getApplication();
		pke_Application.exit();
		if (SettingManager.getInstance(this).isPasswordSwitchOn()) {
			isNeedStartPasswordInputAct = true;
		} else {
			isNeedStartPasswordInputAct = false;
		}
	}

	@Override
	public void didDiscovered(int error, List<XPGWifiDevice> devicesList) {
		mHandler.removeMessages(0);
		System.out.println("remove message ---------");
		if (error == 0) {
			// conDevice runs before the converted list is stored, so during it CommandManager
			// still holds the previous device list.
			if (devicesList != null && devicesList.size() > 0) {
				conDevice(devicesList);
				List<Device> list = new ArrayList<Device>();
				for (XPGWifiDevice xpgDevice : devicesList) {
					Device dev = new Device();
					dev.setDid(xpgDevice.getDid());
					dev.setPasscode(xpgDevice.getPasscode());
					dev.setRemark(xpgDevice.getRemark());
					dev.setIp(xpgDevice.getIPAddress());
					dev.setMac(xpgDevice.getMacAddress());
					list.add(dev);
				}
				CommandManager.getInstance(this).setDeviceList(list);
			}else{
				ShowDialog.instance().dismissDialog();
			}
		} else{
			ShowDialog.instance().dismissDialog();
		}

	}

	@Override
	public void didDeviceOnline(XPGWifiDevice device, boolean isOnline) {
		if (isOnline) {
			CommandManager.getInstance(this).loginDevice(device);
		}
	}

	/**
	 * Chooses one device to log into. With a saved MAC, only the matching device is used: online
	 * means login under a timeout, offline greys the UI (message 4) and re-fetches bound devices
	 * after 30 seconds (message 1). With no saved MAC, the first online device is used and its MAC
	 * saved. Returns after the first match; with no usable device the dialog closes.
	 */
	public void conDevice(List<XPGWifiDevice> devices) {
		// Cancels any pending retry and timeout so they cannot fire over this new attempt.
		mHandler.removeMessages(1);
		mHandler.removeMessages(0);
		System.out.println("remove message ---------");
		SettingManager settingManager = SettingManager.getInstance(this);
		String mac = settingManager.getCurrConMac();
		if (!TextUtils.isEmpty(mac)) {
			for (XPGWifiDevice device : devices) {
				System.out.println(device.getDid() + " "
						+ device.getMacAddress());
				if (mac.equalsIgnoreCase(device.getMacAddress())) {
					if (device.isOnline()) {
						mHandler.sendEmptyMessageDelayed(0, 60000);
						System.out.println("sendmessage --------- logindevice");
						commandManager.loginDevice(device);
					} else {
						mHandler.sendEmptyMessage(4);
						ShowDialog.instance().dismissDialog();
						mHandler.sendEmptyMessageDelayed(1, 30000);
					}
					return;
				}
			}
			ShowDialog.instance().dismissDialog();
		} else {
			for (XPGWifiDevice device : devices) {
				if (device.isOnline()) {
					mHandler.sendEmptyMessageDelayed(0, 60000);
					System.out.println("sendmessage --------- logindevice");
					commandManager.loginDevice(device);
					settingManager.setCurrConMac(device.getMacAddress());
					return;
				}
			}
			// no device is online
			ShowDialog.instance().dismissDialog();
		}
	}

	@Override
	public void didLogin(XPGWifiDevice device, int result) {
		mHandler.removeMessages(0);
		System.out.println("remove message --------- loginDevice");
		ShowDialog.instance().dismissDialog();
		// Result 0 means the device login succeeded; the icon change is posted to the main thread
		// because this callback may arrive on another thread.
		if (result == 0) {
			commandManager.setDeviceLogin(true);
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					ivStatus.setImageResource(R.drawable.icon_hui5);
				}
			});
			// Deletes the stored message whose id CommandManager gives as the car status.
			int id = CommandManager.getInstance(this).getCarStatus();
			MessageManager.getInstance().deleteMessageById(id);
		}
	}

	@Override
	public void didDisconnected(XPGWifiDevice device, int result) {
		// isDisconnect lets the next connectivity broadcast retry. While the user is still logged
		// in, the UI reset also sends message 1 to find and reconnect a device; otherwise only the
		// UI is reset.
		isDisconnect = true;
		commandManager.setDeviceLogin(false);
		if (commandManager.isUserLogin()) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					ivStatus.setImageResource(R.drawable.icon_hui);
					svLeft.setIsLight(false);
					svRight.setIsLight(false);
					mainpage_light.setImageResource(R.drawable.deng_bg1);
					mHandler.sendEmptyMessage(1);
				}

			});
		} else {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mainpage_light.setImageResource(R.drawable.deng_bg1);
					ivStatus.setImageResource(R.drawable.icon_hui);
					svLeft.setIsLight(false);
					svRight.setIsLight(false);
				}

			});
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent;
		switch (id) {
		case R.id.base_righttopbtn:
			intent = new Intent(MainActivity.this, SettingActivity.class);
			startActivity(intent);
			break;

		// Both buttons play a sound first, then need a device (isLogin) and the saved authority
		// flag; the map path also goes through the password screen.
		case R.id.mainpage_condition:
			alarmVoiceUtil.playOtherVoice();
			if (isLogin()) {
				hasAuthority = SettingManager.getInstance(MainActivity.this)
						.getHasAuthority();
				if (hasAuthority) {
					intent = new Intent(MainActivity.this,
							PasswordInputActivity.class);
					intent.putExtra("to_input_password", PKEContent.FROM_MAP);
					intent.putExtra("isNotFromOpenApp", true);
					startActivity(intent);
				} else {
					showPermissionTip4Click();
				}
			}

			break;
		case R.id.main_temperature:
			alarmVoiceUtil.playOtherVoice();
			if (isLogin()) {
				hasAuthority = SettingManager.getInstance(MainActivity.this)
						.getHasAuthority();
				if (hasAuthority) {
					Intent state_intent = new Intent(MainActivity.this,
							CarSituationActivity.class);
					startActivity(state_intent);
				} else {
					showPermissionTip4Click();
				}
			}
			break;
		}
	}

	@Override
	public void onStartArmed() {
		return;
	}

	@Override
	public void onStartDisarmed() {
		return;
	}

	@Override
	public void startEngine() {
		// With device and authority: a logged-in device with the engine off, or a device not
		// logged in, goes to password entry (request 1001). An engine already on with work status
		// "2" shows a car-running failure dialog. Any other running status opens CarStartActivity.
		if (isLogin()) {
			hasAuthority = SettingManager.getInstance(MainActivity.this)
					.getHasAuthority();
			if (hasAuthority) {
				if (CommandManager.getInstance(this).isDeviceLogin()) {
					if (!isEngineStart) {
						Intent intent = new Intent(MainActivity.this,
								PasswordInputActivity.class);
						intent.putExtra("to_input_password", PKEContent.FROM_START);
						intent.putExtra("isNotFromOpenApp", true);
						startActivityForResult(intent, 1001);
					} else if (isEngineStart && workStatus.equals("2")) {
						ShowDialog.instance().showDialog4LockAndStartEngine(
								MainActivity.this,
								"",
								getText(R.string.car_running)
										.toString()
										+ "\n"
										+ getText(
												R.string.start_engine_fail)
												.toString(), 2);
						evStart.engineDown();
					} else {
						evStart.engineDown();
						Intent intent = new Intent(MainActivity.this,
								CarStartActivity.class);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(MainActivity.this,
							PasswordInputActivity.class);
					intent.putExtra("to_input_password", PKEContent.FROM_START);
					intent.putExtra("isNotFromOpenApp", true);
					startActivityForResult(intent, 1001);
				}
			} else {
				showPermissionTip4Click();
			}
		}
	}

	@Override
	public void sliderIsDown(View view) {
		hasAuthority = SettingManager.getInstance(MainActivity.this)
				.getHasAuthority();
		Intent intent;
		switch (view.getId()) {
		case R.id.mainpage_left:
			alarmVoiceUtil.playSheFangVoice();
			if (isLogin()) {
				if (hasAuthority) {
					intent = new Intent(MainActivity.this,
							PasswordInputActivity.class);
					intent.putExtra("to_input_password", PKEContent.FROM_RELEASE_LOCK);
					intent.putExtra("isNotFromOpenApp", true);
					startActivityForResult(intent, 1003);
				} else {
					showPermissionTip4Click();
				}
			}
			break;
		case R.id.mainpage_right:
			alarmVoiceUtil.playSheFangVoice();
			if (isLogin()) {
				if (hasAuthority) {
					lockId = commandManager.lock();
				} else {
					showPermissionTip4Click();
				}
			}
			break;
		}
	}

	public void showToast(final Handler messageHandler, final String msg) {
		messageHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; cancelled results change nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:
				// 1001 is a confirmed start: message 5 shows a failure dialog after 60 seconds
				// unless updateView removes it when the engine opens or a failure repeats. The
				// animation and pending flag are set only if the device is logged in.
				mHandler.sendEmptyMessageDelayed(5, 60000);
				evStart.engineDown();
				if (CommandManager.getInstance(this).isDeviceLogin()) {
					AnimationDrawable drawable = (AnimationDrawable) getResources()
							.getDrawable(R.drawable.enginer_drawable);
					mainpage_light.setImageDrawable(drawable);
					drawable.start();
					isSendStartCmd = true;
					startId = data.getIntExtra("id", -1);
				}
				break;
			// 0 is the QR scan; its extras are forwarded to BindDeviceActivity, whose result comes
			// back as 1002.
			case 0:
				Intent intent = new Intent(MainActivity.this,
						BindDeviceActivity.class);
				intent.putExtras(data.getExtras());
				startActivityForResult(intent, 1002);
				break;
			case 1002:
				String did = data.getStringExtra("did");
				String passcode = data.getStringExtra("passcode");
				String remark = data.getStringExtra("remark");
				String mac = data.getStringExtra("mac");
				Device device = new Device();
				device.setDid(did);
				device.setPasscode(passcode);
				device.setRemark(remark);
				device.setMac(mac);
				List<Device> devices = CommandManager.getInstance(this)
						.getDeviceList();
				// If the list was empty, login runs again so the newly bound device is found and
				// connected; the device is then added to the list.
				if (devices == null) {
					devices = new ArrayList<Device>();
				}
				if (devices.size() == 0) {
					userLogin(SettingManager.getInstance(this).getUsername(),
							SettingManager.getInstance(this).getLoginPassword());
				}
				devices.add(device);
				CommandManager.getInstance(this).setDeviceList(devices);
				break;
			case 1003:
				unlockId = data.getIntExtra("id", -1);
				break;
			}
		}
	}

	/**
	 * The base class gets every report on the main looper. Only reports with a "data" string are
	 * parsed and sent to mHandler as message 3.
	 */
	@Override
	public void didReceiveData(XPGWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap, int result) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				MainActivity.super.didReceiveData(device, dataMap, result);
			}
		});

		if (dataMap == null || dataMap.get("data") == null) {
			return;
		}
		String dataStr = (String) dataMap.get("data");
		ReceiveData data = new ReceiveData(dataStr);
		mHandler.obtainMessage(3, data).sendToTarget();
	}

	/**
	 * Runs on the main thread. The order matters: the engine branch can clear isSendStartCmd,
	 * which decides whether the light is reset and the countdown service stopped just below.
	 */
	public void updateView(ReceiveData data) {
		workStatus = data.getWorkStatus();
		// Locked lights the right slider and unlocked the left one, so exactly one is lit.
		if (data.isLockStatus()) {
			svRight.setIsLight(true);
			svLeft.setIsLight(false);
		} else {
			svLeft.setIsLight(true);
			svRight.setIsLight(false);
		}

		isEngineStart = data.isEngineOpen();
		if (data.isEngineOpen()) {
			mHandler.removeMessages(5);
			
			Intent i = new Intent(this, XCountDownService.class);
			startService(i);
			// A start this screen asked for: if this activity is on top, CarStartActivity opens
			// with the start sound; otherwise a success dialog is shown.
			if (isSendStartCmd) {
				
				ActivityManager am=(ActivityManager)getSystemService(ACTIVITY_SERVICE);     
				List<ActivityManager.RunningTaskInfo> list=am.getRunningTasks(1);
				if(list.get(0).topActivity.getClassName().equals(MainActivity.class.getName())){
					Intent intent = new Intent(MainActivity.this,
							CarStartActivity.class);
					alarmVoiceUtil.playStartUp();
					startActivity(intent);
				}else{
					showStartEngine();
				}
				isSendStartCmd = false;
			}
			mainpage_light.setImageResource(R.drawable.deng_bg8);
		}
		if (!isSendStartCmd && !data.isEngineOpen()) {
			mainpage_light.setImageResource(R.drawable.deng_bg1);
			
			stopService(new Intent(this,XCountDownService.class));
		}
		if (data.isRepeatedFailure()){
			mHandler.removeMessages(5);
			mainpage_light.setImageResource(R.drawable.deng_bg1);
			ShowDialog.instance().showTextDialogByString(
					this,
					getString(R.string.tips_tips),
					getString(R.string.exestatus_fail),
					true);
		}
		if (data.isExeStatus_lock() && lockId != -1) {
			com.velrotro.pke.model.Message msg = MessageDao.getInstance()
					.findMessageByID(lockId);
			if (msg != null) {
				msg.setDetail("lock_success");
				MessageManager.getInstance().updateMessageById(lockId, msg);
				lockId = -1;
			}
		}
		// unlockId is resolved by either this status flag or an unlocked report below; whichever
		// comes first marks it and resets it to -1.
		if (data.isExeStatus_temperature_c() && unlockId != -1) {
			com.velrotro.pke.model.Message msg = MessageDao.getInstance()
					.findMessageByID(unlockId);
			if (msg != null) {
				msg.setDetail("unlock_success");
				MessageManager.getInstance().updateMessageById(unlockId, msg);
				unlockId = -1;
			}
		}
		if (!data.isLockStatus() && unlockId != -1) {
			com.velrotro.pke.model.Message msg = MessageDao.getInstance()
					.findMessageByID(unlockId);
			if (msg != null) {
				msg.setDetail("unlock_success");
				MessageManager.getInstance().updateMessageById(unlockId, msg);
				unlockId = -1;
			}
		}
		if (data.isState_c() && statusId != -1) {
			com.velrotro.pke.model.Message msg = MessageDao.getInstance()
					.findMessageByID(statusId);
			if (msg != null) {
				msg.setDetail("car_situation_check_success");
				MessageManager.getInstance().updateMessageById(statusId, msg);
				statusId = -1;
			}
		}
		if (data.isEngineOpen() && startId != -1) {
			com.velrotro.pke.model.Message msg = MessageDao.getInstance()
					.findMessageByID(startId);
			if (msg != null) {
				msg.setDetail("start_success");
				MessageManager.getInstance().updateMessageById(startId, msg);
				startId = -1;
			}
		}
		if (data.isExeStatus_warm_up_close() && stopId != -1) {
			com.velrotro.pke.model.Message msg = MessageDao.getInstance()
					.findMessageByID(stopId);
			if (msg != null) {
				msg.setDetail("situation_remote_delay_success");
				MessageManager.getInstance().updateMessageById(stopId, msg);
				stopId = -1;
			}
		}
		if (data.isExeStatus_warm_up_delay() && stopDelayId !=-1){
		     com.velrotro.pke.model.Message msg = MessageDao.getInstance().findMessageByID(stopDelayId);
		     if (msg !=null){
		     msg.setDetail("stop_delay_success");
		     MessageManager.getInstance().updateMessageById(stopDelayId, msg);
		     stopDelayId =-1;}
		     }
		// A pending start is cancelled when ACC, a door, the boot or the bonnet is reported open;
		// only the first true condition is checked.
		if (isSendStartCmd) {
			if (data.isAccOpen()) {
				mainpage_light.setImageResource(R.drawable.deng_bg1);
				isSendStartCmd = false;
			} else if (data.isCarDoorOpen()) {
				mainpage_light.setImageResource(R.drawable.deng_bg1);
				isSendStartCmd = false;
			} else if (data.isCarTailBoxOpen()) {
				mainpage_light.setImageResource(R.drawable.deng_bg1);
				isSendStartCmd = false;
			}

			else if (data.isBonnetOpen()) {
				mainpage_light.setImageResource(R.drawable.deng_bg1);
				isSendStartCmd = false;
			}
		}
		// A warm-up delay restarts the countdown service with a time extra of 300000.
		if(data.isExeStatus_warm_up_delay()){
			 Intent intent = new Intent(this, XCountDownService.class);
			 intent.putExtra("time", 300000);
			 startService(intent);
			}
	}

	@Override
	public void updateLanguageView() {
		setHeaderRightButton(R.string.setting, this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		

		System.out.println("onnew Intent");
		if (intent != null) {
			// A non-zero "state" opens RBaseAlertDialog after a 1-second delay. States 1 to 5 each
			// map to a fixed values entry; any other value opens it with no extras. Without a
			// state, a non-empty "type" triggers a login with the intent's credentials.
			if (intent.getIntExtra("state", 0) != 0) {
				final Intent intent2 = new Intent(MainActivity.this,
						RBaseAlertDialog.class);
				int alter = intent.getIntExtra("state", 0);
				switch (alter) {
				case 1:
					intent2.putExtra("msg_type", "abc");
					intent2.putExtra("values", new String[] { "1" });
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					break;
				case 2:
					intent2.putExtra("msg_type", "abc");
					intent2.putExtra("values", new String[] { "5" });
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					break;
				case 3:
					intent2.putExtra("msg_type", "abc");
					intent2.putExtra("values", new String[] { "2" });
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					break;
				case 4:
					intent2.putExtra("msg_type", "abc");
					intent2.putExtra("values", new String[] { "4" });
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					break;
				case 5:
					intent2.putExtra("msg_type", "abc");
					intent2.putExtra("values", new String[] { "3" });
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					break;
				default:
					break;
				}
				getWindow().getDecorView().postDelayed(new Runnable() {

					@Override
					public void run() {
						startActivity(intent2);
					}
				}, 1000);

			} else {
				String type = intent.getStringExtra("type");
				String userName = intent.getStringExtra("username");
				String password = intent.getStringExtra("password");
				if (!TextUtils.isEmpty(type)) {
					userLogin(userName, password);
				}
			}
		}
		
	}
	
	/**
	 * Shown when the engine started while another screen was on top; the go-warm button opens
	 * CarStartActivity, and the other button only closes the dialog.
	 */
	public void showStartEngine(){
		CustomDialog.Builder builder = new CustomDialog.Builder(
				getApplicationContext());
		builder.setTitle(R.string.tips_tips);
		builder.setMessage(R.string.start_engine_success);
		builder.setNegativeButton(R.string.had_know,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.go_warm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(MainActivity.this,
								CarStartActivity.class);
						startActivity(intent);
						dialog.dismiss();
					}
				});
		CustomDialog dialog = builder.create();
		dialog.show();
	}
}
