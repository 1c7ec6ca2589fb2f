/*
 * Drives the device manager screen after Host.startServers, with two bound cars made by Rig.user
 * and the screen reached by clicking through main and settings. setUp keeps the screen's
 * controller and its list, and the row helpers read names and flags from that list. The tests
 * cover three flows: selecting a car and binding a scanned one, deleting a car through swipe and
 * the login password, and a bind result that reaches a rebuilt screen before it resumes. Which car
 * is connected is judged by which one a lock command reaches.
 */
package com.velrotro.pke.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.gizwits.pke.R;
import com.velrotro.pke.Host;
import com.velrotro.pke.activity.BindDeviceActivity;
import com.velrotro.pke.activity.MainActivity;
import com.velrotro.pke.manager.SettingManager;
import com.velrotro.pke.model.Device;
import com.velrotro.pke.xpgsdk.CommandManager;
import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.xtremeprog.xpgconnect.XPGWifiSDK;
import com.zbar.lib.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerActivityTest {
	private XPGWifiDevice[] cars;
	private ActivityController<DeviceManagerActivity> manager;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		Host.startServers();
		cars = Rig.user("Car A", "Car B");
		MainActivity main = Rig.main().get();
		SettingActivity settings = Rig.open(main, R.id.base_righttopbtn, SettingActivity.class).get();
		manager = Rig.open(settings, R.id.layout_device_manager, DeviceManagerActivity.class);
		list = (ListView) manager.get().findViewById(R.id.device_manager_listview);
	}

	/**
	 * getChildAt counts only the views on screen, so the adapter position is shifted by the first
	 * visible position; a row that is scrolled off gives null.
	 */
	private View row(int i) {
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	private String name(int i) {
		return ((TextView) row(i).findViewById(R.id.tv_name)).getText().toString();
	}

	/**
	 * The row of the currently selected device is the one whose iv_flag icon is visible.
	 */
	private boolean flagged(int i) {
		return row(i).findViewById(R.id.iv_flag).getVisibility() == View.VISIBLE;
	}

	/** The car that gets the app's commands. */
	private boolean connectedTo(XPGWifiDevice car) {
		// All cars are unlocked first, so that only the car the lock command reaches ends up
		// locked; without this, a car locked by an earlier check would still read true.
		for (XPGWifiDevice c : cars) {
			c.setLocked(false);
		}
		Host.idle(10);
		// The command goes through the app's own command manager, so it goes to whichever device
		// the app holds; the idle after it lets the round trip finish.
		CommandManager.getInstance(RuntimeEnvironment.getApplication()).lock();
		Host.idle(100);
		return car.isLocked();
	}

	@Test
	public void listsTapSelectsAndReconnectsAddBindsANewDevice() throws Exception {
		// Bound cars are listed in the order they were added, and the first one starts flagged and
		// connected.
		assertEquals(2, list.getCount());
		assertEquals("Car A", name(0));
		assertEquals("Car B", name(1));
		assertTrue(flagged(0));
		assertTrue(connectedTo(cars[0]));

		// With position 1 this taps Car B; the long idle lets the reconnect complete before the
		// flags are read.
		list.performItemClick(row(1), 1, 1);
		Host.idle(1000);
		assertTrue(flagged(1));
		assertFalse(flagged(0));
		assertTrue(connectedTo(cars[1]));
		// Car A staying unlocked shows that the command went only to Car B.
		assertFalse(cars[0].isLocked());

		// 添加：扫码，再命名绑定
		CaptureActivity scanner = Rig.open(manager.get(), R.id.base_righttopbtn, CaptureActivity.class).get();
		((EditText) scanner.findViewById(android.R.id.edit)).setText("AA:BB:CC:DD:EE:09");
		// The MAC is typed and confirmed in the scanner screen's edit field rather than scanned by
		// the camera.
		scanner.findViewById(android.R.id.button1).performClick();
		// The scanner's result goes back to the manager screen, which then starts the bind screen
		// followed on the next line.
		Rig.result(manager, scanner);
		BindDeviceActivity bind = Host.follow(manager.get(), BindDeviceActivity.class).get();
		((EditText) bind.findViewById(R.id.binddevice_et_name)).setText("Car C");
		bind.findViewById(R.id.binddevice_btn_save).performClick();
		// Saving runs on the app's threads, so the test waits for the bind screen to finish before
		// its result is returned.
		Rig.untilFinished(bind);
		Rig.result(manager, bind);
		Host.idle(1000);
		assertEquals(3, list.getCount());
		assertEquals("Car C", name(2));
		// A newly bound car becomes the flagged one at the end of the list.
		assertTrue(flagged(2));
		XPGWifiDevice carC = XPGWifiSDK.findDevice("AA:BB:CC:DD:EE:09");
		// cars is widened so that connectedTo also unlocks Car C before it sends its check
		// command.
		cars = new XPGWifiDevice[] { cars[0], cars[1], carC };
		assertTrue(connectedTo(carC));
	}

	@Test
	public void leftSwipeDeletesWithTheLoginPasswordAndMainReconnects() throws Exception {
		// 左滑第一行，露出“删除”
		((SwipeMenuListView) list).smoothOpenMenu(0);
		Host.idle(10);
		View delete = Host.findText(row(0), "删除");
		// When the menu is fully open, the row is scrolled sideways by exactly the width of the
		// delete button.
		assertEquals(delete.getWidth(), row(0).getScrollX());
		delete.performClick();
		DeleteDeviceActivity del = Host.follow(manager.get(), DeleteDeviceActivity.class).get();
		assertEquals("Car A", ((EditText) del.findViewById(R.id.et_delete_device_name)).getText().toString());

		EditText password = (EditText) del.findViewById(R.id.et_login_password);
		password.setText("wrong");
		del.findViewById(R.id.btn_delete).performClick();
		Host.idle(100);
		// A wrong password only shows the dialog, and the delete screen stays open for another
		// try.
		assertEquals(del.getString(R.string.tips_password_wrong), Rig.dialogMessage());
		assertFalse(del.isFinishing());

		password.setText(Rig.PASSWORD);
		del.findViewById(R.id.btn_delete).performClick();
		Rig.untilFinished(del);
		Rig.result(manager, del);
		Host.idle(1000);
		assertEquals(1, list.getCount());
		assertEquals("Car B", name(0));
		// 主界面改连剩下的设备
		assertEquals(cars[1].getMacAddress(), SettingManager.getInstance(del).getCurrConMac());
		assertTrue(connectedTo(cars[1]));
		assertFalse(cars[0].isLocked());
	}

	@Test
	public void bindResultBeforeResumeOfTheRecreatedScreenWithNoDevices() {
		// The device list starts empty, so the single row expected after resume can only come from
		// the delivered result.
		CommandManager.getInstance(RuntimeEnvironment.getApplication()).setDeviceList(new ArrayList<Device>());
		// 绑定界面打开时本界面被重建：结果在 onResume 之前到达
		ActivityController<DeviceManagerActivity> again = Robolectric.buildActivity(DeviceManagerActivity.class)
				.create().start();
		// The result is delivered by hand between start and resume, and the list must still hold
		// the new device once resume runs.
		again.get().onActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("did", "did9")
				.putExtra("passcode", "pc9").putExtra("mac", "AA:BB:CC:DD:EE:09").putExtra("remark", "Car C"));
		again.resume();
		assertEquals(1, ((ListView) again.get().findViewById(R.id.device_manager_listview)).getCount());
	}
}
