/*
 * Makes a single-line button whose overlong text scrolls without end. A TextView marquee runs only
 * while the view counts as focused, so isFocused always returns true. A loss of view focus or
 * window focus is also not passed on to the base class, so the scrolling does not stop.
 */
package com.velrotro.pke.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 跑马灯按钮：单行，文字过长时一直滚动（总是当作已获得焦点）。
 */
public class MarqueeButton extends Button {

	public MarqueeButton(Context context) {
		this(context, null);
	}

	public MarqueeButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public MarqueeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);// 无限循环
	}

	@Override
	public boolean isFocused() {
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// 失去焦点时不停止滚动
		if (focused) {
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (hasWindowFocus) {
			super.onWindowFocusChanged(hasWindowFocus);
		}
	}
}
