/*
 * Decodes drawable resources into new Bitmaps through one shared instance, with the quality
 * argument choosing sample size and pixel format, and optionally scales the result. The caller
 * owns each returned bitmap and recycles it.
 */
package com.velrotro.pke.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * 图片工厂：每次调用都返回新的Bitmap，由调用者回收
 */
public class ImageFactory {
	private static ImageFactory imageFactory;

	public static synchronized ImageFactory getInstance() {
		if (imageFactory == null) {
			imageFactory = new ImageFactory();
		}
		return imageFactory;
	}

	/**
	 * 描述：读取图片资源
	 * 
	 * @param quality
	 *            BitmapQuality的序号：Low解码为一半大小且不带透明度，Middle和Hight为原图
	 */
	public Bitmap getBitmap(Resources res, int id, int quality) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With Low, inSampleSize 2 halves each side, so a 200x100 image decodes to 100x50, a
		// quarter of the pixels, and RGB_565 stores 2 bytes per pixel instead of 4.
		if (quality == BitmapQuality.Low.ordinal()) {
			opts.inSampleSize = 2;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
		} else {
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}
		Bitmap bitmap = BitmapFactory.decodeResource(res, id, opts);
		if (bitmap == null) {
			// 不是位图的资源（如xml图形）按其固有大小画出
			Drawable drawable = res.getDrawable(id);
			// A drawable with no intrinsic size reports -1, so each side is raised to at least 1
			// pixel before createBitmap.
			int width = Math.max(drawable.getIntrinsicWidth(), 1);
			int height = Math.max(drawable.getIntrinsicHeight(), 1);
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(new Canvas(bitmap));
		}
		return bitmap;
	}

	/**
	 * 描述：读取图片资源并缩放为width x height
	 */
	public Bitmap getBitmap(Resources res, int id, int quality, int width, int height) {
		Bitmap src = getBitmap(res, id, quality);
		Bitmap bitmap = Bitmap.createScaledBitmap(src, width, height, true);
		// createScaledBitmap may return the source itself when the size already matches, so the
		// source is recycled only when a new bitmap was made.
		if (bitmap != src) {
			src.recycle();
		}
		return bitmap;
	}

}
