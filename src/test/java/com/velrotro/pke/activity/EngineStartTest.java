package com.velrotro.pke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gizwits.pke.R;
import com.velrotro.pke.Host;
import com.velrotro.pke.activity.password.PasswordInputActivity;
import com.velrotro.pke.manager.MessageManager;
import com.velrotro.pke.manager.SettingManager;
import com.velrotro.pke.model.Message;
import com.velrotro.pke.service.XCountDownService;
import com.velrotro.pke.view.CustomDialog;
import com.velrotro.pke.view.view.RMainStartEngineView;
import com.velrotro.pke.xpgsdk.CommandManager;
import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.xtremeprog.xpgconnect.XPGWifiDeviceListener;
import com.xtremeprog.xpgconnect.XPGWifiSDK;
import com.xtremeprog.xpgconnect.XPGWifiSDKListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Remote engine start from the main screen, and the car start screen with its countdown. */
@RunWith(RobolectricTestRunner.class)
public class EngineStartTest {
	static final String PIN = "1234";

	XPGWifiDevice car;
	MainActivity main;
	XCountDownService countdown;

	@Before
	public void setUp() throws Exception {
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
		CommandManager.getInstance(main).cancleTimer4Timeout();
	}

	@Test
	public void slidingUpWithPinStartsEngineAndOpensCarStartScreen() throws Exception {
		sendStart();
		// 灯光动画在车回报之前运行
		ImageView light = (ImageView) main.findViewById(R.id.mainpage_light);
		assertTrue(((AnimationDrawable) light.getDrawable()).isRunning());
		assertEquals("start_fail", row("start").getDetail());

		Host.idle(100);
		assertTrue(car.isEngineOn());
		assertEquals("start_success", row("start").getDetail());
		assertEquals(R.drawable.deng_bg8, shadowOf(light.getDrawable()).getCreatedFromResId());
		Host.follow(main, CarStartActivity.class);
		Host.idle(60000);
		assertFalse(tips().contains(main.getString(R.string.exestatus_fail)));
	}

