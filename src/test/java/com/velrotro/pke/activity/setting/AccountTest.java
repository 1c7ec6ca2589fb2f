/*
 * Tests the account screens against the servers that Host.startServers starts, with users and
 * bound devices added through XPGWifiSDK. Each flow opens main from the launcher and taps the top
 * right button into settings. The follow helper keeps every opened screen's controller in the
 * above list, so the screen being left is paused and, when singleTask main is brought back, the
 * stacked screens can be closed from the top. Network work runs off the main thread, so until
 * polls the main looper against a deadline. The CommandManager and SettingManager singletons are
 * read for login state and saved credentials.
 */
package com.velrotro.pke.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gizwits.pke.R;
import com.velrotro.pke.Host;
import com.velrotro.pke.activity.MainActivity;
import com.velrotro.pke.manager.SettingManager;
import com.velrotro.pke.stub.OpenApiServer;
import com.velrotro.pke.xpgsdk.CommandManager;
import com.xtremeprog.xpgconnect.XPGWifiSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** 账号：登录、注册、忘记密码、修改密码、退出登录，从主界面经设置界面进入 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * An 11-digit phone number; the bad-phone case drops one digit to get 10.
	 */
	private static final String PHONE = "13800138000";
	private static final String MAC = "AC:CF:23:00:00:01";

	private OpenApiServer server;
	private CommandManager cm;
	private SettingManager sm;
	private ActivityController<MainActivity> mainController;
	private MainActivity main;
	/** the screens opened over the main screen, in order */
	private final List<ActivityController<?>> above = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		// startServers returns the open-API stub, whose last captcha code the registration tests
		// read.
		server = Host.startServers();
		cm = CommandManager.getInstance(RuntimeEnvironment.getApplication());
		sm = SettingManager.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void loginRemembersAccountAndConnects() {
		XPGWifiSDK.addUser(PHONE, "secret1");
		// Binds a device with this MAC to the user, so a login also finds a device to connect to.
		XPGWifiSDK.addBoundDevice(PHONE, "did1", "PASSCODE01", MAC, "car");
		SettingActivity setting = openSettings();
		assertEquals(View.VISIBLE, setting.findViewById(R.id.setting_llyt_registerorlogin).getVisibility());
		setting.findViewById(R.id.setting_llyt_registerorlogin).performClick();
		LoginActivity login = follow(setting, LoginActivity.class);
		// Remember password is checked by default, which lets a later launch log in with the saved
		// account.
		assertTrue(((CheckBox) login.findViewById(R.id.login_cb_rememberpwd)).isChecked());
		login(login, PHONE, "secret1");
		assertTrue(login.isFinishing());
		// The login result is handed to the settings screen by hand, as Android would on return,
		// so it redraws its account rows.
		shadowOf(setting).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
		assertEquals(View.GONE, setting.findViewById(R.id.setting_llyt_registerorlogin).getVisibility());
		assertEquals(View.VISIBLE, setting.findViewById(R.id.setting_llyt_exitaccount).getVisibility());
		assertEquals(View.VISIBLE, setting.findViewById(R.id.setting_llyt_changeaccountpwd).getVisibility());
		assertTrue(cm.isUserLogin());
		assertTrue(cm.isDeviceLogin());
		assertEquals(MAC, sm.getCurrConMac());

		// 下次启动用记住的账号登录
		cm.setUserLogin(false);
		// Both flags are cleared so that only the fresh launch below can set them again.
		cm.setDeviceLogin(false);
		openMain();
		assertTrue(cm.isUserLogin());
		assertTrue(cm.isDeviceLogin());
	}

	@Test
	public void loginRejectsBadPhoneWrongPasswordAndNoNetwork() {
		XPGWifiSDK.addUser(PHONE, "secret1");
		LoginActivity login = openLogin();
		// Ten digits, one short of PHONE, are refused with the right-phone tip.
		login(login, "1380013800", "secret1");
		assertEquals(login.getString(R.string.input_right_phone), lastMessage());
		login(login, PHONE, "wrong12");
		assertEquals(login.getString(R.string.login_fail), lastMessage());
		assertFalse(login.isFinishing());
		assertFalse(cm.isUserLogin());
		// A failed login saves no password.
		assertEquals("", sm.getLoginPassword());

		ConnectivityManager net = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the phone look offline, so even the right password fails.
		shadowOf(net).setActiveNetworkInfo(null);
		ShadowDialog.reset();
		login(login, PHONE, "secret1");
		assertEquals(login.getString(R.string.login_fail), lastMessage());
		assertFalse(cm.isUserLogin());
	}

	@Test
	public void registerWithCaptchaAndSmsCodeThenMainLogsIn() {
		LoginActivity login = openLogin();
		login.findViewById(R.id.btn_register).performClick();
		RegisterActivity register = follow(login, RegisterActivity.class);
		ImageView image = (ImageView) register.findViewById(R.id.register_iv_imgverfiycode);
		// The first captcha image is kept so that the tap below can be shown to load a different
		// one.
		Drawable first = waitForCaptcha(image, null);
		// 点图片换一张
		image.performClick();
		waitForCaptcha(image, first);
		Button getCode = (Button) register.findViewById(R.id.register_btn_getcode);
		getCode(register, R.id.register_et_account, R.id.register_et_imgverifycode, getCode, PHONE,
				server.getLastCaptchaCode());
		Host.idle(1000);
		// The test expects a 60 second countdown on the button: one idle second in, it reads 59
		// and stays disabled; after a further 60 seconds it is enabled and shows the access label
		// again.
		assertEquals("59", getCode.getText().toString());
		assertFalse(getCode.isEnabled());
		Host.idle(60000);
		assertEquals(register.getString(R.string.access), getCode.getText().toString());
		assertTrue(getCode.isEnabled());

		// The SMS code the stub sent to PHONE is typed back, as a user would copy it from the
		// message.
		type(register, R.id.register_et_verifycode, OpenApiServer.getLastSmsCode(PHONE));
		type(register, R.id.register_et_pwd, "secret1");
		register.findViewById(R.id.register_btn_register).performClick();
		Host.idle(100);
		// MainActivity 是 singleTask：其上的界面关闭，主界面收到新的 intent
		Intent toMain = shadowOf(register).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		// Only the top screen is still resumed, since follow paused each screen below it when the
		// next one opened.
		above.get(above.size() - 1).pause();
		// Stopped and destroyed from the top down, as closing the screens above a singleTask
		// activity does.
		for (int i = above.size() - 1; i >= 0; i--) {
			above.get(i).stop().destroy();
		}
		Host.setTopActivity(MainActivity.class);
		// main receives the register screen's intent through onNewIntent instead of as a new
		// instance.
		mainController.newIntent(toMain).resume();
		Host.idle(100);
		assertTrue(cm.isUserLogin());
		assertEquals(PHONE, sm.getUsername());
		assertEquals("secret1", sm.getLoginPassword());
	}

	@Test
	public void registerRejectsWrongCaptchaShortPasswordAndTakenPhone() {
		XPGWifiSDK.addUser(PHONE, "secret1");
		LoginActivity login = openLogin();
		login.findViewById(R.id.btn_register).performClick();
		RegisterActivity register = follow(login, RegisterActivity.class);
		ImageView image = (ImageView) register.findViewById(R.id.register_iv_imgverfiycode);
		Drawable first = waitForCaptcha(image, null);
		// Picks a captcha that cannot match: if the server's code is 9999 it sends 0000, otherwise
		// 9999.
		String wrong = "9999".equals(server.getLastCaptchaCode()) ? "0000" : "9999";
		Button getCode = (Button) register.findViewById(R.id.register_btn_getcode);
		getCode(register, R.id.register_et_account, R.id.register_et_imgverifycode, getCode, PHONE, wrong);
		assertEquals(register.getString(R.string.input_right_code), lastMessage());
		// A rejected captcha re-enables the button at once, without a countdown.
		assertTrue(getCode.isEnabled());
		// 输错后换一张验证码
		waitForCaptcha(image, first);

		getCode(register, R.id.register_et_account, R.id.register_et_imgverifycode, getCode, PHONE,
				server.getLastCaptchaCode());
		type(register, R.id.register_et_verifycode, OpenApiServer.getLastSmsCode(PHONE));
		// Five characters are refused as too short; six pass that check, and the already
		// registered phone then makes registration fail.
		type(register, R.id.register_et_pwd, "12345");
		register.findViewById(R.id.register_btn_register).performClick();
		Host.idle(100);
		assertEquals(register.getString(R.string.pwd_length_incorrect), lastMessage());
		type(register, R.id.register_et_pwd, "123456");
		register.findViewById(R.id.register_btn_register).performClick();
		Host.idle(100);
		assertEquals(register.getString(R.string.register_fail), lastMessage());
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void forgottenPasswordIsResetThenLoginWorks() {
		XPGWifiSDK.addUser(PHONE, "oldpass1");
		LoginActivity login = openLogin();
		login.findViewById(R.id.login_tv_forgetpwd).performClick();
		ForgetPasswordActivity forget = follow(login, ForgetPasswordActivity.class);
		waitForCaptcha((ImageView) forget.findViewById(R.id.forgetpwd_iv_imgverifycode), null);
		Button getCode = (Button) forget.findViewById(R.id.forgetpwd_btn_getcode);
		getCode(forget, R.id.forgetpwd_et_phone, R.id.forgetpwd_et_imgverifycode, getCode, PHONE,
				server.getLastCaptchaCode());
		Host.idle(1000);
		assertFalse(getCode.isEnabled());
		String sms = OpenApiServer.getLastSmsCode(PHONE);
		// A code that differs from the one sent: 111111 if the SMS was 000000, else 000000.
		type(forget, R.id.forgetpwd_et_verifycode, "000000".equals(sms) ? "111111" : "000000");
		type(forget, R.id.forgetpwd_et_pwd, "newpass1");
		forget.findViewById(R.id.forgetpwd_btn_save).performClick();
		Host.idle(100);
		// The wrong code keeps the screen open; the real code below saves the new password and
		// finishes it.
		assertEquals(forget.getString(R.string.forget_pwd_fail), lastMessage());
		assertFalse(forget.isFinishing());

		type(forget, R.id.forgetpwd_et_verifycode, sms);
		forget.findViewById(R.id.forgetpwd_btn_save).performClick();
		Host.idle(100);
		assertEquals(forget.getString(R.string.forget_pwd_success), lastMessage());
		assertTrue(forget.isFinishing());

		// The login screen is made top again before it is used with the new password.
		Host.setTopActivity(LoginActivity.class);
		login(login, PHONE, "newpass1");
		assertTrue(login.isFinishing());
		assertTrue(cm.isUserLogin());
	}

	@Test
	public void changeAccountPasswordChecksOldAndSavesNew() {
		XPGWifiSDK.addUser(PHONE, "secret1");
		sm.setUsername(PHONE);
		sm.setLoginPassword("secret1");
		SettingActivity setting = openSettings();
		assertTrue(cm.isUserLogin());
		setting.findViewById(R.id.setting_llyt_changeaccountpwd).performClick();
		ChangePasswordActivity change = follow(setting, ChangePasswordActivity.class);
		// A wrong old password is caught first; then a right old password with a five-character
		// new one fails the length check.
		type(change, R.id.changepwd_et_oldpwd, "secret2");
		type(change, R.id.changepwd_et_newpwd, "newpass1");
		change.findViewById(R.id.changepwd_btn_save).performClick();
		assertEquals(change.getString(R.string.wrong_old_pwd), lastMessage());
		type(change, R.id.changepwd_et_oldpwd, "secret1");
		type(change, R.id.changepwd_et_newpwd, "12345");
		change.findViewById(R.id.changepwd_btn_save).performClick();
		assertEquals(change.getString(R.string.pwd_length_incorrect), lastMessage());

		type(change, R.id.changepwd_et_newpwd, "newpass1");
		change.findViewById(R.id.changepwd_btn_save).performClick();
		Host.idle(100);
		assertTrue(change.isFinishing());
		assertEquals("newpass1", sm.getLoginPassword());
		// 云端已改：用新密码重新登录
		cm.setUserLogin(false);
		// Logging in with the new password through main shows that the server holds it too, not
		// only the local settings.
		main.userLogin(PHONE, "newpass1");
		Host.idle(100);
		assertTrue(cm.isUserLogin());
	}

	@Test
	public void logoutClearsPasswordAndDisconnects() {
		XPGWifiSDK.addUser(PHONE, "secret1");
		XPGWifiSDK.addBoundDevice(PHONE, "did1", "PASSCODE01", MAC, "car");
		sm.setUsername(PHONE);
		sm.setLoginPassword("secret1");
		SettingActivity setting = openSettings();
		assertTrue(cm.isDeviceLogin());
		setting.findViewById(R.id.setting_llyt_exitaccount).performClick();
		// The exit tap shows a confirm dialog, and its positive button logs out.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(setting.getString(R.string.logout_tip),
				((TextView) confirm.findViewById(R.id.customdialog_message)).getText().toString());
		confirm.findViewById(R.id.customdialog_positive).performClick();
		Host.idle(100);
		assertFalse(confirm.isShowing());
		assertFalse(cm.isUserLogin());
		assertFalse(cm.isDeviceLogin());
		// Logging out blanks the saved password, logs the device out and swaps the exit row back
		// for the login row.
		assertEquals("", sm.getLoginPassword());
		assertEquals(View.VISIBLE, setting.findViewById(R.id.setting_llyt_registerorlogin).getVisibility());
		assertEquals(View.GONE, setting.findViewById(R.id.setting_llyt_exitaccount).getVisibility());
	}

	// ---- helpers ----

	private void openMain() {
		Activity launcher = Host.launch().get();
		mainController = Host.follow(launcher, MainActivity.class);
		main = mainController.get();
		// Idles so that main's start-up work, such as the remembered-account login, runs before
		// the test reads state.
		Host.idle(100);
	}

	private SettingActivity openSettings() {
		openMain();
		main.findViewById(R.id.base_righttopbtn).performClick();
		return follow(main, SettingActivity.class);
	}

	private LoginActivity openLogin() {
		SettingActivity setting = openSettings();
		setting.findViewById(R.id.setting_llyt_registerorlogin).performClick();
		return follow(setting, LoginActivity.class);
	}

	/** Host.follow, keeping the screen's controller. */
	private <T extends Activity> T follow(Activity from, Class<T> type) {
		// 新界面在前，旧界面先暂停
		ActivityController<?> previous = mainController;
		// Looks for the controller of the screen being left; if none matches, from is main and
		// main's controller is paused.
		for (ActivityController<?> c : above) {
			if (c.get() == from) {
				previous = c;
			}
		}
		previous.pause();
		ActivityController<T> controller = Host.follow(from, type);
		// Every followed screen is kept in order, so the register test can close them from the
		// top.
		above.add(controller);
		return controller.get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void login(LoginActivity login, String phone, String password) {
		type(login, R.id.et_username, phone);
		type(login, R.id.et_password, password);
		login.findViewById(R.id.btn_login).performClick();
		Host.idle(100);
	}

	/** Types phone and captcha, taps "get code" and waits for the server's answer. */
	private static void getCode(Activity activity, int phoneId, int captchaId, Button button, String phone,
			String captcha) {
		type(activity, phoneId, phone);
		type(activity, captchaId, captcha);
		// Clearing the recorded dialogs means any dialog seen below comes from this tap.
		ShadowDialog.reset();
		String before = OpenApiServer.getLastSmsCode(phone);
		button.performClick();
		// The button disables itself on the tap, before the server answers.
		assertFalse(button.isEnabled());
		// Stops waiting when the button is re-enabled, when its label leaves the access text as a
		// countdown starts, or when a dialog appears.
		until(() -> button.isEnabled() || !button.getText().toString()
				.equals(activity.getString(R.string.access)) || ShadowDialog.getLatestDialog() != null);
		// With no dialog shown, the SMS code on record must have changed from the one before, or
		// no code was sent.
		if (ShadowDialog.getLatestDialog() == null && OpenApiServer.getLastSmsCode(phone) == before) {
			fail("no SMS code sent");
		}
	}

	/** Waits until the captcha image shows a picture other than the one before. */
	private static Drawable waitForCaptcha(ImageView image, Drawable before) {
		// Waits for a picture that differs from before; with before null, any picture ends the
		// wait.
		until(() -> image.getDrawable() != null && image.getDrawable() != before);
		assertNotSame(before, image.getDrawable());
		return image.getDrawable();
	}

	/** Runs the main looper while the app's background tasks talk to the server. */
	private static void until(BooleanSupplier done) {
		// Polls every 20 ms for up to 20 seconds, running pending main-thread work each round, so
		// about a thousand rounds at most before it fails.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			// The looper is idled after the sleep, so results posted by background threads during
			// it are delivered.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The message of the last tip dialog shown. */
	private static String lastMessage() {
		List<String> tips = Host.tips();
		// Null when no tip has been shown, else the newest one.
		return tips.isEmpty() ? null : tips.get(tips.size() - 1);
	}
}
