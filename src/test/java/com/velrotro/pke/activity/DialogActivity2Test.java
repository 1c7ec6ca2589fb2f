/*
 * Checks the tip screen that the main screen opens after a lock. A successful lock shows the
 * lock-success text with its background and lock icon, and the screen closes by itself after five
 * seconds. With the door open, a warning shows with another background and icon and closes on a
 * tap. Login and the main screen come from AlarmTest's helpers.
 */
package com.velrotro.pke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.gizwits.pke.R;
import com.velrotro.pke.Host;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogActivity2Test {
	XPGWifiDevice car;

	@Before
	public void setUp() throws Exception {
		car = AlarmTest.loggedIn();
	}

	@Test
	public void lockedTipShowsLockIconAndClosesAfterFiveSeconds() {
		MainActivity main = AlarmTest.openMain().get();
		// Calls the slider's handler directly instead of sending touches.
		main.sliderIsDown(main.findViewById(R.id.mainpage_right));
		Host.idle(100);
		DialogActivity2 tip = Host.follow(main, DialogActivity2.class).get();
		assertEquals(main.getString(R.string.lock_success), Host.text(tip, R.id.textdialog_text));
		assertEquals(R.drawable.tip_bg3, resId(tip.findViewById(R.id.bgLayout)));
		assertEquals(View.VISIBLE, tip.findViewById(R.id.showImageView).getVisibility());
		assertEquals(R.drawable.tip_icon_suo1, resId(tip.findViewById(R.id.showImageView)));
		// At 4.9 s the tip is still open; the next 100 ms reach 5 s and it finishes.
		Host.idle(4900);
		assertFalse(tip.isFinishing());
		Host.idle(100);
		assertTrue(tip.isFinishing());
	}

	@Test
	public void doorOpenTipOnLockClosesOnTap() {
		MainActivity main = AlarmTest.openMain().get();
		// An open door alone starts nothing on the main screen; the warning appears only when a
		// lock is tried.
		car.setDoorOpen(true);
		Host.idle(100);
		assertNull(shadowOf(main).getNextStartedActivity());
		main.sliderIsDown(main.findViewById(R.id.mainpage_right));
		Host.idle(100);
		DialogActivity2 tip = Host.follow(main, DialogActivity2.class).get();
		assertEquals(main.getString(R.string.door_not), Host.text(tip, R.id.textdialog_text));
		assertEquals(R.drawable.tip_bg4, resId(tip.findViewById(R.id.bgLayout)));
		assertEquals(R.drawable.tip_icon_suo2, resId(tip.findViewById(R.id.showImageView)));

		tip.findViewById(R.id.ll_bg).performClick();
		assertTrue(tip.isFinishing());
	}

	/**
	 * Returns the resource id the view's background drawable was created from, read through its
	 * Robolectric shadow.
	 */
	static int resId(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}
}
