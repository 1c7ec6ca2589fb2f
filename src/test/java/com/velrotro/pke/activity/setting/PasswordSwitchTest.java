/*
 * Turns the PIN switch on settings off and then on, launching the app after each change. With the
 * switch off, the launcher goes straight to the main screen; with it on, the launcher stays open
 * until the PIN is tapped.
 */
package com.velrotro.pke.activity.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.gizwits.pke.R;
import com.velrotro.pke.Host;
import com.velrotro.pke.activity.MainActivity;
import com.velrotro.pke.activity.password.PasswordInputActivity;
import com.velrotro.pke.activity.password.PinScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordSwitchTest {

	@Test
	public void switchOffSkipsPinAndOnAsksAgain() throws Exception {
		PinScreens.resetWithPin("1234");
		MainActivity main = PinScreens.openMain("1234").get();
		main.findViewById(R.id.base_righttopbtn).performClick();
		SettingActivity setting = Host.follow(main, SettingActivity.class).get();

		// 关闭密码开关：启动直接进入主界面
		setting.findViewById(R.id.passwordSwitchButton).performClick();
		PasswordInputActivity launcher = Host.launch().get();
		Host.follow(launcher, MainActivity.class);
		// Nothing further is started after the main screen.
		assertNull(shadowOf(launcher).getNextStartedActivity());

		// 再打开：启动时要求输入密码
		Host.setTopActivity(SettingActivity.class);
		setting.findViewById(R.id.passwordSwitchButton).performClick();
		launcher = Host.launch().get();
		// With the switch on, the launcher starts nothing and does not finish until the PIN is
		// tapped.
		assertNull(shadowOf(launcher).getNextStartedActivity());
		assertFalse(launcher.isFinishing());
		PinScreens.tap(launcher, "1234");
		Host.follow(launcher, MainActivity.class);
		assertTrue(launcher.isFinishing());
	}
}
