package com.velrotro.pke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.gizwits.pke.R;
import com.velrotro.pke.Host;
import com.velrotro.pke.activity.setting.SettingActivity;
import com.velrotro.pke.utility.ShowDialog;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {
	Application app;
	XPGWifiDevice car;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		car = AlarmTest.loggedIn();
	}

	@Test
	public void twoButtonTipRightButtonStartsItsIntent() {
		ShowDialog.instance().show2BtnWm(app, "Title", "Text", "Left", "Right", new Intent(app, SettingActivity.class));
		DialogActivity tip = started(DialogActivity.class);
		assertEquals("Title", Host.text(tip, R.id.tv_textdialog_title));
		assertEquals("Text", Host.text(tip, R.id.textdialog_text));
		assertEquals(View.GONE, tip.findViewById(R.id.layout_btn).getVisibility());
		assertEquals(View.VISIBLE, tip.findViewById(R.id.layout_two_btn).getVisibility());
		assertEquals("Left", Host.text(tip, R.id.btn_leftbtn));
		Host.idle(3000);
		assertFalse(tip.isFinishing());

		tip.findViewById(R.id.btn_rightbtn).performClick();
		assertEquals(SettingActivity.class.getName(),
				shadowOf(tip).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tip.isFinishing());
	}

	@Test
	public void textTipClosesAfterThreeSecondsAndOneButtonTipOnItsButton() {
		ShowDialog.instance().showTextWm(app, "Title", "Text");
		DialogActivity tip = started(DialogActivity.class);
		assertEquals("Text", Host.text(tip, R.id.textdialog_text));
		assertEquals(View.GONE, tip.findViewById(R.id.layout_btn).getVisibility());
		assertEquals(View.GONE, tip.findViewById(R.id.layout_two_btn).getVisibility());
		Host.idle(2900);
		assertFalse(tip.isFinishing());
		Host.idle(100);
		assertTrue(tip.isFinishing());

		ShowDialog.instance().show1BtnWm(app, "Title", "Text", "OK");
		tip = started(DialogActivity.class);
		assertEquals(View.VISIBLE, tip.findViewById(R.id.layout_btn).getVisibility());
		tip.findViewById(R.id.btn_know).performClick();
		assertTrue(tip.isFinishing());
	}

	@Test
	public void lockedTipShowsLockIconAndClosesAfterFiveSeconds() {
		MainActivity main = AlarmTest.openMain().get();
		main.sliderIsDown(main.findViewById(R.id.mainpage_right));
		Host.idle(100);
		DialogActivity2 tip = Host.follow(main, DialogActivity2.class).get();
		assertEquals(main.getString(R.string.lock_success), Host.text(tip, R.id.textdialog_text));
		assertEquals(R.drawable.tip_bg3, resId(tip.findViewById(R.id.bgLayout)));
		assertEquals(View.VISIBLE, tip.findViewById(R.id.showImageView).getVisibility());
		assertEquals(R.drawable.tip_icon_suo1, resId(tip.findViewById(R.id.showImageView)));
		Host.idle(4900);
		assertFalse(tip.isFinishing());
		Host.idle(100);
		assertTrue(tip.isFinishing());
	}

	@Test
	public void doorOpenTipOnLockClosesOnTap() {
		MainActivity main = AlarmTest.openMain().get();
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

	/** Starts the activity the app asked for, as Android would. */
	<T extends Activity> T started(Class<T> expected) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	static int resId(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}
}
