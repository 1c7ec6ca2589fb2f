/*
 * Tests the PIN screen that opens at launch, driving its keypad through PinScreens and reading
 * started intents and dialogs from Robolectric shadows. Each test resets the servers and settings
 * first, so the PIN, authority and switch state are set per test.
 */
package com.velrotro.pke.activity.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import com.gizwits.pke.R;
import com.velrotro.pke.Host;
import com.velrotro.pke.activity.MainActivity;
import com.velrotro.pke.manager.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordInputActivityTest {

	@Test
	public void pinAtStartOpensMainScreen() throws Exception {
		PinScreens.resetWithPin("1234");
		PasswordInputActivity pinScreen = Host.launch().get();
		// 有密码且开关打开：停在密码界面
		assertNull(shadowOf(pinScreen).getNextStartedActivity());
		assertFalse(pinScreen.isFinishing());
		PinScreens.tap(pinScreen, "1234");
		Host.follow(pinScreen, MainActivity.class);
		// The PIN screen finishes after starting main, so it is not left beneath it.
		assertTrue(pinScreen.isFinishing());
	}

	@Test
	public void wrongPinOffersReinputThatClears() throws Exception {
		PinScreens.resetWithPin("1234");
		PasswordInputActivity pinScreen = Host.launch().get();
		PinScreens.tap(pinScreen, "9999");
		Dialog d = PinScreens.shownDialog(pinScreen.getString(R.string.tips_password_wrong));
		// In the wrong-PIN dialog the positive button offers the forgotten-PIN path and the
		// negative one offers re-entry.
		assertEquals(pinScreen.getString(R.string.tips_password_forget),
				((Button) d.findViewById(R.id.customdialog_positive)).getText().toString());
		Button reinput = (Button) d.findViewById(R.id.customdialog_negative);
		assertEquals(pinScreen.getString(R.string.tips_password_reinput), reinput.getText().toString());
		reinput.performClick();
		Host.idle(100);
		assertFalse(d.isShowing());
		assertNull(shadowOf(pinScreen).getNextStartedActivity());
		// All four digit boxes must be emptied, so the next four keys start a fresh PIN.
		for (int id : new int[] { R.id.old_password01, R.id.old_password02, R.id.old_password03,
				R.id.old_password04 }) {
			assertEquals("", ((TextView) pinScreen.findViewById(id)).getText().toString());
		}
	}

	@Test
	public void switchOffWithoutAuthorityOpensMainScreenOnce() throws Exception {
		// Only reset, not resetWithPin, so no PIN or authority is stored; with the switch off,
		// launch leads to main.
		SettingManager settings = PinScreens.reset();
		settings.setPasswordSwitchOn(false);
		PasswordInputActivity launcher = Host.launch().get();
		Host.follow(launcher, MainActivity.class);
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void resetScreenOpensMainOnceAfterReinput() throws Exception {
		PinScreens.resetWithPin("1234");
		Host.setTopActivity(ResetPasswordActivity.class);
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		PinScreens.tap(reset, "9999");
		// The dialog's positive button is pressed, then the right PIN opens main exactly once.
		PinScreens.shownDialog(reset.getString(R.string.tips_password_wrong))
				.findViewById(R.id.customdialog_positive).performClick();
		PinScreens.tap(reset, "1234");
		Host.follow(reset, MainActivity.class);
		assertNull(shadowOf(reset).getNextStartedActivity());
	}
}
