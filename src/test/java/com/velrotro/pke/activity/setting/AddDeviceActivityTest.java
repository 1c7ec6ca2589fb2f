/*
 * Tests unbinding a car from the add-device screen, which is started with the car's did and
 * passcode. setUp starts the servers, sets up a user owning Car A through Rig and opens main. The
 * car object is kept so its lock state can be read after the phone sends a command.
 */
package com.velrotro.pke.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.gizwits.pke.R;
import com.velrotro.pke.Host;
import com.velrotro.pke.xpgsdk.CommandManager;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {
	private XPGWifiDevice car;

	@Before
	public void setUp() throws Exception {
		Host.startServers();
		car = Rig.user("Car A")[0];
		Rig.main();
	}

	@Test
	public void unbindsOnlyWithTheLoginPassword() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), AddDeviceActivity.class)
				.putExtra("did", car.getDid()).putExtra("passcode", car.getPasscode());
		Host.setTopActivity(AddDeviceActivity.class);
		AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class, start).setup().get();
		EditText password = (EditText) add.findViewById(R.id.et_login_password);

		password.setText("wrong");
		add.findViewById(R.id.btn_delete).performClick();
		Host.idle(100);
		// A wrong password shows its tip in a progress dialog and leaves the screen open.
		ProgressDialog wrong = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(add.getString(R.string.tips_password_wrong), shadowOf(wrong).getMessage().toString());
		assertFalse(add.isFinishing());
		// 返回键关掉提示，再输入
		wrong.onBackPressed();
		assertFalse(wrong.isShowing());

		password.setText(Rig.PASSWORD);
		add.findViewById(R.id.btn_delete).performClick();
		Rig.untilFinished(add);
		assertTrue(add.isFinishing());
		// 解绑后车不再听这部手机的命令
		car.setLocked(false);
		CommandManager.getInstance(add).lock();
		Host.idle(100);
		assertFalse(car.isLocked());
	}
}
