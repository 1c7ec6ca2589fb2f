/*
 * Converts between pixels and density-independent or scaled units using the device DisplayMetrics,
 * and sizes images or scales layouts against fixed baselines. Each conversion adds 0.5 before
 * truncating to int, so positive results round to the nearest whole number.
 */
package com.velrotro.pke.utility;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * 
 * Px工具类
 * 
 */
public class AppsPxUtil {
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// With density 2.0, 45 px gives 22.5 + 0.5, which truncates to 23.
		return (int) (pxValue / scale + 0.5f);
	}

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	public static int px2sp(Context context, float pxValue) {
		// scaledDensity also reflects the user's font size setting, so sp results change with it.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	public static final int COMPLEX_UNIT_PX = 0x01;
	public static final int COMPLEX_UNIT_DIP = 0x02;
	public static final int COMPLEX_UNIT_SP = 0x03;
	public static final int COMPLEX_UNIT_PT = 0x04;
	public static final int COMPLEX_UNIT_IN = 0x05;
	public static final int COMPLEX_UNIT_MM = 0x06;

	/**
	 * Unit codes are the 1 to 6 constants above; any other code returns 0. Physical units go
	 * through xdpi: with xdpi 320, 9 pt gives 9 * 320 / 72 = 40 px.
	 */
	public static float applyDimension(Context context, int unit, float value) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		switch (unit) {
		case COMPLEX_UNIT_PX:
			return value;
		case COMPLEX_UNIT_DIP:
			return value * metrics.density;
		case COMPLEX_UNIT_SP:
			return value * metrics.scaledDensity;
		case COMPLEX_UNIT_PT:
			return value * metrics.xdpi * (1.0f / 72);
		case COMPLEX_UNIT_IN:
			return value * metrics.xdpi;
		case COMPLEX_UNIT_MM:
			return value * metrics.xdpi * (1.0f / 25.4f);
		}
		return 0;
	}

	/**
	 * 对于任意大小的图片，根据实资的比例因子算出适合大小的view
	 * 
	 * @param context
	 * @return
	 */
	public static int[] fitSize(Context context, float png_width,
			float png_height) {
		int[] unionValue;
		// A zero width or height skips the scaling and returns the inputs truncated to int,
		// avoiding division by zero. Otherwise the context must be an Activity, or the cast below
		// throws ClassCastException.
		if (png_height != 0 && png_width != 0) {
			// 取实际的比例
			Display currDisplay = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			currDisplay.getMetrics(dm);
			float png_rate = (1.0f * png_width) / (png_height * 1.0f);
			// 以320为基准宽度做缩放
			float hdpi_rate = 320.0f / (png_width * 1.0f);
			// Width is the screen width scaled by png_width / 320: a 640 x 480 image on a 1080 px
			// wide screen gives 1080 / 0.5 = 2160 wide, then 2160 / 1.333 = 1620 high.
			int width_px = (int) ((dm.widthPixels) / hdpi_rate);
			// 按图片比例算出高度
			int height_px = (int) (width_px * 1.0f / png_rate);
			unionValue = new int[] { width_px, height_px };
		} else {
			unionValue = new int[] { (int) png_width, (int) png_height };
		}
		return unionValue;
	}

	public static float filterScreenScaleBy5Inch(Context context,
			int screenWidth, int screenHeight) {
		int base_width = 540;
		int base_height = 960;

		// The 540 x 960 baseline gives 0.5625. An 800 x 1280 screen has rate 0.625, so the scale
		// is 0.9; a narrower 1080 x 2160 screen would give 1.125, which is capped to 1.
		float base_rate = (1.0f * base_width) / (base_height * 1.0f);
		float rate = (1.0f * screenWidth) / (screenHeight * 1.0f);
		float scale = base_rate / rate;
		// 如果大于原始比例则缩放不变
		if (scale > 1.0f) {
			scale = 1.0f;
		}
		return scale;
	}
}
