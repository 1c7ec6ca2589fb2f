/*
 * Keeps FlashImage children in an ordered list so each can be started or stopped, through its own
 * timer, by the index it was added at. Indices outside the list are ignored.
 */
package com.velrotro.pke.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class MultiFlashView extends RelativeLayout
{

	/**
	 * Order of addFlashView calls gives the indices; removeFlashView shifts later entries down by
	 * one.
	 */
	protected List<FlashImage> list_flash = new ArrayList<FlashImage>();

	public MultiFlashView(Context context) {
		super(context);

	}

	public MultiFlashView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public MultiFlashView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public void addFlashView(FlashImage view, LayoutParams params) {
		list_flash.add(view);
		addView(view, params);
	}

	public void removeFlashView(FlashImage view) {
		list_flash.remove(view);
		removeView(view);
	}

	public void startFlash(int i) {
		if ((i >= 0) && (i < list_flash.size())) {
			list_flash.get(i).startAnimate();
		}
	}

	public void endFlash(int i) {
		if ((i >= 0) && (i < list_flash.size())) {
			list_flash.get(i).stopAnimate();
		}
	}

	public void startAllFlash() {
		for (int i = 0; i < list_flash.size(); i++) {
			startFlash(i);
		}
	}

	public void endAllFlash() {
		for (int i = 0; i < list_flash.size(); i++) {
			endFlash(i);
		}
	}
}
