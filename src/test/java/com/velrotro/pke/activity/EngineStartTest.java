/*
 * Exercises remote engine start. sendStart drags and presses the engine view, types the PIN and
 * hands the PIN screen's result back to the main screen, which sends the start to the fake car.
 * The tests then check the light animation, the "start" log row, refusal tips for open doors and
 * the like, the 60-second no-report failure, and the car start screen. That screen's countdown
 * lives in XCountDownService, which Robolectric does not run by itself. runServices therefore
 * replays the queued service starts and stops into the countdown field.
 */
package com.velrotro.pke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.gizwits.pke.R;
import com.velrotro.pke.Host;
import com.velrotro.pke.activity.password.PasswordInputActivity;
import com.velrotro.pke.activity.password.PinScreens;
import com.velrotro.pke.manager.SettingManager;
import com.velrotro.pke.service.XCountDownService;
import com.velrotro.pke.view.view.RMainStartEngineView;
import com.velrotro.pke.xpgsdk.CommandManager;
import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.xtremeprog.xpgconnect.XPGWifiSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** Remote engine start from the main screen, and the car start screen with its countdown. */
@RunWith(RobolectricTestRunner.class)
public class EngineStartTest {
	static final String PIN = "1234";

	XPGWifiDevice car;
	MainActivity main;
	/**
	 * Created by runServices on the first queued start and cleared when a stop is seen; null means
	 * no countdown is running.
	 */
	XCountDownService countdown;

	@Before
	public void setUp() throws Exception {
		// Login data is saved before launch. The stopped-service queue is then drained, so stops
		// from startup are not counted later by runServices.
		car = connect();
		main = Host.follow(Host.launch().get(), MainActivity.class).get();
		Host.idle(1000);
		assertTrue(CommandManager.getInstance(main).isDeviceLogin());
		// 之前的停止请求不属于本次启动
		while (shadowOf(main.getApplication()).getNextStoppedService() != null) {
		}
	}

	@After
	public void tearDown() {
		// Cancels the pending command timeout so it cannot fire into a later test.
		CommandManager.getInstance(main).cancleTimer4Timeout();
	}

	@Test
	public void slidingUpWithPinStartsEngineAndOpensCarStartScreen() throws Exception {
		sendStart();
		// 灯光动画在车回报之前运行
		ImageView light = (ImageView) main.findViewById(R.id.mainpage_light);
		// Before the car answers, the light animation runs and the log already holds "start_fail".
		// The car's report then turns that row into "start_success".
		assertTrue(((AnimationDrawable) light.getDrawable()).isRunning());
		assertEquals("start_fail", Host.row("start").getDetail());

		Host.idle(100);
		assertTrue(car.isEngineOn());
		assertEquals("start_success", Host.row("start").getDetail());
		assertEquals(R.drawable.deng_bg8, shadowOf(light.getDrawable()).getCreatedFromResId());
		// After success the start screen must open. A full minute later no execution-failed tip
		// has appeared, so the report ended the timeout.
		Host.follow(main, CarStartActivity.class);
		Host.idle(60000);
		assertFalse(Host.tips().contains(main.getString(R.string.exestatus_fail)));
	}

