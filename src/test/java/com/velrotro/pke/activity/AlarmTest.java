/*
 * Drives car alarms end to end under Robolectric. Each test logs a user in with a bound car, opens
 * the main screen, makes the car raise an alarm code, and follows the alarm screen that the main
 * screen starts. The tests check the alarm's title, vibration, sound and message log, and then its
 * two buttons: the left one goes through the PIN screen to the map or shows an authority tip, and
 * the right one only closes. DialogActivity2Test reuses the static helpers loggedIn and openMain,
 * and they must run in that order because openMain asserts that the device login has already
 * happened.
 */
package com.velrotro.pke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.PowerManager;
import android.os.Vibrator;
import android.widget.TextView;

import com.gizwits.pke.R;
import com.velrotro.pke.Host;
import com.velrotro.pke.activity.password.PinScreens;
import com.velrotro.pke.activity.setting.AuthorityActivity;
import com.velrotro.pke.manager.MessageManager;
import com.velrotro.pke.manager.SettingManager;
import com.velrotro.pke.model.Message;
import com.velrotro.pke.utility.AudioPlayer;
import com.velrotro.pke.xpgsdk.CommandManager;
import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.xtremeprog.xpgconnect.XPGWifiSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	/**
	 * Used both to create the SDK user and as the saved username, so the account and the stored
	 * login stay the same.
	 */
	static final String PHONE = "13800138000";
	/**
	 * Fake car whose raiseAlarm call starts every alarm in these tests.
	 */
	XPGWifiDevice car;
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Login settings are saved before the main screen opens, because openMain asserts that the
		// device is logged in.
		car = loggedIn();
		main = openMain().get();
	}

	@Test
	public void doorAlarmOnMainScreenShowsAlarmAndLeftButtonAsksPinThenLocation() {
		// Code 3 is expected to show the door title and to put a "warn" row with detail
		// "alarm_door" first in the message log.
		RBaseAlertDialog alarm = alarm(3);
		assertEquals(alarm.getString(R.string.alarm_door), alarm.title.getText().toString());
		assertTrue(shadowOf(vibrator()).isVibrating());
		assertTrue(AudioPlayer.getInstance(alarm).isPlaying());
		List<Message> log = MessageManager.getInstance().getAllMessage();
		assertEquals("warn", log.get(0).getContent());
		assertEquals("alarm_door", log.get(0).getDetail());

		// The left button closes the alarm and stops vibration and sound, then opens the PIN
		// screen. "1234" matches the PIN saved in loggedIn, so the map screen follows.
		alarm.findViewById(R.id.bgdialog_2btn_leftbtn).performClick();
		assertTrue(alarm.isFinishing());
		assertFalse(shadowOf(vibrator()).isVibrating());
		assertFalse(AudioPlayer.getInstance(alarm).isPlaying());
		com.velrotro.pke.activity.password.PasswordInputActivity pin = Host.follow(alarm,
				com.velrotro.pke.activity.password.PasswordInputActivity.class).get();
		PinScreens.keys(pin, "1234");
		com.velrotro.pke.activity.setting.WebView4MapActivity map = Host.follow(pin,
				com.velrotro.pke.activity.setting.WebView4MapActivity.class).get();
		// Gives the map screen time to set its title before it is read.
		Host.idle(100);
		assertEquals(map.getString(R.string.map_car_info),
				((TextView) map.findViewById(R.id.map_titletext)).getText().toString());
	}

	@Test
	public void brakeAlarmLogsNothingAndRightButtonCloses() {
		// The row count is taken before the alarm, so the equal count below shows that the brake
		// alarm logged nothing.
		int rows = MessageManager.getInstance().getAllMessage().size();
		RBaseAlertDialog alarm = alarm(2);
		assertEquals(alarm.getString(R.string.alarm_brake), alarm.title.getText().toString());
		assertEquals(rows, MessageManager.getInstance().getAllMessage().size());
		assertTrue(shadowOf(vibrator()).isVibrating());

		// The right button only closes the alarm: no activity is started afterwards.
		alarm.findViewById(R.id.bgdialog_2btn_rightbtn).performClick();
		assertTrue(alarm.isFinishing());
		assertFalse(shadowOf(vibrator()).isVibrating());
		assertFalse(AudioPlayer.getInstance(alarm).isPlaying());
		assertNull(shadowOf(alarm).getNextStartedActivity());
	}

	@Test
	public void leftButtonWithoutAuthorityShowsPermissionTip() {
		RBaseAlertDialog alarm = alarm(1);
		assertEquals(alarm.getString(R.string.alarm_acc), alarm.title.getText().toString());
		// Authority is withdrawn after the alarm is already shown, so only the left button's check
		// sees the change.
		SettingManager.getInstance(alarm).setHasAuthority(false);

		alarm.findViewById(R.id.bgdialog_2btn_leftbtn).performClick();
		assertNull(shadowOf(alarm).getNextStartedActivity());
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip.isShowing());
		assertNotNull(Host.findText(tip.getWindow().getDecorView(), alarm.getString(R.string.tips_authority_set)));
		// Vibration stops as soon as the button is pressed, even though the alarm screen stays
		// open behind the tip.
		assertFalse(shadowOf(vibrator()).isVibrating());
		// 提示答过之后才关闭报警界面
		assertFalse(alarm.isFinishing());
		// Answering the tip opens the authority screen, and only then does the alarm finish.
		Host.findText(tip.getWindow().getDecorView(), alarm.getString(R.string.tips_authority_btn_set)).performClick();
		Host.follow(alarm, AuthorityActivity.class);
		assertTrue(alarm.isFinishing());
	}

	@Test
	public void carAlarmOpensNothingUnlessMainScreenInFrontAndScreenOn() {
		Application app = RuntimeEnvironment.getApplication();
		// First case: another app's task is in front, and the alarm opens nothing.
		toBackground();
		car.raiseAlarm(3);
		Host.idle(100);
		assertNull(shadowOf(main).getNextStartedActivity());

		// Second case: the main screen is in front but the display is not interactive. Again
		// nothing opens, and neither alarm leaves a "warn" row.
		Host.setTopActivity(MainActivity.class);
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		car.raiseAlarm(3);
		Host.idle(100);
		assertNull(shadowOf(main).getNextStartedActivity());
		for (Message row : MessageManager.getInstance().getAllMessage()) {
			assertFalse("warn".equals(row.getContent()));
		}
	}

	/** The car raises the alarm with this code; the alarm screen the main screen opens. */
	RBaseAlertDialog alarm(int code) {
		// Idles so the alarm report reaches the main screen; follow is then expected to pick up
		// the alarm screen it started.
		car.raiseAlarm(code);
		Host.idle(100);
		return Host.follow(main, RBaseAlertDialog.class).get();
	}

	/** The phone shows its home screen: another app's task is in front. */
	public static void toBackground() {
		// The ActivityManager shadow reports this single task, whose top activity belongs to
		// another package, so the app sees itself in the background.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.example.launcher", "com.example.launcher.Home");
		task.baseActivity = task.topActivity;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/** A logged-in user with a bound car, the password switch off and authority given. */
	public static XPGWifiDevice loggedIn() throws Exception {
		// Servers start before any user or device is added to them.
		Host.startServers();
		Application app = RuntimeEnvironment.getApplication();
		XPGWifiSDK.addUser(PHONE, "secret1");
		// The device is bound to PHONE, the same user whose credentials are saved below, so
		// startup can log in and find it.
		XPGWifiDevice car = XPGWifiSDK.addBoundDevice(PHONE, "did-alarm", "pass", "AA:BB:CC:00:11:22", "car");
		SettingManager settings = SettingManager.getInstance(app);
		settings.setUsername(PHONE);
		settings.setLoginPassword("secret1");
		settings.setPasswordSwitchOn(false);
		settings.setHasAuthority(true);
		// The tests type this PIN when the PIN screen appears.
		settings.setPassword("1234");
		return car;
	}

	/** Launches the app up to the main screen, logged in to the car. */
	public static ActivityController<MainActivity> openMain() {
		// Follows from the launch screen to the main screen, then idles for a second so the device
		// login can complete. The assertion stops any test that would otherwise run against an
		// unconnected car.
		ActivityController<MainActivity> main = Host.follow(Host.launch().get(), MainActivity.class);
		Host.idle(1000);
		assertTrue(CommandManager.getInstance(main.get()).isDeviceLogin());
		return main;
	}

	/**
	 * The app's shared Vibrator; its shadow shows whether an alarm is still vibrating.
	 */
	public static Vibrator vibrator() {
		return (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
	}
}