	@Test
	public void startReportWithAnotherScreenOnTopShowsDialog() throws Exception {
		sendStart();
		Host.setTopActivity(CarSituationActivity.class);
		Host.idle(100);
		assertTrue(tips().contains(main.getString(R.string.start_engine_success)));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void openDoorTrunkBonnetOrAccRefusesStart() throws Exception {
		int[] tips = { R.string.door_not, R.string.trunk_not, R.string.trigger_not, R.string.car_running };
		for (int i = 0; i < tips.length; i++) {
			car.setDoorOpen(i == 0);
			car.setTrunkOpen(i == 1);
			car.setBonnetOpen(i == 2);
			car.setAccOn(i == 3);
			Host.idle(100);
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
		car.setAnswering(false);
		sendStart();
		Host.idle(59000);
		assertFalse(tips().contains(main.getString(R.string.exestatus_fail)));
		Host.idle(1000);
		assertTrue(tips().contains(main.getString(R.string.exestatus_fail)));
		assertEquals("start_fail", row("start").getDetail());
	}

	@Test
	public void carStartScreenCountsDownDelaysAndStopsEngine() throws Exception {
		CarStartActivity start = openCarStartScreen();
		TextView time = (TextView) start.findViewById(R.id.countdown_txt);
		assertEquals("00:05:00", time.getText().toString());
		Host.idle(10000);
		assertEquals("00:04:50", time.getText().toString());
		car.setTemperature("18");
		Host.idle(10);
		assertEquals("18", ((TextView) start.findViewById(R.id.car_temperature_start)).getText().toString());

		start.findViewById(R.id.btn_delay).performClick();
		Host.idle(10);
		runServices();
		Host.idle(1000);
		assertEquals("00:05:00", time.getText().toString());
		assertEquals("stop_delay_success", row("stop_delay").getDetail());

		start.findViewById(R.id.btn_xihuo).performClick();
		Host.idle(10);
		runServices();
		assertFalse(car.isEngineOn());
		assertTrue(start.isFinishing());
		assertNull(countdown);
		assertEquals("situation_remote_delay_success", row("situation_remote_delay").getDetail());
		assertEquals(R.drawable.deng_bg1, shadowOf(((ImageView) main.findViewById(R.id.mainpage_light))
				.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void countdownEndTellsMainScreenAndClosesCarStartScreen() throws Exception {
		CarStartActivity start = openCarStartScreen();
		Host.idle(299000);
		assertFalse(start.isFinishing());
		Host.idle(1000);
		assertEquals("00:00:00", ((TextView) start.findViewById(R.id.countdown_txt)).getText().toString());
		assertTrue(start.isFinishing());
		assertTrue(tips().contains(main.getString(R.string.end_of_start)));
		assertEquals(R.drawable.deng_bg1, shadowOf(((ImageView) main.findViewById(R.id.mainpage_light))
				.getDrawable()).getCreatedFromResId());
	}

	// ---- the host's and the user's part ----

	/** Starts the engine; the car start screen opens and its countdown runs. */
	CarStartActivity openCarStartScreen() {
		sendStart();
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
			if (countdown == null) {
				countdown = Robolectric.buildService(XCountDownService.class, intent).create().get();
			}
			countdown.onStartCommand(intent, 0, 1);
		}
		while (shadowOf(app).getNextStoppedService() != null) {
			if (countdown != null) {
				countdown.onDestroy();
				countdown = null;
			}
		}
	}

	/** A user with the app PIN and a bound car, logged in before; fresh singletons. */
	public static XPGWifiDevice connect() throws Exception {
		Host.startServers();
		Application app = RuntimeEnvironment.getApplication();
		resetStatic(SettingManager.class, null);
		resetStatic(LocalBroadcastManager.class, null);
		resetStatic(CommandManager.class, null);
		CommandManager.getInstance(app).setListener((XPGWifiSDKListener) field(app, "sdkListener"),
				(XPGWifiDeviceListener) field(app, "deviceListener"));
		for (int voice : new int[] { R.raw.voice_01, R.raw.voice_03, R.raw.voice_di }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
					+ voice), new ShadowMediaPlayer.MediaInfo(500, 0));
		}
		MainActivity.stopId = -1;
		MainActivity.stopDelayId = -1;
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
		float unit = engine.getSize()[1] / 100;
		touch(engine, MotionEvent.ACTION_DOWN, bottom * 0.1f);
		touch(engine, MotionEvent.ACTION_MOVE, unit * 5);
		touch(engine, MotionEvent.ACTION_UP, unit * 5);
		touch(engine, MotionEvent.ACTION_DOWN, bottom * 0.5f);
		Host.idle(10);
		ActivityController<PasswordInputActivity> pin = Host.follow(main, PasswordInputActivity.class);
		assertEquals(2, pin.getIntent().getIntExtra("to_input_password", -1));
		enterPin(pin.get());
		returnResult(main, pin);
	}

	public static void enterPin(Activity pin) {
		int[] keys = { R.id.keyboardLayout1, R.id.keyboardLayout2, R.id.keyboardLayout3, R.id.keyboardLayout4 };
		for (char c : PIN.toCharArray()) {
			pin.findViewById(keys[c - '1']).performClick();
		}
		assertTrue(pin.isFinishing());
	}

	/** The finished screen leaves; its result goes to the screen below, which comes back on top. */
	static void returnResult(Activity below, ActivityController<? extends Activity> finished) {
		Activity done = finished.get();
		finished.pause().stop().destroy();
		Host.setTopActivity(below.getClass());
		shadowOf(below).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
				shadowOf(done).getResultIntent());
	}

	static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	public static Message row(String content) {
		for (Message message : MessageManager.getInstance().getAllMessage()) {
			if (content.equals(message.getContent())) {
				return message;
			}
		}
		throw new AssertionError("no message " + content);
	}

	/** The texts of the tip dialogs shown so far, oldest first. */
	static List<String> tips() {
		List<String> tips = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof CustomDialog) {
				tips.add(((TextView) dialog.findViewById(R.id.customdialog_message)).getText().toString());
			}
		}
		return tips;
	}

	static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Sets the static fields of the class's own type (its singleton) to value. */
	static void resetStatic(Class<?> type, Object value) throws Exception {
		for (Field field : type.getDeclaredFields()) {
			if (field.getType() == type && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				field.set(null, value);
			}
		}
	}
}
