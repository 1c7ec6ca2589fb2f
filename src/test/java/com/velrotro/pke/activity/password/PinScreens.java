package com.velrotro.pke.activity.password;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.gizwits.pke.R;
import com.velrotro.pke.Host;
import com.velrotro.pke.activity.MainActivity;
import com.velrotro.pke.manager.SettingManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The user's part on the app PIN screens, shared by the PIN tests. */
public class PinScreens {
	private static final int[] KEYS = { R.id.keyboardLayout11, R.id.keyboardLayout1,
			R.id.keyboardLayout2, R.id.keyboardLayout3, R.id.keyboardLayout4, R.id.keyboardLayout5,
			R.id.keyboardLayout6, R.id.keyboardLayout7, R.id.keyboardLayout8, R.id.keyboardLayout9 };

	/** Fresh servers and phone; the phone's settings. */
	public static SettingManager reset() throws Exception {
		Host.startServers();
		return SettingManager.getInstance(RuntimeEnvironment.getApplication());
	}

	/** A PIN, question and answer already set (the app has its authority). */
	public static SettingManager resetWithPin(String pin) throws Exception {
		SettingManager settings = reset();
		settings.setPassword(pin);
		settings.setSecurityQuestion(1);
		settings.setAnswer("Rex");
		settings.setHasAuthority(true);
		return settings;
	}

	/** Taps the digits on the screen's keypad. */
	public static void keys(Activity screen, String digits) {
		for (char c : digits.toCharArray()) {
			screen.findViewById(KEYS[c - '0']).performClick();
		}
	}

	/** Taps the digits and lets the screen answer. */
	public static void tap(Activity screen, String digits) {
		keys(screen, digits);
		Host.idle(100);
	}

	/**
	 * Launches the app, enters the PIN on the PIN screen and follows to the main screen; the PIN
	 * screen, finished, is destroyed as Android does.
	 */
	public static ActivityController<MainActivity> openMain(String pin) {
		ActivityController<PasswordInputActivity> pinScreen = Host.launch();
		tap(pinScreen.get(), pin);
		pinScreen.pause();
		ActivityController<MainActivity> main = Host.follow(pinScreen.get(), MainActivity.class);
		pinScreen.stop().destroy();
		return main;
	}

	/** The message of the dialog shown last, checked to be showing. */
	public static Dialog shownDialog(String message) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(true, d != null && d.isShowing());
		assertEquals(message, ((TextView) d.findViewById(R.id.customdialog_message)).getText().toString());
		return d;
	}
}
