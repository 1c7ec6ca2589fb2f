package com.velrotro.pke.activity.setting;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.gizwits.pke.R;
import com.velrotro.pke.Host;
import com.velrotro.pke.activity.MainActivity;
import com.velrotro.pke.activity.password.PasswordInputActivity;
import com.velrotro.pke.manager.SettingManager;
import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.xtremeprog.xpgconnect.XPGWifiSDK;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The phone's and the car's part for the settings tests: a logged-in user with bound cars. */
public class Rig {
	public static final String PHONE = "13800000000";
	public static final String PASSWORD = "secret1";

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

	/** Back on a screen whose child finished: pause and resume it as Android does. */
	public static void back(ActivityController<?> ctl) {
		ctl.pause().resume();
		Host.setTopActivity(ctl.get().getClass());
		Host.idle(10);
	}

	/** The child finished: its result goes back to the activity that started it for a result. */
	public static void result(ActivityController<?> parent, Activity child) {
		Host.returnResult(parent.get(), child);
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
