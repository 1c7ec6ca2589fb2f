/*
 * Checks CarView's wheel blinking through its list_flash images, and MyTextView's measuring, line
 * wrapping and repeatable drawing. Drawing goes into the Lines canvas, which records each text
 * call, its position and the bottom of the last line. NATIVE graphics mode makes text measuring
 * and drawing use real fonts.
 */
package com.velrotro.pke.view.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.velrotro.pke.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** 车图的轮胎闪烁，以及 MyTextView 的测量和分行。 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest {
	@Before
	public void setUp() throws Exception {
		Host.startServers();
	}

	@Test
	public void carViewBlinksTheStartedWheelsOnly() {
		CarView car = new CarView(RuntimeEnvironment.getApplication());
		car.initView();
		// After all wheels are started, one run leaves all four visible.
		car.startAllFlash();
		car.run();
		assertEquals("[0, 0, 0, 0]", shown(car));

		car.endAllFlash();
		// Starting the right front wheel twice checks a repeated start; after one run, only that
		// wheel differs from the other three.
		car.startRightFrontSteel();
		car.startRightFrontSteel();
		car.run();
		// 加入顺序：左前、左后、右后、右前
		assertEquals("[4, 4, 4, 0]", shown(car));
		// After a stop and two runs, all four wheels read INVISIBLE.
		car.stopRightFrontSteel();
		car.run();
		car.run();
		assertEquals("[4, 4, 4, 4]", shown(car));
		car.endAllFlash();
	}

	@Test
	public void textViewWrapsWithinItsHeightAndDrawsTheSameEachTime() {
		String text = "Please close all the doors before locking the car.";
		MyTextView view = new MyTextView(RuntimeEnvironment.getApplication());
		view.SetText(text);
		// The width is fixed at 190 and the height is left unspecified, so the view picks its own
		// height from how the text wraps.
		view.measure(View.MeasureSpec.makeMeasureSpec(190, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		Lines lines = new Lines();
		view.draw(lines);
		// Joining the drawn lines must give back the whole text, so wrapping loses no characters.
		assertEquals(text, String.join("", lines.texts));
		// The bottom of the last line must lie within the measured height.
		assertTrue(lines.y + " > " + view.getMeasuredHeight(), lines.y <= view.getMeasuredHeight());

		// 一行的字居中，每次重画都一样
		view = new MyTextView(RuntimeEnvironment.getApplication());
		view.SetText("Lock");
		view.measure(View.MeasureSpec.makeMeasureSpec(190, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		Lines first = new Lines();
		view.draw(first);
		Lines second = new Lines();
		view.draw(second);
		// Redrawing must repeat the same strings at the same positions, so drawing keeps no state
		// that shifts between passes.
		assertEquals(first.drawn, second.drawn);
	}

	@Test
	public void textSetAfterLayoutGetsMeasuredAgain() {
		// A real activity gives the view layout passes, so text set after the first layout must
		// cause a new measure and a non-zero height.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyTextView view = new MyTextView(activity);
		activity.setContentView(view);
		Host.idle(100);
		view.SetText("Lock");
		Host.idle(100);
		assertTrue(view.getHeight() > 0);
	}

	/** 每个轮胎的可见性（View.VISIBLE 为 0，INVISIBLE 为 4）。 */
	private static String shown(CarView car) {
		List<Integer> shown = new ArrayList<Integer>();
		// Wheels are read in list_flash order, so the result is in the order they were added.
		for (FlashImage wheel : car.list_flash) {
			shown.add(wheel.getVisibility());
		}
		return shown.toString();
	}

	/** 记下画出的每行字和位置。 */
	static class Lines extends Canvas {
		List<String> texts = new ArrayList<String>();
		List<String> drawn = new ArrayList<String>();
		/** 最后一行字的底 */
		float y;

		Lines() {
			// A Canvas needs a backing bitmap, and 400 by 400 is large enough for the 190-wide
			// text.
			super(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			drawn.add(text + " @ " + x + "," + y);
			// Adding the paint's descent to the baseline gives the bottom of this line, so the
			// last call leaves the bottom of the last line.
			this.y = y + paint.descent();
		}
	}
}
