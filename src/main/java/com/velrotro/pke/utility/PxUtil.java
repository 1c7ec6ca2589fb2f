/*
 * Multiplies by screen density and adds 0.5 before truncating, which rounds to the nearest pixel;
 * 3dp at density 1.5 gives 5.
 */
package com.velrotro.pke.utility;

import android.content.Context;

/**
 * dp与px转换
 */
public class PxUtil {

	public static int dip2px(Context context, int dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

}
