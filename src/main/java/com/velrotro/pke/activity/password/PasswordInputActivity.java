/*
 * Shows a four-digit PIN screen with an on-screen keypad. The screen either checks the entered
 * digits against the stored password or, when opened with the security-question flag, saves them
 * as a new password. Keypad taps go through addText and backText into four single-character boxes.
 * A watcher on the fourth box calls afterInput, which compares the joined digits with the
 * SettingManager password and routes by the comefrom code read from the Intent. In new-password
 * mode the confirm button saves the digits, shows a tip dialog and starts Task, which after
 * dialogTime milliseconds closes the dialog and routes by the same code.
 */
package com.velrotro.pke.activity.password;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gizwits.pke.R;
import com.velrotro.pke.PKE_Application;
import com.velrotro.pke.activity.BaseActivity;
import com.velrotro.pke.activity.CarStartActivity;
import com.velrotro.pke.activity.MainActivity;
import com.velrotro.pke.activity.setting.WebView4MapActivity;
import com.velrotro.pke.content.PKEContent;
import com.velrotro.pke.manager.SettingManager;
import com.velrotro.pke.utility.ShowDialog;
import com.velrotro.pke.view.AsteriskPasswordTransformationMethod;
import com.velrotro.pke.view.CustomDialog;

import java.util.Locale;

/**
 * The mode is fixed per launch by two Intent extras: to_input_password picks where a correct entry
 * leads, and from_security_question switches the screen to setting a new password.
 */
public class PasswordInputActivity extends BaseActivity{
	private ShowDialog showDialog;
	private SettingManager settingManager;
	/**
	 * Entry code from the to_input_password extra, LAUNCH when the extra is absent; afterInput and
	 * Task switch on it, and a code with no case there leaves the activity open.
	 */
	private int comefrom;
	private final int EXIT_APP = 5; // 退出界面
	/**
	 * Keypad cells: 1 to 9 add their digit, 10 does nothing, 11 adds zero and 12 deletes the last
	 * digit.
	 */
	private LinearLayout keyboardLayout1, keyboardLayout2, keyboardLayout3,
			keyboardLayout4, keyboardLayout5, keyboardLayout6, keyboardLayout7,
			keyboardLayout8, keyboardLayout9, keyboardLayout10,
			keyboardLayout11, keyboardLayout12;
	/**
	 * The same four boxes as below, gathered in onCreate after initView has looked them up, so no
	 * entry is null.
	 */
	TextView[] editTexts;
	private TextView tv_inputpassword;

	/** 密码输入框 */
	private TextView old_password01;

	private TextView old_password02;

	private TextView old_password03;

	private TextView old_password04;

	/** 确认键 */
	private Button btn_confirm_newpassword;

