/*
 * Sets up the app's third-party SDKs at startup and fans out XPGWifi SDK callbacks to every
 * registered BaseActivity. onCreate hands the two listener fields to CommandManager, initializes
 * push, map, crash reporting and the Wi-Fi SDK, opens DaoCenter and applies the saved language.
 * Only after all of that does it publish the static instance. Activities join and leave through
 * addActivity and removeActivity, and each callback walks the shared activityList in insertion
 * order, calling the matching BaseActivity method. exit finishes every listed activity but leaves
 * the list itself untouched.
 */
package com.velrotro.pke;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.tencent.bugly.crashreport.CrashReport;
import com.velrotro.pke.activity.BaseActivity;
import com.velrotro.pke.content.PKEContent;
import com.velrotro.pke.dao.DaoCenter;
import com.velrotro.pke.manager.SettingManager;
import com.velrotro.pke.xpgsdk.CommandManager;
import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.xtremeprog.xpgconnect.XPGWifiDeviceListener;
import com.xtremeprog.xpgconnect.XPGWifiSDK;
import com.xtremeprog.xpgconnect.XPGWifiSDKListener;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Application
 * 
 * 
 */
public class PKE_Application extends Application {
	/**
	 * Assigned at the end of onCreate, so getInstance returns null if called before onCreate has
	 * finished.
	 */
	private static PKE_Application instance;
	DaoCenter daoCenter;
	private final String TAG = PKE_Application.class.getSimpleName();
	/**
	 * Keeps activities in insertion order and allows duplicates; an activity added twice gets each
	 * callback twice, and removeActivity drops only its first entry.
	 */
	private List<BaseActivity> activityList = new LinkedList<BaseActivity>();

	@Override
	public void onCreate() {
		super.onCreate();

		// The listener fields are field initializers, which run when the object is constructed, so
		// both are already non-null when onCreate passes them on.
		CommandManager.getInstance(this).setListener(sdkListener, deviceListener);
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		SDKInitializer.initialize(this);

		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);

		XPGWifiSDK.sharedInstance().startWithAppID(
				getApplicationContext(), "YOUR_GIZWITS_APP_ID");

		// open SDK log
		XPGWifiSDK.sharedInstance().setLogLevel(XPGWifiSDK.XPGWifiLogLevel.XPGWifiLogLevelAll, "XpgAirCondition.log", true);
		
		// The DaoCenter singleton is given the application context before open is called.
		daoCenter = DaoCenter.getInstance();
		daoCenter.initDaoCenter(getApplicationContext());

		daoCenter.open();
		
		// Runs on every launch, so the language saved in SettingManager is applied to this
		// Application's resources from the start.
		updateLanguage();
		instance = this;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public void updateLanguage() {
		int language;
		Configuration conf = getResources().getConfiguration(); // 获取设置对象
		DisplayMetrics dm = getResources().getDisplayMetrics(); // 获取屏幕参数：分辨率
		language = SettingManager.getInstance(getApplicationContext()).getLanguageInfo();
		// Any stored value other than PKEContent.ENGLISH falls back to simplified Chinese.
		if (language == PKEContent.ENGLISH) {
			conf.locale = Locale.ENGLISH;
			getResources().updateConfiguration(conf, dm);
		} else {
			conf.locale = Locale.SIMPLIFIED_CHINESE;
			getResources().updateConfiguration(conf, dm);
		}
	}

	public static PKE_Application getInstance() {
		return instance;
	}

	public void addActivity(BaseActivity activity) {
		activityList.add(activity);
	}

	public void removeActivity(BaseActivity act) {
		activityList.remove(act);
	}

	/** exit and destroy all activities **/
	public void exit() {
		// Finishing does not remove entries from the list; it only shrinks when each activity
		// calls removeActivity itself.
		for (Activity activity : activityList) {
			activity.finish();
		}

	}

	private XPGWifiSDKListener sdkListener = new XPGWifiSDKListener(){
		@Override
		public void didGetCaptchaCode(int error, String errorMessage, String token, String captchaId, String captchaURL) {

			// Every SDK callback follows this pattern: arguments are forwarded unchanged to each
			// registered activity, and with no activity registered the event is dropped.
			for(BaseActivity act : activityList){
				act.didGetCaptchaCode(error, errorMessage, token, captchaId, captchaURL);
			}
		}

		@Override
		public void didRequestSendPhoneSMSCode(int error, String errorMessage) {

			for(BaseActivity act : activityList){
				act.didRequestSendPhoneSMSCode(error, errorMessage);
			}
		}

		@Override
		public void didRegisterUser(int error, String errorMessage, String uid, String token) {

			for(BaseActivity act : activityList){
				act.didRegisterUser(error, errorMessage, uid, token);
			}
		}

		@Override
		public void didUserLogin(int error, String errorMessage, String uid, String token) {

			for(BaseActivity act : activityList){
				act.didUserLogin(error, errorMessage, uid, token);
			}
		}

		@Override
		public void didBindDevice(int error, String errorMessage, String did) {

			for(BaseActivity act : activityList){
				act.didBindDevice(error, errorMessage, did);
			}
		}

		@Override
		public void didUnbindDevice(int error, String errorMessage, String did) {

			for(BaseActivity act : activityList){
				// The SDK's didUnbindDevice is forwarded as didUnBindDevice, whose spelling
				// differs.
				act.didUnBindDevice(error, errorMessage, did);
			}
		}

		@Override
		public void didDiscovered(int error, List<XPGWifiDevice> devicesList) {

			for(BaseActivity act : activityList){
				act.didDiscovered(error, devicesList);
			}
		}

		@Override
		public void didChangeUserPassword(int error, String errorMessage) {

			for(BaseActivity act : activityList){
				// Password-change results reach the activities as didChangeUserPwd.
				act.didChangeUserPwd(error, errorMessage);
			}
		}
	};



	/**
	 * Device-level events (disconnect, received data, online state and device login) are fanned
	 * out to the activity list in the same way.
	 */
	private XPGWifiDeviceListener deviceListener = new XPGWifiDeviceListener(){

		@Override
		public void didDisconnected(XPGWifiDevice device, int result) {

			for(BaseActivity act : activityList){
				act.didDisconnected(device, result);
			}
		}

		@Override
		public void didReceiveData(XPGWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int result) {

			for(BaseActivity act : activityList){
				// The same dataMap object is passed to every activity in turn, so a change one
				// activity makes to it is seen by the activities after it.
				act.didReceiveData(device, dataMap, result);
			}
		}

		@Override
		public void didDeviceOnline(XPGWifiDevice device, boolean isOnline) {

			for(BaseActivity act : activityList){
				act.didDeviceOnline(device, isOnline);
			}
		}

		@Override
		public void didLogin(XPGWifiDevice device, int result) {

			for(BaseActivity act : activityList){
				act.didLogin(device, result);
			}
		}
	};

}
