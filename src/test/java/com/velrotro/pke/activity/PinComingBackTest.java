/*
 * Checks, through Robolectric lifecycles and system broadcasts, when the app asks for its PIN
 * again after the main screen is left. setUp saves PIN 1234 with authority and opens main through
 * the launch PIN screen. It keeps main's controller so tests can pause, stop, restart or finish
 * it. Most tests end in pinAskedFrom, and the last one counts the PIN screens started.
 */
package com.velrotro.pke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velrotro.pke.Host;
import com.velrotro.pke.activity.password.PasswordInputActivity;
import com.velrotro.pke.activity.password.PinScreens;
import com.velrotro.pke.activity.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** 密码开关打开时，返回、Home键、解锁后回到应用都要求输入密码 */
@RunWith(RobolectricTestRunner.class)
public class PinComingBackTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		PinScreens.resetWithPin("1234");
		controller = PinScreens.openMain("1234");
		main = controller.get();
	}

	/** The PIN screen that the app started asks the PIN and leads back to the main screen. */
	private void pinAskedFrom(BaseActivity from) {
		PasswordInputActivity pinScreen = Host.follow(from, PasswordInputActivity.class).get();
		// Only a PIN screen whose intent carries this extra as true passes; a missing extra reads
		// as false.
		assertTrue(pinScreen.getIntent().getBooleanExtra("isNotFromOpenApp", false));
		PinScreens.tap(pinScreen, "1234");
		Host.follow(pinScreen, MainActivity.class);
	}

	private static void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Idling lets the receivers handle the broadcast before the test's next lifecycle step.
		Host.idle(100);
	}

	@Test
	public void backFromMainScreen() {
		main.onBackPressed();
		assertTrue(main.isFinishing());
		// 之后再打开主界面（如点击通知）
		Intent again = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Host.setTopActivity(MainActivity.class);
		pinAskedFrom(Robolectric.buildActivity(MainActivity.class, again).setup().get());
	}

	@Test
	public void backThenLauncherAsksThePinOnce() {
		main.onBackPressed();
		PasswordInputActivity pinScreen = Host.launch().get();
		PinScreens.tap(pinScreen, "1234");
		MainActivity again = Host.follow(pinScreen, MainActivity.class).get();
		// No further start from the new main screen shows that the relaunch asked for the PIN
		// once, not twice.
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void homeKey() {
		broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		// The homekey broadcast comes before the stop, as on a Home press; restart and resume then
		// bring main back.
		controller.pause().stop();
		controller.restart().resume();
		pinAskedFrom(main);
	}

	@Test
	public void unlockingThePhone() {
		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		controller.pause().stop();
		// No resume is driven here, so the PIN screen must be started by the USER_PRESENT
		// broadcast itself.
		broadcast(new Intent(Intent.ACTION_USER_PRESENT));
		pinAskedFrom(main);
	}

	@Test
	public void unlockingWithTwoScreensOpenAsksOnce() {
		controller.pause();
		ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
		controller.stop();
		Host.setTopActivity(SettingActivity.class);
		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		settings.pause().stop();
		// Drains the starts recorded so far, so later reads see only what the unlock caused.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		broadcast(new Intent(Intent.ACTION_USER_PRESENT));
		assertEquals(PasswordInputActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// An empty queue after one PIN start means two stopped screens still ask for the PIN once.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
