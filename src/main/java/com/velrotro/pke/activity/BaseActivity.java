/*
 * Base activity for the app's screens. It supplies a shared shell (navigation bar, content area,
 * tab bar), lifecycle bookkeeping and handling of device reports. onCreate installs the shell,
 * looks up its views, takes the CommandManager, SettingManager and ShowDialog singletons and
 * registers home-key and screen receivers, which onDestroy removes. Subclass layouts are then
 * inflated into the content area by the overridden setContentView. Device reports arrive in
 * didReceiveData: "data" strings go to dealData, which settles the command recorded in
 * CommandManager, and "alters" strings go to dealAlters, which may launch an alert screen. Static
 * flags shared by all live instances let an unlock or a resume send the user through
 * PasswordInputActivity.
 */
package com.velrotro.pke.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.gizwits.pke.R;
import com.velrotro.pke.PKE_Application;
import com.velrotro.pke.activity.password.PasswordInputActivity;
import com.velrotro.pke.activity.setting.AuthorityActivity;
import com.velrotro.pke.content.Constant;
import com.velrotro.pke.listener.DialogListener;
import com.velrotro.pke.manager.SettingManager;
import com.velrotro.pke.model.Authority;
import com.velrotro.pke.utility.PxUtil;
import com.velrotro.pke.utility.ShowDialog;
import com.velrotro.pke.view.CustomDialog;
import com.velrotro.pke.xpgsdk.CommandManager;
import com.velrotro.pke.xpgsdk.ReceiveData;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity implements DialogListener {
	private final String TAG = "BaseActivity";
	public RelativeLayout contentLayout;
	public RelativeLayout tabBarLayout;
	public LinearLayout navigationBarLayout;
	private TextView base_title;
	private ImageView base_imageview;
	private Button baseTitleLeftButton;
	private Button baseTitleRightButton;
	private Button leftButton, rightButton;
	private ViewGroup rootLayout;
	public static boolean isNeedStartPasswordInputAct = false;
	
	// 命令管理、设置管理及对话框实例
	public CommandManager commandManager;
	public SettingManager settingManager;
	public ShowDialog showDialog;
	public View subContentLayout;
	/**
	 * Read once from SettingManager in onCreate, so a later change to the setting is not seen by
	 * this instance until it is recreated.
	 */
	public boolean hasAuthority;

	/**
	 * Static and created once per process, so every activity reads and writes the same Authority
	 * object.
	 */
	public static Authority authority = new Authority();
	public static boolean isScreenLock = false;
	private ScreenBroadcastReceiver mScreenReceiver;

	/**
	 * Empty here, like most of the did* callbacks; subclasses override the ones they handle.
	 */
	public void didDiscovered(int error, List<XPGWifiDevice> devicesList) {
		
	}
	
	public void didChangeUserPwd(int error, String errorMessage) {
		
	}
	
	public void didDeviceOnline(XPGWifiDevice device, boolean isOnline) {
		
	}
	
	public void didUserLogin(int error, String errorMessage, String uid, String token) {
		
	}
	
	public void didRegisterUser(int error, String errorMessage, String uid,String token) {
		// On success the uid and token are stored on the shared CommandManager; any non-zero error
		// leaves the stored credentials as they were.
		if (error == 0) {
			commandManager.setUid(uid);
			commandManager.setToken(token);
		}
	}
	
	public void didBindDevice(int error, String errorMessage, String did) {
		
	}
	
	public void didUnBindDevice(int error, String errorMessage, String did) {
		
	}
	
	public void didGetCaptchaCode(int result, String errorMessage, String token,
			String captchaId, String captchaURL) {
		
	}
	
	public void didRequestSendPhoneSMSCode(int result, String errorMessage) {
		
	}
	
	public void didReceiveData(XPGWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap, int result) {
		// Each key is handled on its own, so one report can carry data, alerts, faults and binary
		// together. "data", "alters" and "faults" values are cast to String and "binary" to
		// byte[], so other types throw ClassCastException. Faults and binary are only logged.
		if (dataMap == null) {
			return;
		}
		// 解析data数据
		if ((dataMap.get("data") != null)) {
			String dataStr = (String) dataMap.get("data");
			dealData(dataStr);
			Log.i("data", dataStr);
		}
		// 解析alerts数据
		if (dataMap.get("alters") != null) {
			String altersStr = (String) dataMap.get("alters");
			dealAlters(altersStr);
			Log.i("alters", altersStr);
		}
		// 解析faults数据
		if (dataMap.get("faults") != null) {
			String altersStr = (String) dataMap.get("faults");
			Log.i("faults", altersStr);
		}
		// 解析binary数据
		if (dataMap.get("binary") != null) {
			byte[] binary = (byte[]) dataMap.get("binary");
			String hex_str = bytesToHexString(binary);
			Log.i("binary", "Binary data:" + hex_str);
		}
	}
	
	public void didLogin(XPGWifiDevice device, int result) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PKE_Application application = (PKE_Application) getApplication();
		// Paired with removeActivity in onDestroy.
		application.addActivity(this);

		// The shell goes through super.setContentView because this class's own setContentView
		// fills contentLayout, which exists only after this layout is inflated and initLayout has
		// run.
		super.setContentView(R.layout.base_layout);

		commandManager = CommandManager.getInstance(getApplicationContext());
		settingManager = SettingManager.getInstance(BaseActivity.this);
		hasAuthority = settingManager.getHasAuthority();
		showDialog = ShowDialog.instance();
		rootLayout = (ViewGroup) findViewById(R.id.rootLayout);
		// Must run before a subclass calls setContentView or any header setter, since those use
		// contentLayout and the navigation bar views found here; subclasses therefore call
		// super.onCreate first.
		initLayout();
		//按下"home"键或"recent apps"键，回到桌面时，执行回调方法。
		registerHomeKeyReceiver(BaseActivity.this);
		
		// Each instance registers its own receiver, so with several activities alive every screen
		// broadcast is delivered once per instance.
		mScreenReceiver = new ScreenBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(mScreenReceiver, filter);
	}
	

	/**
	 * Tracks screen-off and unlock to ask for the password again. An unlock that follows a
	 * screen-off, while this app's package owns the top task and the password switch is on, starts
	 * PasswordInputActivity unless this instance already is one.
	 */
	private class ScreenBroadcastReceiver extends BroadcastReceiver {
	    private String action = null;
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        action = intent.getAction();
	        if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
	        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
	        	// isScreenLock is static and shared by all activities; it is set on screen-off and
	        	// cleared only on unlock, not on screen-on, by the first receiver that hears it.
	        	isScreenLock = true;
	        } else if (Intent.ACTION_USER_PRESENT.equals(action) && isScreenLock) { // 解锁
	        	isScreenLock = false;
	        	if (isRunningForeground(getApplicationContext())) {
					// app 前台
					if (!(BaseActivity.this instanceof PasswordInputActivity)  && SettingManager.getInstance(BaseActivity.this).isPasswordSwitchOn()) {
						Intent intent2 = new Intent(BaseActivity.this,
								PasswordInputActivity.class);
						intent2.putExtra("isNotFromOpenApp", true);
						startActivity(intent2);
						}
				}

	        }
	    }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 从栈中移除此Activity
		PKE_Application application = (PKE_Application) getApplication();
		application.removeActivity(this);
		unregisterHomeKeyReceiver(BaseActivity.this);
		unregisterReceiver(mScreenReceiver);
	}
	
	public boolean isScreenAwake(Context c) {  
        // PowerManager.isScreenOn reports whether the display is on, not whether the keyguard has
        // been dismissed.
        PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();  
    }
	
	/**
	 * 检测该包名所对应的应用是否在前台运行
	 * 
	 * @param context
	 * @return
	 */
	private boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top activity of the most recent task is examined. Its package counts as this
		// app when the name contains this app's package name as a substring; an empty name counts
		// as not foreground.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		System.out.println("packageName:" + currentPackageName);
		if (!TextUtils.isEmpty(currentPackageName)
				&& currentPackageName.contains(context.getPackageName())) {
			return true;
		}

		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// JPush 统计
		JPushInterface.onResume(this);

		// Cleared on every resume. onStop sets it again only when no process of this package is
		// foreground, so moving between this app's own activities keeps it false.
		Constant.isBackground = false;

		updateLanguageView();

		// The flag is static and is consumed by the first non-password activity that resumes.
		// PasswordInputActivity leaves it set; the right PIN there clears it.
		if (isNeedStartPasswordInputAct) {
			if (!(this instanceof PasswordInputActivity )) {
				Intent intent = new Intent(this, PasswordInputActivity.class);
				intent.putExtra("isNotFromOpenApp", true);
				startActivity(intent);
				
				isNeedStartPasswordInputAct = false;
			}
		}
		
		// New SMS receivers are registered on each resume and unregistered in onPause, so send and
		// delivery results are logged only while this activity is in front. The two action strings
		// must match the ones SmsResultReceiver compares against.
		smsSentReceiver = new SmsResultReceiver();
		this.registerReceiver(smsSentReceiver, new IntentFilter("SMS_SEND_ACTION"));
		// DELIVERED
		smsDeliveredReceiver = new SmsResultReceiver();
		this.registerReceiver(smsDeliveredReceiver, new IntentFilter("SMS_DELIVERED_ACTION"));
		
		// 设置不黑屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
	
	@Override
	public void onPause() {
		super.onPause();

		// JPush 统计
		JPushInterface.onPause(this);

		// Dismisses whatever the shared ShowDialog singleton is showing, so its dialog does not
		// stay tied to a window that is leaving the front.
		showDialog.dismissDialog();
		
		if (smsSentReceiver != null)
		this.unregisterReceiver(smsSentReceiver);
		if (smsDeliveredReceiver != null)
		this.unregisterReceiver(smsDeliveredReceiver);
    }
	
	@Override
	public void onStop() {
		super.onStop();
		// When another activity of this app is already in the foreground, isAppOnForeground
		// returns true and the background flag stays false.
		if (!isAppOnForeground()) {
			Constant.isBackground = true;
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with a null parent drops the root's own layout params, so MATCH_PARENT params
		// are supplied when adding. Each call replaces whatever contentLayout held, and
		// subContentLayout then points to the new view for the findViewById fallback.
		subContentLayout = this.getLayoutInflater().inflate(layoutResID, null);
		contentLayout.removeAllViews();
		contentLayout.addView(subContentLayout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public View findViewById(int id) {
		// Searches the whole window first, which already includes the inflated content, then
		// subContentLayout. subContentLayout is null until setContentView runs, so a miss before
		// then throws NullPointerException.
		View v = super.findViewById(id);
		if (v == null) {
			v = subContentLayout.findViewById(id);
		}
		return v;
	}
	public void initLayout(){
		// Uses super.findViewById so lookups of shell views never reach the fallback to
		// subContentLayout, which is still null at this point.
		navigationBarLayout = (LinearLayout) super
				.findViewById(R.id.navigationBarLayout);
		contentLayout = (RelativeLayout) super
				.findViewById(R.id.contentLayout);
		base_title = (TextView)navigationBarLayout.findViewById(R.id.base_title);
		base_imageview = (ImageView) navigationBarLayout
				.findViewById(R.id.base_imageview);

		baseTitleLeftButton = (Button)navigationBarLayout.findViewById(R.id.base_lefttopbtn);
		baseTitleRightButton = (Button)navigationBarLayout.findViewById(R.id.base_righttopbtn);
		
		tabBarLayout = (RelativeLayout) super.findViewById(R.id.tabBarLayout);
	}


	public void setRootLayoutBg(int resId) {
		rootLayout.setBackgroundResource(resId);
	}

	public void setRootLayoutBg(Drawable background) {
		rootLayout.setBackgroundDrawable(background);
	}

	public void setHeaderBg(int resId) {
		getTopBar().setBackgroundResource(resId);
	}

	public void setHeaderTitle(int titleId) {
		base_title.setText(titleId);
	}

	public void setHeaderTitle(String title) {
		base_title.setText(title);
	}
	
	public TextView getHeaderTitle(){
		return base_title;
	}

	public void setHeaderVisibility(int visibility) {
		navigationBarLayout.setVisibility(visibility);
	}
	
	public void setHeaderLeftButton(int buttonTextId,
			View.OnClickListener onClickListener) {
		// Each header setter re-reads the navigation bar button into leftButton or rightButton.
		// getLeftButton and getRightButton therefore return null until one of these setters, or
		// setLeftButton/setRightButton, has run.
		leftButton = getBaseTitleLeftButton();
		leftButton.setText(buttonTextId);
		leftButton.setOnClickListener(onClickListener);
	}

	//设置左侧按钮背景、文字及点击事件
	public void setHeaderLeftButton(int bgresId,int buttonTextId,
			View.OnClickListener onClickListener) {
		leftButton = getBaseTitleLeftButton();
		leftButton.setText(buttonTextId);
		leftButton.setBackgroundResource(bgresId);
		leftButton.setOnClickListener(onClickListener);
	}
	public void setHeaderLeftButtonSize( int size) {
		leftButton = getBaseTitleLeftButton();
		// TextView.setTextSize with a plain number takes the size in scaled pixels (sp).
		leftButton.setTextSize(size);
	}
	public void setHeaderLeftButton(int buttonTextId) {
		leftButton = getBaseTitleLeftButton();
		leftButton.setText(buttonTextId);
	}
	
	public void setHeaderLeftButton(View.OnClickListener onClickListener,int bgresId ) {
		leftButton = getBaseTitleLeftButton();
		leftButton.setBackgroundResource(bgresId);
		leftButton.setOnClickListener(onClickListener);
	}
	public void setHeaderLeftVisibility(int visibility) {
		leftButton = getBaseTitleLeftButton();
		leftButton.setVisibility(visibility);
	}
	public void setHeaderRightButtonSize(int size){
		rightButton = getBaseTitleRightButton();
		rightButton.setTextSize(size);
		
		
	}
	
	public void setHeaderLeftButtonText(int buttonTextId){
		leftButton = getBaseTitleLeftButton();
		leftButton.setText(buttonTextId);
	}

	//设置右侧按钮点击事件及文字
	public void setHeaderRightButton(int buttonTextId,
			View.OnClickListener onClickListener) {
		rightButton = getBaseTitleRightButton();
		rightButton.setOnClickListener(onClickListener);
		rightButton.setText(buttonTextId);
	}
	
	//功能：设置文字
	public void setHeaderRightButton(int buttonTextId) {
		rightButton = getBaseTitleRightButton();
		rightButton.setText(buttonTextId);
	}
	
	//bgresId:背景id     buttonTextId:按钮文字
	public void setHeaderRightButton(int bgresId, View.OnClickListener onClickListener,int buttonTextId) {
		rightButton = getBaseTitleRightButton();
		rightButton.setBackgroundResource(bgresId);
		rightButton.setOnClickListener(onClickListener);
		rightButton.setText(buttonTextId);
	}
	
	//功能：设置按钮背景图片
	public void setHeaderRightButton(
			View.OnClickListener onClickListener, int bgresId) {
		rightButton = getBaseTitleRightButton();
		rightButton.setBackgroundResource(bgresId);
		rightButton.setOnClickListener(onClickListener);
	}
	public void setHeaderRightVisibility(int visibility) {
		rightButton = getBaseTitleRightButton();
		rightButton.setVisibility(visibility);
	}
	
	public void setHeaderTitleVisibility(int visibility) {
		base_title.setVisibility(visibility);
	}
	
	public void setHeaderLogoVisibility(int visibility) {
		base_imageview.setVisibility(visibility);
	}
	public LinearLayout getTopBar() {
		return navigationBarLayout;
	}

	public Button getBaseTitleLeftButton() {
		return baseTitleLeftButton;
	}

	public Button getBaseTitleRightButton() {
		return baseTitleRightButton;
	}

	public void updateLanguageView() {

	}

	/*
	 * showPermissionTip4Click() 作用：没有权限时，点击弹出对话框提示 参数：无 返回：void
	 */
	public void showPermissionTip4Click() {

		// The negative button opens AuthorityActivity. The positive (cancel) button calls
		// engineDown, which is empty here so subclasses can react to the refusal.
		CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(
				BaseActivity.this);
		dialogBuilder.setTitle(R.string.tips_tips);
		dialogBuilder.setMessage(R.string.tips_authority_set);
		dialogBuilder.setNegativeButton(R.string.tips_authority_btn_set,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 跳转到权限设置界面
						Intent permissionIt = new Intent();
						permissionIt.setClass(BaseActivity.this,
								AuthorityActivity.class);
						startActivity(permissionIt);
					}
				});

		dialogBuilder.setPositiveButton(R.string.all_cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						engineDown();
					}
				});

		Dialog dialog = dialogBuilder.create();
		dialogBuilder.setMessageGravity(Gravity.LEFT);
		dialog.show();

	}

	public void engineDown() {
		
	}
	//关闭软件盘
	public void closeKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	public void marqueeText() {
		getHeaderTitle().setSingleLine(true);
		// The marquee scrolls only when the text is wider than this fixed 180dp. Single line,
		// focus and MARQUEE ellipsizing are all needed for TextView to animate it, and a repeat
		// limit of -1 repeats without end.
		getHeaderTitle().setWidth(PxUtil.dip2px(getApplicationContext(), 180));
		getHeaderTitle().setFocusable(true);
		getHeaderTitle().setFocusableInTouchMode(true);
		getHeaderTitle().requestFocus();
		getHeaderTitle().setEllipsize(TextUtils.TruncateAt.MARQUEE);
		getHeaderTitle().setMarqueeRepeatLimit(-1);
	}

	public Button getRightButton() {
		return rightButton;
	}

	public void setRightButton(Button rightButton) {
		this.rightButton = rightButton;
	}

	public Button getLeftButton() {
		return leftButton;
	}

	public void setLeftButton(Button leftButton) {
		this.leftButton = leftButton;
	}
	
	public boolean isAppOnForeground() {
		// A process counts when its name contains this package name, so the app's named
		// sub-processes also match, and its importance is IMPORTANCE_FOREGROUND. A null process
		// list returns false.
		boolean flag = false;
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				  .getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
		  .getRunningAppProcesses();
		if (appProcesses == null)
			return flag;
		for (RunningAppProcessInfo appProcess : appProcesses) {
			//前台程序
			if (appProcess.processName.contains(packageName)) {
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	private static SmsResultReceiver smsSentReceiver;
	private SmsResultReceiver smsDeliveredReceiver;
	@Override
	public void showDialog4Net() {
	}
	

	public void didDisconnected(XPGWifiDevice device, int result) {
		
	}
	
	public String bytesToHexString(byte[] bArray) {
		// Produces two upper-case hex digits per byte with no separator; for example {0x0A,
		// (byte)0xFF} gives "0A" then "FF", so "0AFF".
		StringBuffer sb = new StringBuffer(bArray.length);
		String sTemp;
		for (int i = 0; i < bArray.length; i++) {
			// Masking with 0xFF turns a negative byte such as -1 into 255, so toHexString gives
			// "ff" rather than "ffffffff". A single-digit result gets a leading 0 so every byte
			// takes exactly two characters.
			sTemp = Integer.toHexString(0xFF & bArray[i]);
			if (sTemp.length() < 2)
				sb.append(0);
			sb.append(sTemp.toUpperCase());
		}
		return sb.toString();
	}
	
	/**
	 * Only logs the result code set for the sent or delivered broadcast, read through
	 * getResultCode. Codes other than the four listed are ignored.
	 */
	public class SmsResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context _context, Intent _intent) {
			// 短信发送完后系统发送广播
			if (_intent.getAction().equals("SMS_SEND_ACTION")) {
				try {
					switch (getResultCode()) {
					case Activity.RESULT_OK:// 短信发送成功
						Log.i("phoneNumber", "发送RESULT_OK");
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						Log.i("phoneNumber", "RESULT_ERROR_GENERIC_FAILURE");
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						Log.i("phoneNumber", "RESULT_ERROR_RADIO_OFF");
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						Log.i("phoneNumber", "RESULT_ERROR_NULL_PDU");
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.getStackTrace();
				}
			}else if (_intent.getAction().equals("SMS_DELIVERED_ACTION")) {
				// 是否接收成功
				try {
					switch (getResultCode()) {
					case Activity.RESULT_OK:// 短信接收成功
						Log.i("phoneNumber", "接收RESULT_OK");
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						Log.i("phoneNumber", "RESULT_ERROR_GENERIC_FAILURE");
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						Log.i("phoneNumber", "RESULT_ERROR_RADIO_OFF");
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						Log.i("phoneNumber", "RESULT_ERROR_NULL_PDU");
						break;
					default:
						break;
					}
				} catch (Exception e) {
					Log.i("phoneNumber", "Exception,,,"+e.toString());
					e.getStackTrace();
				}
			}
		}
	}
	
    public HomeWatcherReceiver mHomeKeyReceiver;
	/**
	 * 注册“Home按键”事件广播接收器
	 */
	private void registerHomeKeyReceiver(Context context) {
		mHomeKeyReceiver = new HomeWatcherReceiver();
		// Listens for ACTION_CLOSE_SYSTEM_DIALOGS, the system broadcast sent when system dialogs
		// close, which includes pressing Home or Recent apps.
		final IntentFilter homeFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.registerReceiver(mHomeKeyReceiver, homeFilter);
	}

	/**
	 * 解除注册“Home按键”事件广播接收器
	 */
	private void unregisterHomeKeyReceiver(Context context) {
		// Null only if registerHomeKeyReceiver never ran, in which case there is nothing to
		// unregister.
		if (null != mHomeKeyReceiver) {
			context.unregisterReceiver(mHomeKeyReceiver);
		}
	}
	
	/**
	 * Only MainActivity acts on alerts, and only while its package owns the top task and
	 * isScreenAwake returns true; every other case returns before parsing.
	 */
	private void dealAlters(String altersStr) {
		if (!(this instanceof MainActivity && isRunningForeground(getApplicationContext())
				&& (!isRunningForeground(getApplicationContext()) || isScreenAwake(this)))) {
			return;
		}

		// Stays 0 when the JSON fails to parse or lacks the key, because getInt throws
		// JSONException and the catch leaves it unchanged. 0 matches no case, so nothing is
		// launched.
		int alter = 0;
		try {
			JSONObject jsonObject = new JSONObject(altersStr);
			alter = jsonObject.getInt("触发提示");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent;
		// Values 1 to 5 each start RBaseAlertDialog with msg_type "abc" and a one-element "values"
		// array, but the number is remapped, not passed through: 1→"1", 2→"5", 3→"2", 4→"4",
		// 5→"3". Any other value launches nothing.
		switch (alter) {
		case 1:
			intent = new Intent(this, RBaseAlertDialog.class);
			intent.putExtra("msg_type", "abc");
			intent.putExtra("values", new String[]{"1"});
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case 2:
			intent = new Intent(this, RBaseAlertDialog.class);
			intent.putExtra("msg_type", "abc");
			intent.putExtra("values", new String[]{"5"});
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case 3:
			intent = new Intent(this, RBaseAlertDialog.class);
			intent.putExtra("msg_type", "abc");
			intent.putExtra("values", new String[]{"2"});
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case 4:
			intent = new Intent(this, RBaseAlertDialog.class);
			intent.putExtra("msg_type", "abc");
			intent.putExtra("values", new String[]{"4"});
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case 5:
			intent = new Intent(this, RBaseAlertDialog.class);
			intent.putExtra("msg_type", "abc");
			intent.putExtra("values", new String[]{"3"});
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Settles the command type held by CommandManager against the car state in the report. Each
	 * branch resets the type to none once it shows an outcome, so later reports are not matched to
	 * the same command. With any other type, only the timeout timer is cancelled.
	 */
	private void dealData(String dataStr) {
		// The report is parsed once before branching. In the lock and start-engine branches the
		// door, trunk and bonnet are checked in that order, so only the first open part is
		// reported. The last argument to showDialog4LockAndStartEngine differs by outcome: 1 for
		// an open part after lock, 0 for lock success, 2 for a refused engine start, 3 for unlock
		// success.
		ReceiveData receiveData = new ReceiveData(dataStr);
		// 收到返回的数据，关闭相关定时器
		commandManager.cancleTimer4Timeout();

		// 根据已发送的命令类型处理返回的状态
		if (commandManager.getSendCommandType().equals(
				CommandManager.SendCommandType.lock)) {
			// 上锁后如果车门或尾箱或发动机盖没有关，就要弹出对话框提示用户关车门或尾箱或发动机盖
			if (receiveData.isCarDoorOpen()) {
				// 车门打开
				ShowDialog.instance().showDialog4LockAndStartEngine(BaseActivity.this,
						"", BaseActivity.this.getText(R.string.door_not)
								.toString(), 1);
				commandManager
						.setSendCommandType(CommandManager.SendCommandType.none);
			} else if (receiveData.isCarTailBoxOpen()) {
				// 尾箱打开
				ShowDialog.instance().showDialog4LockAndStartEngine(BaseActivity.this,
						"", BaseActivity.this.getText(R.string.trunk_not)
								.toString(), 1);
				commandManager
						.setSendCommandType(CommandManager.SendCommandType.none);
			} else if (receiveData.isBonnetOpen()) {
				// 引擎盖打开
				ShowDialog.instance().showDialog4LockAndStartEngine(BaseActivity.this,
						"", BaseActivity.this.getText(R.string.trigger_not)
								.toString(), 1);
				commandManager
						.setSendCommandType(CommandManager.SendCommandType.none);

			} else if (receiveData.isLockStatus()) {
				// 车门已上锁，提示锁车成功
				ShowDialog.instance().showDialog4LockAndStartEngine(BaseActivity.this,
						"",
						BaseActivity.this.getText(R.string.lock_success)
								.toString(), 0);
				// Lock confirmed: the type is reset and the 5-second timer is cancelled, so it
				// cannot reset the type later.
				commandManager
						.setSendCommandType(CommandManager.SendCommandType.none);
				// 锁车成功后取消5秒定时器
				commandManager.cancleTimer4_in_5_scends();

			} else {
				// 车门未锁，不在5秒内时将命令类型置为none
				if (!commandManager.isIn_5_scends()) {
					commandManager
							.setSendCommandType(CommandManager.SendCommandType.none);
				}
			}
		}
		// 如果是发送的开启引擎命令
		else if (commandManager.getSendCommandType().equals(
				CommandManager.SendCommandType.startEngine)) {
			// After the door, trunk and bonnet, ACC is checked last. When none of the four is
			// flagged, no dialog is shown at all.
			if (receiveData.isCarDoorOpen()) {
				// 车门打开
				ShowDialog.instance().showDialog4LockAndStartEngine(BaseActivity.this,
						"",
						BaseActivity.this.getText(R.string.door_not).toString()
								+ "\n"
								+ BaseActivity.this
										.getText(R.string.start_engine_fail)
										.toString(), 2);
			} else if (receiveData.isCarTailBoxOpen()) {
				// 尾箱打开
				ShowDialog.instance().showDialog4LockAndStartEngine(BaseActivity.this,
						"",
						BaseActivity.this.getText(R.string.trunk_not)
								.toString()
								+ "\n"
								+ BaseActivity.this
										.getText(R.string.start_engine_fail)
										.toString(), 2);
			} else if (receiveData.isBonnetOpen()) {
				// 引擎盖打开
				ShowDialog.instance().showDialog4LockAndStartEngine(BaseActivity.this,
						"",
						BaseActivity.this.getText(R.string.trigger_not)
								.toString()
								+ "\n"
								+ BaseActivity.this
										.getText(R.string.start_engine_fail)
										.toString(), 2);
			} else if (receiveData.isAccOpen()) {
				// acc打开
				ShowDialog.instance().showDialog4LockAndStartEngine(BaseActivity.this, "",
						BaseActivity.this.getText(R.string.car_running)
								.toString()
								+ "\n"
								+ BaseActivity.this
										.getText(R.string.start_engine_fail)
										.toString(), 2);
			}
			// 引擎命令无论成功失败都只发送一次
			commandManager
					.setSendCommandType(CommandManager.SendCommandType.none);
		}
		// 发送的解锁命令
		else if (commandManager.getSendCommandType().equals(
				CommandManager.SendCommandType.releaseLock)) {
			// 收到的控车状态为0，代表解锁成功并且弹出解锁成功弹窗
			if (!receiveData.isLockStatus()) {

				// Unlock succeeds as soon as a report shows the car not locked; the type is reset
				// and the 5-second timer cancelled, as in the lock branch.
				ShowDialog.instance().showDialog4LockAndStartEngine(BaseActivity.this,
						"",
						BaseActivity.this.getText(R.string.release_lock_suc)
								.toString(), 3);
				commandManager
						.setSendCommandType(CommandManager.SendCommandType.none);
				// 解锁成功后取消5秒定时器
				commandManager.cancleTimer4_in_5_scends();
			} else {
				// Same window rule as for locking: a still-locked report keeps the unlock type
				// only while the 5-second window is open.
				if (!commandManager.isIn_5_scends()) {
					commandManager
							.setSendCommandType(CommandManager.SendCommandType.none);
				}
			}
		}
	}
}
