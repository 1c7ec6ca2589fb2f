/*
 * Opens settings for a logged-in user with one car. It checks that reset clears stored settings,
 * the message log and authority and then opens the main screen. It also checks that the tire
 * pressure row only shows a notice.
 */
package com.velrotro.pke.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.gizwits.pke.R;
import com.velrotro.pke.Host;
import com.velrotro.pke.activity.MainActivity;
import com.velrotro.pke.manager.MessageManager;
import com.velrotro.pke.manager.SettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private SettingActivity settings;

	@Before
	public void setUp() throws Exception {
		Host.startServers();
		Rig.user("Car A");
		MainActivity main = Rig.main().get();
		settings = Rig.open(main, R.id.base_righttopbtn, SettingActivity.class).get();
	}

	@Test
	public void resetClearsSettingsMessagesAndAuthorityThenOpensMain() {
		SettingManager store = SettingManager.getInstance(settings);
		// These values are set away from their defaults, so that the reset can be seen to restore
		// them.
		store.setHasAuthority(true);
		store.setPassword("1234");
		// The lock command writes one message, which gives the reset a non-empty log to clear.
		settings.findViewById(R.id.car_lock).performClick();
		Host.idle(100);
		assertEquals(1, MessageManager.getInstance().getAllMessage().size());

		settings.findViewById(R.id.layout_reset).performClick();
		assertEquals(settings.getString(R.string.tips_ifreset), Rig.dialogMessage());
		// In this dialog the reset is carried out by the negative button, after which the main
		// screen is started.
		Rig.clickDialog(R.id.customdialog_negative);
		Host.follow(settings, MainActivity.class);
		assertEquals(0, MessageManager.getInstance().getAllMessage().size());
		assertFalse(store.getHasAuthority());
		assertEquals("", store.getUsername());
		// After reset, the username is empty and the password is back to "0000".
		assertEquals("0000", store.getPassword());
	}

	@Test
	public void tirePressureRowShowsTheNoticeWhileClosed() {
		// The row shows the notice_update dialog and starts no activity.
		settings.findViewById(R.id.layout_pressure).performClick();
		Host.idle(10);
		assertEquals(settings.getString(R.string.notice_update), Rig.dialogMessage());
		assertNull(shadowOf(settings).getNextStartedActivity());
	}
}