	@Test
	public void startReportWithAnotherScreenOnTopShowsDialog() throws Exception {
		sendStart();
		// If another screen is in front when the report arrives, the main screen shows a success
		// tip instead of opening the start screen.
		Host.setTopActivity(CarSituationActivity.class);
		Host.idle(100);
		assertTrue(Host.tips().contains(main.getString(R.string.start_engine_success)));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void openDoorTrunkBonnetOrAccRefusesStart() throws Exception {
		// Each pass opens exactly one of door, trunk, bonnet or ACC. The tip must be that
		// condition's text, a newline, then the start-failed text, and the light must stay on
		// deng_bg1.
		int[] tips = { R.string.door_not, R.string.trunk_not, R.string.trigger_not, R.string.car_running };
		for (int i = 0; i < tips.length; i++) {
			car.setDoorOpen(i == 0);
			car.setTrunkOpen(i == 1);
			car.setBonnetOpen(i == 2);
			car.setAccOn(i == 3);
			Host.idle(100);
			// Drains tips left from earlier passes, so the next started activity is this start's
			// tip.
			while (shadowOf(main).getNextStartedActivity() != null) {
			}
			sendStart();
			Host.idle(100);
			Intent tip = shadowOf(main).getNextStartedActivity();
			assertEquals(DialogActivity2.class.getName(), tip.getComponent().getClassName());
			assertEquals(main.getString(tips[i]) + "\n" + main.getString(R.string.start_engine_fail),
					tip.getStringExtra("dialog_content"));
			assertFalse(car.isEngineOn());
			assertEquals(R.drawable.deng_bg1, shadowOf(((ImageView) main.findViewById(R.id.mainpage_light))
					.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void noReportWithin60sShowsExecutionFailed() throws Exception {
		// The car accepts the command but never reports back.
		car.setAnswering(false);
		sendStart();
		// At 59 s there is no failure yet; the extra second reaches the 60 s limit.
		Host.idle(59000);
		assertFalse(Host.tips().contains(main.getString(R.string.exestatus_fail)));
		Host.idle(1000);
		assertTrue(Host.tips().contains(main.getString(R.string.exestatus_fail)));
		assertEquals("start_fail", Host.row("start").getDetail());
	}

	@Test
	public void carStartScreenCountsDownAndDelaysStop() throws Exception {
		CarStartActivity start = openCarStartScreen();
		TextView time = (TextView) start.findViewById(R.id.countdown_txt);
		// The countdown starts at five minutes, shown as hh:mm:ss; 10 s later it reads 00:04:50.
		assertEquals("00:05:00", time.getText().toString());
		Host.idle(10000);
		assertEquals("00:04:50", time.getText().toString());
		// A temperature report reaches the open start screen within 10 ms.
		car.setTemperature("18");
		Host.idle(10);
		assertEquals("18", ((TextView) start.findViewById(R.id.car_temperature_start)).getText().toString());

		// Delay queues a service start. Once runServices delivers it and a second passes, the
		// countdown is back at 00:05:00 and the log reads stop_delay_success.
		start.findViewById(R.id.btn_delay).performClick();
		Host.idle(10);
		runServices();
		Host.idle(1000);
		assertEquals("00:05:00", time.getText().toString());
		assertEquals("stop_delay_success", Host.row("stop_delay").getDetail());
	}

	@Test
	public void remoteStopClosesCarStartScreenWithOneTip() throws Exception {
		CarStartActivity start = openCarStartScreen();
		// Remote stop turns the engine off and queues a service stop, so countdown becomes null.
		// The end-of-start tip must appear exactly once, and the main light resets.
		start.findViewById(R.id.btn_xihuo).performClick();
		Host.idle(10);
		runServices();
		assertFalse(car.isEngineOn());
		assertTrue(start.isFinishing());
		assertNull(countdown);
		assertEquals("situation_remote_delay_success", Host.row("situation_remote_delay").getDetail());
		assertEquals(1, Collections.frequency(Host.tips(), main.getString(R.string.end_of_start)));
		assertEquals(R.drawable.deng_bg1, shadowOf(((ImageView) main.findViewById(R.id.mainpage_light))
				.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void countdownEndTellsMainScreenAndClosesCarStartScreen() throws Exception {
		CarStartActivity start = openCarStartScreen();
		// At 299 s the screen is still open; the last second shows 00:00:00, closes it and resets
		// the main screen's light.
		Host.idle(299000);
		assertFalse(start.isFinishing());
		Host.idle(1000);
		assertEquals("00:00:00", ((TextView) start.findViewById(R.id.countdown_txt)).getText().toString());
		assertTrue(start.isFinishing());
		assertTrue(Host.tips().contains(main.getString(R.string.end_of_start)));
		assertEquals(R.drawable.deng_bg1, shadowOf(((ImageView) main.findViewById(R.id.mainpage_light))
				.getDrawable()).getCreatedFromResId());
	}

	// ---- the host's and the user's part ----

	/** Starts the engine; the car start screen opens and its countdown runs. */
	CarStartActivity openCarStartScreen() {
		sendStart();
		// Short idles let the car report and the start screen launch; runServices then starts the
		// countdown the screen asked for.
		Host.idle(10);
		CarStartActivity start = Host.follow(main, CarStartActivity.class).get();
		runServices();
		Host.idle(10);
		return start;
	}

	/** The phone carries out the app's starts and stops of the countdown service. */
	void runServices() {
		Application app = main.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// The service is built once, from the first queued intent. Every intent, including
			// that first one, is then delivered with onStartCommand, using start id 1 each time.
			if (countdown == null) {
				countdown = Robolectric.buildService(XCountDownService.class, intent).create().get();
			}
			countdown.onStartCommand(intent, 0, 1);
		}
		// Any queued stop destroys the instance and clears the field; extra stops with no instance
		// are only drained.
		while (shadowOf(app).getNextStoppedService() != null) {
			if (countdown != null) {
				countdown.onDestroy();
				countdown = null;
			}
		}
	}

	/** A user with the app PIN and a bound car, logged in before. */
	public static XPGWifiDevice connect() throws Exception {
		Host.startServers();
		Application app = RuntimeEnvironment.getApplication();
		// A user and device of its own, separate from AlarmTest's. Authority is on and the
		// password switch off, and the PIN is saved for enterPin.
		XPGWifiSDK.addUser("13800000008", "secret");
		XPGWifiDevice car = XPGWifiSDK.addBoundDevice("13800000008", "did8", "pc8", "AA:BB:CC:00:00:08", "car");
		SettingManager settings = SettingManager.getInstance(app);
		settings.setUsername("13800000008");
		settings.setLoginPassword("secret");
		settings.setHasAuthority(true);
		settings.setPassword(PIN);
		settings.setPasswordSwitchOn(false);
		return car;
	}

	/** Slides the engine view up, presses it and gives the PIN; the result goes back to the main screen. */
	void sendStart() {
		RMainStartEngineView engine = (RMainStartEngineView) main.findViewById(R.id.startengine);
		float bottom = engine.getTop() + engine.getHeight();
		// unit is one hundredth of the view's second size value. The first gesture presses at a
		// tenth of bottom and drags to 5 units; the second press, at half of bottom, is expected
		// to open the PIN screen.
		float unit = engine.getSize()[1] / 100;
		Host.touch(engine, MotionEvent.ACTION_DOWN, 10, bottom * 0.1f);
		Host.touch(engine, MotionEvent.ACTION_MOVE, 10, unit * 5);
		Host.touch(engine, MotionEvent.ACTION_UP, 10, unit * 5);
		Host.touch(engine, MotionEvent.ACTION_DOWN, 10, bottom * 0.5f);
		Host.idle(10);
		ActivityController<PasswordInputActivity> pin = Host.follow(main, PasswordInputActivity.class);
		// The PIN screen must be opened with to_input_password set to 2.
		assertEquals(2, pin.getIntent().getIntExtra("to_input_password", -1));
		enterPin(pin.get());
		// 密码界面离开，结果交给主界面
		Activity done = pin.get();
		// The finished screen is kept in done, so it can still be passed to returnResult after its
		// controller runs it through pause, stop and destroy.
		pin.pause().stop().destroy();
		Host.returnResult(main, done);
	}

	/**
	 * Types the saved PIN and asserts that the PIN screen finished.
	 */
	public static void enterPin(Activity pin) {
		PinScreens.keys(pin, PIN);
		assertTrue(pin.isFinishing());
	}
}
