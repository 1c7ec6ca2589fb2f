/*
 * Checks that launching from the home screen with no PIN required goes through
 * PasswordInputActivity to MainActivity exactly once, and that the main screen shows its buttons
 * and the settings label.
 */
package com.velrotro.pke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import com.gizwits.pke.R;
import com.velrotro.pke.activity.MainActivity;
import com.velrotro.pke.activity.password.PasswordInputActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Before
	public void setUp() throws Exception {
		// Resets the singletons and statics, including the flag that would ask for password input,
		// before each test.
		Host.startServers();
	}

	@Test
	public void launcherWithoutPinOpensMainScreenOnce() {
		PasswordInputActivity launcher = Host.launch().get();
		MainActivity main = Host.follow(launcher, MainActivity.class).get();
		// 只启动一次主界面
		assertNull(shadowOf(launcher).getNextStartedActivity());
		assertNotNull(main.findViewById(R.id.mainpage_left));
		assertNotNull(main.findViewById(R.id.mainpage_right));
		assertNotNull(main.findViewById(R.id.startengine));
		assertEquals(main.getString(R.string.setting),
				((Button) main.findViewById(R.id.base_righttopbtn)).getText().toString());
	}
}
