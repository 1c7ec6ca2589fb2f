/*
 * Covers the main screen as a whole: connecting at start, the lock and unlock sliders, the car
 * situation screen, binding a first device by scanning, and the checks for login, authority,
 * network and report timeouts. setUp starts the servers and adds the user. Each test binds a fake
 * car if it needs one and launches through start, which first saves the settings that startup
 * reads. Helpers drive the sliders with touches and route the PIN screen's result back to the main
 * screen. Tips are read either from Host.tips or from DialogActivity2 intents queued on the
 * application.
 */
package com.velrotro.pke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gizwits.pke.R;
import com.velrotro.pke.Host;
import com.velrotro.pke.activity.password.PasswordInputActivity;
import com.velrotro.pke.activity.password.PinScreens;
import com.velrotro.pke.activity.setting.AuthorityActivity;
import com.velrotro.pke.activity.setting.LoginActivity;
import com.velrotro.pke.manager.SettingManager;
import com.velrotro.pke.utility.AudioPlayer;
import com.velrotro.pke.utility.ShowDialog;
import com.velrotro.pke.xpgsdk.CommandManager;
import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.xtremeprog.xpgconnect.XPGWifiSDK;
import com.zbar.lib.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/** 主界面的任务：连接、锁车、解锁、车况、首个设备，以及各项前提检查。测试扮演手机和车。 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String PHONE = "13800000001";
	/**
	 * MAC of the bound car, and the value the saved current-connection MAC is compared with.
	 */
	private static final String MAC = "AABBCCDDEEFF";

	private Application app;
	private SettingManager settings;

	@Before
	public void setUp() throws Exception {
		Host.startServers();
		app = RuntimeEnvironment.getApplication();
		settings = SettingManager.getInstance(app);
		XPGWifiSDK.addUser(PHONE, "secret");
	}

	@After
	public void tearDown() {
		// Stops the command timeout timer so it cannot fire into a later test.
		CommandManager.getInstance(app).cancleTimer4Timeout();
	}

	/** 用户记住了登录、设了 App 密码 1234（密码开关关着）；从桌面启动到主界面。 */
	private MainActivity start(boolean remembered, boolean authority) {
		// Without remembered credentials nothing logs the user in, which
		// commandWithoutLoginOpensLogin relies on.
		if (remembered) {
			settings.setUsername(PHONE);
			settings.setLoginPassword("secret");
		}
		settings.setHasAuthority(authority);
		settings.setPassword("1234");
		settings.setPasswordSwitchOn(false);
		// A second of idling lets startup log in and connect before the test looks.
		MainActivity main = Host.follow(Host.launch().get(), MainActivity.class).get();
		Host.idle(1000);
		return main;
	}

	private XPGWifiDevice car() {
		return XPGWifiSDK.addBoundDevice(PHONE, "did-1", "pass-1", MAC, "car");
	}

	/**
	 * Binds the car, starts with login and authority, and asserts the device is logged in.
	 */
	private MainActivity connected() {
		car();
		MainActivity main = start(true, true);
		assertTrue(CommandManager.getInstance(app).isDeviceLogin());
		return main;
	}

	@Test
	public void connectsAtStartToFirstOnlineDeviceAndSavesIt() {
		// An offline device is bound first. Start must skip it, connect to the online car and save
		// its MAC, while the list still holds both devices (size 2).
		XPGWifiSDK.addBoundDevice(PHONE, "did-0", "pass-0", "001122334455", "old").setOnline(false);
		car();
		MainActivity main = start(true, false);
		// icon_hui5 is the status icon expected once the car is connected.
		assertEquals(R.drawable.icon_hui5, resOf((ImageView) main.findViewById(R.id.iv_status)));
		assertEquals(MAC, settings.getCurrConMac());
		assertEquals(2, CommandManager.getInstance(app).getDeviceList().size());
		// 连接时车报告的是正常状态：不提示执行失败
		assertFalse(shown(R.string.exestatus_fail));
	}

	@Test
	public void noNetworkAtStartSaysSoAndLogsInWhenItReturns() {
		car();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the real network info so it can be restored after starting with none.
		NetworkInfo up = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = start(true, false);
		assertTrue(shown(R.string.phone_net_available));
		assertFalse(CommandManager.getInstance(app).isUserLogin());

		shadowOf(cm).setActiveNetworkInfo(up);
		// Restoring the network and broadcasting the change lets the app log in and connect.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.idle(1000);
		assertTrue(CommandManager.getInstance(app).isDeviceLogin());
		assertEquals(R.drawable.icon_hui5, resOf((ImageView) main.findViewById(R.id.iv_status)));
	}

	@Test
	public void offlineSavedDeviceGreysStatusAndIsTriedAgain() {
		XPGWifiDevice car = car();
		car.setOnline(false);
		// The saved MAC points to the offline car: the status turns grey, there is no device
		// login, and no loading dialog is left up.
		settings.setCurrConMac(MAC);
		MainActivity main = start(true, false);
		assertEquals(R.drawable.icon_hui, resOf((ImageView) main.findViewById(R.id.iv_status)));
		assertFalse(CommandManager.getInstance(app).isDeviceLogin());
		assertFalse(ShowDialog.instance().isShowing());
		// 30 秒后重新取设备：车已上线则连上
		car.setOnline(true);
		// After 31 s the retry has had its chance, and the car is online by then.
		Host.idle(31000);
		assertTrue(CommandManager.getInstance(app).isDeviceLogin());
	}

	@Test
	public void savedDeviceNoLongerBoundClosesLoading() {
		car();
		// A saved MAC of a device not bound to this user; start must still close the loading
		// dialog.
		settings.setCurrConMac("001122334455");
		start(true, false);
		assertFalse(ShowDialog.instance().isShowing());
	}

	@Test
	public void lockSliderLocksTheCar() throws Exception {
		MainActivity main = connected();
		XPGWifiDevice car = XPGWifiSDK.findDevice(MAC);
		car.setLocked(false);
		Host.idle(100);
		slide(main.findViewById(R.id.mainpage_right));
		assertTrue(car.isLocked());
		assertEquals("lock_success", Host.row("set_lock_car").getDetail());
		// isLight, read by name from the slider view, must be true after a lock.
		assertTrue((Boolean) Host.get(main.findViewById(R.id.mainpage_right), "isLight"));
		assertEquals(main.getString(R.string.lock_success), tip());
		assertFalse(shown(R.string.exestatus_fail));
	}

	@Test
	public void tapAboveTheLockSliderAfterAPressLocksNothing() {
		MainActivity main = connected();
		XPGWifiDevice car = XPGWifiSDK.findDevice(MAC);
		car.setLocked(false);
		Host.idle(100);
		View slider = main.findViewById(R.id.mainpage_right);
		int height = slider.getLayoutParams().height;
		// A press and release at the bottom, then a tap at the top with no move between. Two
		// seconds later the car is still unlocked.
		Host.touch(slider, MotionEvent.ACTION_DOWN, 2, height - 2);
		Host.touch(slider, MotionEvent.ACTION_UP, 2, height - 2);
		Host.touch(slider, MotionEvent.ACTION_DOWN, 2, 2);
		Host.touch(slider, MotionEvent.ACTION_UP, 2, 2);
		Host.idle(2000);
		assertFalse(car.isLocked());
	}

	@Test
	public void lockWithDoorTrunkOrBonnetOpenWarns() {
		MainActivity main = connected();
		XPGWifiDevice car = XPGWifiSDK.findDevice(MAC);
		int[] warnings = { R.string.door_not, R.string.trunk_not, R.string.trigger_not };
		// One of door, trunk or bonnet is open per pass; each gives its own warning and logs
		// lock_fail.
		for (int i = 0; i < 3; i++) {
			car.setDoorOpen(i == 0);
			car.setTrunkOpen(i == 1);
			car.setBonnetOpen(i == 2);
			Host.idle(100);
			slide(main.findViewById(R.id.mainpage_right));
			assertEquals(main.getString(warnings[i]), tip());
			assertEquals("lock_fail", Host.row("set_lock_car").getDetail());
		}
	}

	@Test
	public void unlockSliderAsksPinThenUnlocks() {
		MainActivity main = connected();
		XPGWifiDevice car = XPGWifiSDK.findDevice(MAC);
		unlock(main, "1234");
		assertFalse(car.isLocked());
		assertEquals("unlock_success", Host.row("set_open_lock").getDetail());
		assertEquals(main.getString(R.string.release_lock_suc), tip());
	}

	@Test
	public void failedUnlockStaysFailedAndSaysSo() {
		MainActivity main = connected();
		XPGWifiDevice car = XPGWifiSDK.findDevice(MAC);
		// The car keeps failing the unlock, so it stays locked and the execution-failed tip shows.
		car.setRepeatedFailure(true);
		unlock(main, "1234");
		assertTrue(car.isLocked());
		assertTrue(shown(R.string.exestatus_fail));
		// 之后的锁车报告不能把失败的解锁记成成功
		slide(main.findViewById(R.id.mainpage_right));
		assertEquals("unlock_fail", Host.row("set_open_lock").getDetail());
	}

	@Test
	public void temperatureButtonShowsCarSituation() {
		MainActivity main = connected();
		XPGWifiDevice car = XPGWifiSDK.findDevice(MAC);
		car.setDoorOpen(true);
		car.setVoltage("12.1");
		CarSituationActivity situation = situation(main);
		assertEquals("25", Host.text(situation, R.id.tv_situation_cartemp_txt));
		assertEquals("12.1", Host.text(situation, R.id.tv_battery));
		int[] icons = { R.drawable.chekuang_icon1, R.drawable.chekuang_icon2, R.drawable.chekuang_icon3,
				R.drawable.chekuang_icon4_down };
		int[] views = { R.id.sutiationImageView1, R.id.sutiationImageView2, R.id.sutiationImageView3,
				R.id.sutiationImageView4 };
		// Tiles 1 to 4 must show these icons in order; the assertion message names the tile that
		// failed.
		for (int i = 0; i < 4; i++) {
			assertEquals("tile " + (i + 1), icons[i], resOf((ImageView) situation.findViewById(views[i])));
		}
		assertEquals("car_situation_check_success", Host.row("car_status").getDetail());
	}

	@Test
	public void emptyTemperatureShowsDashesAndTipOnce() {
		MainActivity main = connected();
		XPGWifiDevice car = XPGWifiSDK.findDevice(MAC);
		// An empty temperature shows "--" and one temp_failure tip. A later report in the same
		// state adds no second tip, so tip() returns null.
		car.setTemperature("");
		CarSituationActivity situation = situation(main);
		assertEquals("--", Host.text(situation, R.id.tv_situation_cartemp_txt));
		assertEquals(main.getString(R.string.temp_failure), tip());
		car.report();
		Host.idle(100);
		assertNull(tip());
	}

	@Test
	public void firstDeviceIsScannedNamedBoundAndConnected() throws Exception {
		// No car is bound yet, so the user is logged in but the temperature button leads to the
		// scanner.
		MainActivity main = start(true, true);
		assertTrue(CommandManager.getInstance(app).isUserLogin());
		BindDeviceActivity bind = scanned(main, MAC);
		bind.findViewById(R.id.binddevice_btn_save).performClick();
		// Saving with no name shows device_name_null, and binding does not go ahead.
		assertTrue(shown(R.string.device_name_null));
		((EditText) bind.findViewById(R.id.binddevice_et_name)).setText("My car");
		bind.findViewById(R.id.binddevice_btn_save).performClick();
		// Waits in real time as well as idling, up to 100 rounds of 50 ms (about 5 s), until the
		// bind screen finishes.
		for (int i = 0; i < 100 && !bind.isFinishing(); i++) {
			Thread.sleep(50);
			Host.idle(10);
		}
		assertTrue(bind.isFinishing());
		// Once the result is handed back, the first device in the list is the new MAC, the car
		// connects, and it carries the name typed.
		Host.returnResult(main, bind);
		assertEquals(MAC, CommandManager.getInstance(app).getDeviceList().get(0).getMac());
		Host.idle(1000);
		assertTrue(CommandManager.getInstance(app).isDeviceLogin());
		assertEquals(R.drawable.icon_hui5, resOf((ImageView) main.findViewById(R.id.iv_status)));
		assertEquals("My car", XPGWifiSDK.findDevice(MAC).getRemark());
	}

	@Test
	public void codeOfNoDeviceEndsBindingWithATip() throws Exception {
		BindDeviceActivity bind = scanned(start(true, true), "not a device");
		((EditText) bind.findViewById(R.id.binddevice_et_name)).setText("My car");
		bind.findViewById(R.id.binddevice_btn_save).performClick();
		// The progress dialog is read by field name. The same wait runs until it hides, and the
		// bind-failed toast must then be the latest.
		ProgressDialog progress = Host.get(bind, "mDialog");
		for (int i = 0; i < 100 && progress.isShowing(); i++) {
			Thread.sleep(50);
			Host.idle(10);
		}
		assertFalse(progress.isShowing());
		assertEquals(bind.getString(R.string.bind_device_fail), ShadowToast.getTextOfLatestToast());
	}

	/** 主界面还没有设备：扫这个码，到命名绑定的界面 */
	private BindDeviceActivity scanned(MainActivity main, String code) {
		// With no device, the temperature button opens the scanner; the code is typed into its
		// edit box and confirmed as the scan result.
		main.findViewById(R.id.main_temperature).performClick();
		CaptureActivity scanner = Host.follow(main, CaptureActivity.class).get();
		((EditText) scanner.findViewById(android.R.id.edit)).setText(code);
		scanner.findViewById(android.R.id.button1).performClick();
		Host.returnResult(main, scanner);
		return Host.follow(main, BindDeviceActivity.class).get();
	}

	@Test
	public void commandWithoutLoginOpensLogin() {
		MainActivity main = start(false, true);
		main.findViewById(R.id.main_temperature).performClick();
		Host.follow(main, LoginActivity.class);
	}

	@Test
	public void commandWithoutAuthorityShowsTipThatOpensAuthority() {
		car();
		MainActivity main = start(true, false);
		slide(main.findViewById(R.id.mainpage_right));
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.tips_authority_set),
				((TextView) tip.findViewById(R.id.customdialog_message)).getText().toString());
		tip.findViewById(R.id.customdialog_negative).performClick();
		Host.follow(main, AuthorityActivity.class);
		// No lock command reached the car: the last command sent contains no "lock".
		assertFalse(XPGWifiSDK.findDevice(MAC).getLastCommand().contains("lock"));
	}

	@Test
	public void commandWithoutReportIn30sSaysCheckNet() throws Exception {
		MainActivity main = connected();
		XPGWifiSDK.findDevice(MAC).setAnswering(false);
		// The car never answers, so no check_net tip shows yet; it appears only after 31 s of real
		// time and an idle.
		slide(main.findViewById(R.id.mainpage_right));
		assertFalse(shown(R.string.check_net));
		// 超时用的是真实时间的 Timer
		Thread.sleep(31000);
		Host.idle(100);
		assertTrue(shown(R.string.check_net));
	}

	@Test
	public void eachToneReleasesThePreviousPlayerAndLockWorksWithoutTone() throws Exception {
		MainActivity main = connected();
		main.findViewById(R.id.main_temperature).performClick();
		// The player used by the first tone, read by field name before the lock tone is made to
		// fail.
		MediaPlayer first = Host.get(AudioPlayer.getInstance(main), "player");
		// 手机放不出锁车的提示音
		ShadowMediaPlayer.addException(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
				+ R.raw.voice_01), new IOException());
		slide(main.findViewById(R.id.mainpage_right));
		// That first player has reached END, so it was released before the next tone, and the lock
		// still goes through.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(XPGWifiSDK.findDevice(MAC).isLocked());
	}

	/** 温度按钮 -> 车况界面，等车的报告。 */
	private static CarSituationActivity situation(MainActivity main) {
		Host.idle(100);
		main.findViewById(R.id.main_temperature).performClick();
		CarSituationActivity situation = Host.follow(main, CarSituationActivity.class).get();
		Host.idle(100);
		return situation;
	}

	/** 左滑块 -> 输入 App 密码 -> 返回主界面 -> 车的报告。 */
	private void unlock(MainActivity main, String pin) {
		slide(main.findViewById(R.id.mainpage_left));
		// peek leaves the intent queued so follow can still take it; its extra must be 101.
		Intent asked = shadowOf(main).peekNextStartedActivity();
		assertEquals(101, asked.getIntExtra("to_input_password", -1));
		PasswordInputActivity input = Host.follow(main, PasswordInputActivity.class).get();
		PinScreens.keys(input, pin);
		// Delivers the PIN screen's result to the main screen; the car's report then arrives
		// during the idle.
		Host.returnResult(main, input);
		Host.idle(100);
	}

	/** 把滑块从底部推到顶部再松开，等动画走完。 */
	private static void slide(View slider) {
		int height = slider.getLayoutParams().height;
		// Presses 2 px above the bottom of the layout height, moves to -2 (just past the top) and
		// releases; the 2 s idle lets the animation finish.
		Host.touch(slider, MotionEvent.ACTION_DOWN, 2, height - 2);
		Host.touch(slider, MotionEvent.ACTION_MOVE, 2, -2);
		Host.touch(slider, MotionEvent.ACTION_UP, 2, -2);
		Host.idle(2000);
	}

	/** 取出已启动的提示界面（DialogActivity2）的内容，没有则 null；其它启动留在队列里不计。 */
	private String tip() {
		String content = null;
		Intent next;
		// Takes every started intent off the application's queue. If several tips are queued, the
		// content of the last one is returned.
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (DialogActivity2.class.getName().equals(next.getComponent().getClassName())) {
				content = next.getStringExtra("dialog_content");
			}
		}
		return content;
	}

	private boolean shown(int message) {
		// True if the message's text is among the tips Host has collected.
		return Host.tips().contains(app.getString(message));
	}

	private static int resOf(ImageView view) {
		// Resource id the image view's drawable was created from.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}
}