	/** 密码框输入的4位数字 */
	private String getPassword01 = "";// old_password01
	/**
	 * Each holds the text last read from its box by afterInput or the confirm button; joined in
	 * order they form the password, e.g. 1, 2, 3, 4 gives "1234".
	 */
	private String getPassword02 = "";// old_password02
	private String getPassword03 = "";// old_password03
	private String getPassword04 = "";// old_password04
	/** 从安全疑问界面返回，则为true，否则为false */
	private boolean isFromSecurity = false;
	/** 密码修改成功后弹出的对话框消失的时间 */
	private long dialogTime = 3000;
	/**
	 * Set when the confirm button starts Task; Task acts only while this is true and the dialog is
	 * still showing, then clears it.
	 */
	private boolean shutDialog = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_input);
		settingManager = SettingManager.getInstance(this);
		showDialog=ShowDialog.instance();
		Intent intent = getIntent();
		// A missing extra means LAUNCH, so a plain app start is treated as a launch check.
		comefrom = intent.getIntExtra("to_input_password", PKEContent.LAUNCH);
		int result = intent.getIntExtra("from_security_question", -1);
		// Any other value, or none (-1), keeps verify mode.
		if (result == PKEContent.FROM_SECURITY_QUESTION) {
			isFromSecurity = true;
		}
		// initView must run before initListener, which attaches to the fourth box, and before the
		// box array below.
		initView();
		initListener();
		editTexts = new TextView[] { old_password01, old_password02,
				old_password03, old_password04 };
		Log.i("hasAuthority", "passwordInfput,,onCreate");
		// On a launch with no authority the screen is skipped; the return keeps the
		// password-switch check below from possibly starting MainActivity a second time.
		if (comefrom == PKEContent.LAUNCH) {
			boolean hasAuthority = settingManager.getHasAuthority();
			if (!hasAuthority) {
				Intent i = new Intent(PasswordInputActivity.this,
						MainActivity.class);
				startActivity(i);
				finish();
				return;
			}
		}

		// The extra is read as a boxed Boolean; when absent the field keeps its false initializer,
		// which has already run before onCreate even though it is declared below.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().get("isNotFromOpenApp") != null) {
			isNotFromOpenApp = (Boolean) getIntent().getExtras().get(
					"isNotFromOpenApp");
		}
		
		// When opened normally with the password switch off, no PIN is asked and the user goes
		// straight to MainActivity.
		if (!isNotFromOpenApp) {
			boolean isPasswordSwitchOn = SettingManager.getInstance(this)
					.isPasswordSwitchOn();
			if (!isPasswordSwitchOn) {
				Intent i = new Intent(PasswordInputActivity.this,
						MainActivity.class);
				startActivity(i);
				finish();
			}
		}
	}
	
	/**
	 * 是否不是从OpenApp启动
	 */
	private boolean isNotFromOpenApp = false;

	@Override
	public void onBackPressed() {
		// 如果是退出应用
		if (comefrom == PKEContent.LAUNCH) {
			// From launch, back closes the whole application instead of returning to an earlier
			// screen.
			PKE_Application pke_Application = (PKE_Application) PasswordInputActivity.this
					.getApplication();
			pke_Application.exit();

			// The static flag records whether the next app start must show this screen again,
			// following the password switch at exit time.
			if (SettingManager.getInstance(PasswordInputActivity.this)
					.isPasswordSwitchOn()) {
				BaseActivity.isNeedStartPasswordInputAct = true;
			} else {
				BaseActivity.isNeedStartPasswordInputAct = false;
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 是否第一次进入程序
	 */
	public void isFirstRun() {

		// Only the first call on a fresh install redirects; the flag is cleared before leaving, so
		// later calls do nothing.
		boolean isFirstRun = settingManager.getFirstRun();
		if (isFirstRun) {
			settingManager.setFirstRun(false);
			Intent intent = new Intent(PasswordInputActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	public void updateLanguage(){
		Configuration conf = getResources().getConfiguration(); // 获取设置对象
		DisplayMetrics dm = getResources().getDisplayMetrics(); // 获取屏幕参数：分辨率
		// The stored language code is also copied to the current-language setting; ENGLISH gives
		// English and every other value gives Simplified Chinese.
		int language=settingManager.getLanguageInfo();
		settingManager.setCurrentLanguage(language);
		// 0 为英文
		if (language == PKEContent.ENGLISH) {
			conf.locale = Locale.ENGLISH;
			getResources().updateConfiguration(conf, dm);

		} else {
			conf.locale = Locale.SIMPLIFIED_CHINESE;
			getResources().updateConfiguration(conf, dm);
		} 
	}

	@Override
	public void updateLanguageView() {
		super.updateLanguageView();
		setHeaderLeftButton(R.string.all_back);
		
			// Title and prompt are chosen again from isFromSecurity, so a language change shows
			// the text for the current mode.
			setHeaderTitle(isFromSecurity ? R.string.password_change : R.string.password_input);
			if(isFromSecurity){
				tv_inputpassword.setText(R.string.password_input_new);
			}else{
				tv_inputpassword.setText(R.string.password_input_please);
			}
	}
	@Override
	public void onResume() {
		super.onResume();
		updateLanguage();
		// Boxes are emptied on each resume; clearing the fourth box leaves it at length 0, so the
		// watcher does not start a check.
		old_password01.setText("");
		old_password02.setText("");
		old_password03.setText("");
		old_password04.setText("");
		// Re-read so comefrom matches the Intent this instance holds at resume time.
		comefrom = getIntent().getIntExtra("to_input_password", PKEContent.LAUNCH);
	}

	/**
	 * 初始化监听.
	 */
	private void initListener() {
		// Only the fourth box is watched, because addText fills the boxes in order and this one is
		// filled last.
		old_password04.addTextChangedListener(textWatcher);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initView() {
		tv_inputpassword = (TextView) findViewById(R.id.tv_inputpassword);
		old_password01 = (TextView) findViewById(R.id.old_password01);
		old_password02 = (TextView) findViewById(R.id.old_password02);
		old_password03 = (TextView) findViewById(R.id.old_password03);
		old_password04 = (TextView) findViewById(R.id.old_password04);
		old_password01
				.setTransformationMethod(new AsteriskPasswordTransformationMethod());
		old_password02
				.setTransformationMethod(new AsteriskPasswordTransformationMethod());
		old_password03
				.setTransformationMethod(new AsteriskPasswordTransformationMethod());
		old_password04
				.setTransformationMethod(new AsteriskPasswordTransformationMethod());
		btn_confirm_newpassword = (Button) findViewById(R.id.btn_confirm_newpassword);
		keyboardLayout1 = (LinearLayout) findViewById(R.id.keyboardLayout1);
		keyboardLayout2 = (LinearLayout) findViewById(R.id.keyboardLayout2);
		keyboardLayout3 = (LinearLayout) findViewById(R.id.keyboardLayout3);
		keyboardLayout4 = (LinearLayout) findViewById(R.id.keyboardLayout4);
		keyboardLayout5 = (LinearLayout) findViewById(R.id.keyboardLayout5);
		keyboardLayout6 = (LinearLayout) findViewById(R.id.keyboardLayout6);
		keyboardLayout7 = (LinearLayout) findViewById(R.id.keyboardLayout7);
		keyboardLayout8 = (LinearLayout) findViewById(R.id.keyboardLayout8);
		keyboardLayout9 = (LinearLayout) findViewById(R.id.keyboardLayout9);
		keyboardLayout10 = (LinearLayout) findViewById(R.id.keyboardLayout10);
		keyboardLayout11 = (LinearLayout) findViewById(R.id.keyboardLayout11);
		keyboardLayout12 = (LinearLayout) findViewById(R.id.keyboardLayout12);

		// One listener serves all twelve cells and tells them apart by object identity.
		View.OnClickListener keyboardListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == keyboardLayout1) {
					addText("1");
				} else if (v == keyboardLayout2) {
					addText("2");
				} else if (v == keyboardLayout3) {
					addText("3");
				} else if (v == keyboardLayout4) {
					addText("4");
				} else if (v == keyboardLayout5) {
					addText("5");
				} else if (v == keyboardLayout6) {
					addText("6");
				} else if (v == keyboardLayout7) {
					addText("7");
				} else if (v == keyboardLayout8) {
					addText("8");
				} else if (v == keyboardLayout9) {
					addText("9");
				} else if (v == keyboardLayout10) {
					// 该键无操作
				} else if (v == keyboardLayout11) {
					addText("0");
				} else if (v == keyboardLayout12) {
					backText();
				}
			}
		};
		keyboardLayout1.setOnClickListener(keyboardListener);
		keyboardLayout2.setOnClickListener(keyboardListener);
		keyboardLayout3.setOnClickListener(keyboardListener);
		keyboardLayout4.setOnClickListener(keyboardListener);
		keyboardLayout5.setOnClickListener(keyboardListener);
		keyboardLayout6.setOnClickListener(keyboardListener);
		keyboardLayout7.setOnClickListener(keyboardListener);
		keyboardLayout8.setOnClickListener(keyboardListener);
		keyboardLayout9.setOnClickListener(keyboardListener);
		keyboardLayout10.setOnClickListener(keyboardListener);
		keyboardLayout11.setOnClickListener(keyboardListener);
		keyboardLayout12.setOnClickListener(keyboardListener);

		// In verify mode the confirm button is hidden and gets no listener, so entries are checked
		// only through the watcher. In new-password mode the watcher ignores input and only the
		// button saves.
		if (isFromSecurity) {
			setHeaderLeftButton(R.string.all_back, onClickListener);
			setHeaderTitle(R.string.password_change);
			setHeaderRightVisibility(View.INVISIBLE);
			tv_inputpassword.setText(R.string.password_input_new);
			btn_confirm_newpassword.setOnClickListener(onClickListener);

		} else {
			setHeaderLeftButton(R.string.all_back, onClickListener);
			setHeaderTitle(R.string.password_input);
			setHeaderRightVisibility(View.INVISIBLE);
			btn_confirm_newpassword.setVisibility(View.INVISIBLE);
			tv_inputpassword.setText(R.string.password_input_please);
		}

	}

	/**
	 * 按钮点击事件.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The header back button goes through onBackPressed, so on launch it exits the app
			// just like the hardware back key.
			switch (v.getId()) {
			case R.id.base_lefttopbtn:
				onBackPressed();
				break;
			case R.id.btn_confirm_newpassword:
				// 设置新密码时不会自动校验，需在此读取输入框
				getPassword01 = old_password01.getText().toString();
				getPassword02 = old_password02.getText().toString();
				getPassword03 = old_password03.getText().toString();
				getPassword04 = old_password04.getText().toString();

				// All four boxes must be filled; e.g. "1", "2", "", "" shows the imperfect toast
				// and clears every box.
				if (!"".equals(getPassword01) && !"".equals(getPassword02)
						&& !"".equals(getPassword03)
						&& !"".equals(getPassword04)) {
					showDialog.showTextDialog(PasswordInputActivity.this,
							R.string.tips_tips,
							R.string.tips_password_success, false,null);
					// Task sleeps dialogTime (3000 ms) off the UI thread, then closes the dialog
					// and leaves according to comefrom. The password below is stored at once, long
					// before the timer ends.
					Task shutDownDialog = new Task();
					shutDialog = true;
					shutDownDialog.execute(dialogTime);
					String inputPassword = getPassword01 + getPassword02
							+ getPassword03 + getPassword04;
					settingManager.setPassword(inputPassword);

				} else {
					Toast.makeText(PasswordInputActivity.this,
							R.string.tips_password_imperfect,
							Toast.LENGTH_SHORT).show();
					old_password01.setText("");
					old_password02.setText("");
					old_password03.setText("");
					old_password04.setText("");
				}
				break;
			}
		}
	};

	/**
	 * 控件文本变化时回调.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// A cleared box has length 0 and is ignored, so only a digit landing in the fourth box
			// starts a check, and never in new-password mode.
			if (s.length() == 1&& !isFromSecurity) {
				afterInput();
			}
		}
	};

	/**
	 * 输入密码之后就开始对密码进行判断
	 */
	private void afterInput() {
		getPassword01 = old_password01.getText().toString();
		getPassword02 = old_password02.getText().toString();
		getPassword03 = old_password03.getText().toString();
		getPassword04 = old_password04.getText().toString();
		// Any empty box aborts and resets all four, so a partial entry is never compared.
		if (getPassword01.equals("") || getPassword02.equals("")
				|| getPassword03.equals("") || getPassword04.equals("")) {
			old_password01.setText("");
			old_password02.setText("");
			old_password03.setText("");
			old_password04.setText("");
			return;
		}

		String input_password = getPassword01 + getPassword02 + getPassword03
				+ getPassword04;
		String oldPassword = settingManager.getPassword();
		// The joined digits must equal the stored string exactly; e.g. boxes 1, 2, 3, 4 match only
		// "1234".
		if (oldPassword.equals(input_password)) {// 密码正确
			// Cleared so the shared flag no longer asks for this screen after a correct entry.
			BaseActivity.isNeedStartPasswordInputAct = false;
			switch (comefrom) {
			case PKEContent.LAUNCH:
				Intent launch_intent = new Intent(PasswordInputActivity.this,
						MainActivity.class);
				startActivity(launch_intent);
				finish();
				break;
			case PKEContent.FROM_MAP:
				Intent i = new Intent(PasswordInputActivity.this,WebView4MapActivity.class);
				startActivity(i);
				
				finish();
				break;

			case PKEContent.FROM_START:

				// The caller gets the id from startEngine in the "id" extra together with
				// RESULT_OK.
				int id = commandManager.startEngine();
				Intent intent = new Intent();
				intent.putExtra("id", id);
				setResult(RESULT_OK, intent);
				finish();

				break;

			case PKEContent.FROM_OPENLOCK:

				// Unlike FROM_RELEASE_LOCK below, the id from releaseLock is not returned and no
				// result is set.
				commandManager.releaseLock();
				finish();
				break;
			case PKEContent.FROM_SCREEN_ON:
				finish();
				break;
			case PKEContent.FROM_CAR_TEMPERATURE:
				Intent temperature_intent = new Intent(
						PasswordInputActivity.this, CarStartActivity.class);
				startActivity(temperature_intent);
				finish();
				break;
			case PKEContent.FROM_RELEASE_LOCK:
				int id1 = commandManager.releaseLock();
				Intent intent1 = new Intent();
				intent1.putExtra("id", id1);
				setResult(RESULT_OK, intent1);
				finish();
				break;
			}
		} else {// 密码不正确
			// With authority the user may retry or go to the security questions; without it only a
			// tip dialog is shown and the boxes are reset.
			boolean hasAuthority = settingManager
					.getHasAuthority();
			if (hasAuthority) {

				CustomDialog.Builder builder = new CustomDialog.Builder(
						PasswordInputActivity.this);
				builder.setTitle(R.string.tips_tips);
				builder.setMessage(R.string.tips_password_wrong);

				builder.setNegativeButton(R.string.tips_password_reinput,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								old_password01.setText("");
								old_password02.setText("");
								old_password03.setText("");
								// The watcher is detached while the fourth box is cleared so the
								// clear raises no callback, then reattached for the next entry.
								old_password04
										.removeTextChangedListener(textWatcher);
								old_password04.setText("");
								old_password04.addTextChangedListener(textWatcher);
							}
						});

				builder.setPositiveButton(R.string.tips_password_forget,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent(
										PasswordInputActivity.this,
										SecurityQuestionActivity.class);
								// The entry code is forwarded, so the security-question screen
								// receives the same destination code.
								intent.putExtra("to_input_password", comefrom);
								startActivity(intent);
								finish();
							}
						});

				Dialog d = builder.create();
				d.show();
			} else {
				
				showDialog.showTextDialogByString(PasswordInputActivity.this,getString(R.string.tips_tips), getResources().getString(R.string.tips_password_wrong), true);
				old_password01.setText("");
				old_password02.setText("");
				old_password03.setText("");
				old_password04.removeTextChangedListener(textWatcher);
				old_password04.setText("");
				old_password04.addTextChangedListener(textWatcher);
			}

		}
	}

	/**
	 * 往密码框增加内容
	 * 
	 * @param text
	 */
	public void addText(String text) {

		// Fills the first empty box from left to right; e.g. boxes 3, 7, empty, empty with "5" put
		// 5 in the third box. When all four are full, the digit is dropped.
		if (old_password01.getText().toString().equals("")) {
			old_password01.setText(text);
		} else if (old_password02.getText().toString().equals("")) {
			old_password02.setText(text);
		} else if (old_password03.getText().toString().equals("")) {
			old_password03.setText(text);
		} else if (old_password04.getText().toString().equals("")) {
			old_password04.setText(text);
		}
	}

	/**
	 * 从后面往前删除一个数字
	 */
	public void backText() {
		// Clears the last filled box counting from the right; with all boxes empty it does
		// nothing.
		if (!old_password04.getText().toString().equals("")) {
			old_password04.setText("");
		} else if (!old_password03.getText().toString().equals("")) {
			old_password03.setText("");
		} else if (!old_password02.getText().toString().equals("")) {
			old_password02.setText("");
		} else if (!old_password01.getText().toString().equals("")) {
			old_password01.setText("");
		}
	}

	/**
	 * Timer for the success dialog shown after a new password is saved; its one argument is the
	 * delay in milliseconds.
	 */
	class Task extends AsyncTask<Long, Void, Void> {
		@Override
		public Void doInBackground(Long... params) {
			try {
				// Runs on a background thread; an interruption is printed and the task still
				// completes.
				Thread.sleep(params[0]);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			// Runs on the UI thread. If the dialog was already closed, nothing happens and no
			// navigation follows.
			if (shutDialog&& showDialog.getPopupWindow()!=null&& showDialog.getPopupWindow().isShowing()) {
				showDialog.dismissDialog();
				shutDialog = false;

				switch (comefrom) {
				case PKEContent.LAUNCH:
					Intent mainIntent = new Intent(PasswordInputActivity.this,
							MainActivity.class);
					startActivity(mainIntent);
					finish();
					break;
				case PKEContent.FROM_MAP:
					// From the map the activity stays open after the map screen starts, unlike the
					// other branches.
					commandManager.getPosition();
					Intent intent =new Intent(PasswordInputActivity.this,WebView4MapActivity.class);
					startActivity(intent);
					break;
				case PKEContent.FROM_START:
					// Unlike afterInput, the id from startEngine is not returned; only RESULT_OK
					// is set.
					commandManager.startEngine();
					setResult(RESULT_OK);
					finish();
					break;
				}
			}
		}
	}

}
