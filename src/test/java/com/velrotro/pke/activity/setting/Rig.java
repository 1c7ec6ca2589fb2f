package com.velrotro.pke.activity.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.TextView;

import com.gizwits.pke.R;
import com.velrotro.pke.Host;
import com.velrotro.pke.PKE_Application;
import com.velrotro.pke.activity.BaseActivity;
import com.velrotro.pke.activity.MainActivity;
import com.velrotro.pke.activity.password.PasswordInputActivity;
import com.velrotro.pke.manager.SettingManager;
import com.velrotro.pke.xpgsdk.CommandManager;
import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.xtremeprog.xpgconnect.XPGWifiSDK;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Locale;

/** The phone's and the car's part for the settings tests: a logged-in user with bound cars. */
public class Rig {
	public static final String PHONE = "13800000000";
	public static final String PASSWORD = "secret1";

	/** Fresh stand-ins, and the app's singletons (kept from the first Application) set to this one. */
	public static void reset() throws Exception {
		Host.startServers();
		Context app = RuntimeEnvironment.getApplication();
		Field f = SettingManager.class.getDeclaredField("settingManager");
		f.setAccessible(true);
		f.set(null, null);
		SettingManager.getInstance(app);
		english();
		((PKE_Application) app).updateLanguage();
		CommandManager cm = CommandManager.getInstance(app);
		f = CommandManager.class.getDeclaredField("ctx");
		f.setAccessible(true);
		f.set(cm, app);
		cm.cancleTimer4Timeout();
		cm.cancleTimer4_in_5_scends();
		cm.setUserLogin(false);
		cm.setDeviceLogin(false);
		cm.setDeviceList(null);
		cm.setCurDevice(null);
		cm.setUid(null);
		cm.setToken(null);
		cm.setSendCommandType(CommandManager.SendCommandType.none);
		BaseActivity.isNeedStartPasswordInputAct = false;
		// 手机能播放应用的提示音
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	/** The phone's system language is English again (a language chosen in a test carries over). */
	public static void english() {
		Context app = RuntimeEnvironment.getApplication();
		Locale.setDefault(Locale.US);
		Configuration conf = app.getResources().getConfiguration();
		conf.setLocale(Locale.US);
		app.getResources().updateConfiguration(conf, app.getResources().getDisplayMetrics());
	}

	/** The user, known to the cloud and stored on the phone, with one bound car per remark. */
	public static XPGWifiDevice[] user(String... remarks) {
		XPGWifiSDK.addUser(PHONE, PASSWORD);
		SettingManager settings = SettingManager.getInstance(RuntimeEnvironment.getApplication());
		settings.setUsername(PHONE);
		settings.setLoginPassword(PASSWORD);
		XPGWifiDevice[] cars = new XPGWifiDevice[remarks.length];
		for (int i = 0; i < remarks.length; i++) {
			cars[i] = XPGWifiSDK.addBoundDevice(PHONE, "did" + i, "pc" + i, "AA:BB:CC:DD:EE:0" + i, remarks[i]);
		}
		return cars;
	}

	/** Launches the app up to its main screen and lets it log in. */
	public static ActivityController<MainActivity> main() {
		PasswordInputActivity launcher = Host.launch().get();
		ActivityController<MainActivity> main = Host.follow(launcher, MainActivity.class);
		Host.idle(1000);
		return main;
	}

	/** Clicks the view and follows the activity that it starts. */
	public static <T extends Activity> ActivityController<T> open(Activity from, int viewId, Class<T> next) {
		from.findViewById(viewId).performClick();
		return Host.follow(from, next);
	}

	/** Text of the latest dialog's message. */
	public static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null ? null : ((TextView) dialog.findViewById(R.id.customdialog_message)).getText().toString();
	}

	/** Clicks a button of the latest dialog. */
	public static void clickDialog(int buttonId) {
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
		Host.idle(10);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Back on a screen whose child finished: pause and resume it as Android does. */
	public static void back(ActivityController<?> ctl) {
		ctl.pause().resume();
		Host.setTopActivity(ctl.get().getClass());
		Host.idle(10);
	}

	/** The child finished: its result goes back to the activity that started it for a result. */
	public static void result(ActivityController<?> parent, Activity child) {
		ShadowActivity shadow = shadowOf(child);
		if (!child.isFinishing()) {
			throw new AssertionError(child.getClass().getSimpleName() + " did not finish");
		}
		shadowOf(parent.get()).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		back(parent);
	}

	/** Lets the looper and the app's own threads run until the activity finishes (at most 5 s). */
	public static void untilFinished(Activity a) throws InterruptedException {
		for (int i = 0; i < 100 && !a.isFinishing(); i++) {
			Thread.sleep(50);
			Host.idle(10);
		}
	}
}
