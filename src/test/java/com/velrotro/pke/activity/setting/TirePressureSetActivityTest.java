/*
 * Sets the tire pressure unit and the recommended value on TirePressureSetActivity by clicking a
 * unit and dragging its wheel. It then checks what SettingManager stores and what a freshly built
 * screen shows.
 */
package com.velrotro.pke.activity.setting;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.gizwits.pke.R;
import com.velrotro.pke.Host;
import com.velrotro.pke.manager.SettingManager;
import com.velrotro.pke.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TirePressureSetActivityTest {
	@Before
	public void setUp() throws Exception {
		Host.startServers();
	}

	private static TirePressureSetActivity open() {
		// The screen is built directly rather than through a click, so it is marked as the top
		// activity by hand first.
		Host.setTopActivity(TirePressureSetActivity.class);
		return Robolectric.buildActivity(TirePressureSetActivity.class).setup().get();
	}

	/** The finger drags the wheel up by this many rows. */
	private static void dragUp(WheelView wheel, int rows) {
		// One row is taken as a fifth of the wheel's height. For a height of 500 and 2 rows, the
		// finger goes down at 350, moves up to 150 in ten steps of 20 px 100 ms apart, and lifts
		// at 2000 ms.
		int step = wheel.getHeight() / 5;
		float x = wheel.getWidth() / 2f;
		// The gesture starts half a drag below the centre, so it passes evenly across the middle
		// of the wheel.
		float y = wheel.getHeight() / 2f + step * rows / 2f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x,
					y - step * rows * i / 10f, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - step * rows, 0));
		// The long idle lets the wheel finish scrolling and settle on a row before it is read.
		Host.idle(2000);
	}

	@Test
	public void setsUnitAndRecommendedPressureAndShowsThemAgain() {
		TirePressureSetActivity tire = open();
		WheelView wheel = (WheelView) tire.findViewById(R.id.recommend_wheelview);
		// 出厂：bar，推荐 2.4
		assertEquals("2.4", wheel.getCurrentText());

		tire.findViewById(R.id.unit_layout_psi).performClick();
		Host.idle(10);
		// The wheel is looked up again after the unit change, in case it was rebuilt for the new
		// unit.
		wheel = (WheelView) tire.findViewById(R.id.recommend_wheelview);
		assertEquals("35", wheel.getCurrentText());
		dragUp(wheel, 2);
		assertEquals("38", wheel.getCurrentText());
		tire.onBackPressed();
		Host.follow(tire, SettingActivity.class);

		SettingManager store = SettingManager.getInstance(tire);
		// Psi is stored as unit 2, and the recommended value is read back for that unit.
		assertEquals(2, store.getPressureUnit());
		assertEquals(38f, store.getRecommendPressure(2), 0f);
		TirePressureSetActivity again = open();
		assertEquals("38", ((WheelView) again.findViewById(R.id.recommend_wheelview)).getCurrentText());
	}
}
