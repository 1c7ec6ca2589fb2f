/*
 * Shows a car image centred in the layout, with four FlashImage markers pinned to its corners, and
 * blinks a chosen set of those markers. Unlike its parent, it does not use each marker's own
 * timer. The overridden start and end methods only edit a list of marker indices. A single
 * Runnable, this class's run, is posted to the view's message queue; it toggles the listed markers
 * once per second and hides the rest. startAllFlash and startFlash(List) post that loop, guarded
 * by isPost, and endAllFlash removes it. initView must be called before any of this, since the
 * constructors add no children.
 */
package com.velrotro.pke.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gizwits.pke.R;
import com.velrotro.pke.utility.PxUtil;

import java.util.ArrayList;
import java.util.List;

public class CarView extends MultiFlashView implements Runnable
{

	/**
	 * View id given to the car image so the markers' alignment rules can refer to it.
	 */
	public static final int ID_CARBG = 1;
	/**
	 * Indices into list_flash of the markers that should blink; run reads it on every tick.
	 */
	private List<Integer> list = new ArrayList<Integer>();
	/**
	 * True while run is queued on the view. It stops a second self-reposting chain from being
	 * posted, which would toggle the same markers twice per second.
	 */
	private boolean isPost = false;

	public CarView(Context context) {
		super(context);

	}

	public CarView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public CarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	/**
	 * The car goes in with addView, so it is not in list_flash and only the four markers are
	 * indexed. The markers are added top-left, bottom-left, bottom-right, top-right of the car,
	 * which fixes the indices 0 to 3 used by the start and stop methods below.
	 */
	public void initView() {
		ImageView img_car = new ImageView(getContext());
		img_car.setImageResource(R.drawable.tpms_home_car);
		img_car.setScaleType(ImageView.ScaleType.FIT_XY);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(img_car, layoutParams);
		img_car.setId(ID_CARBG);

		FlashImage img_lrf = new FlashImage(getContext());
		img_lrf.setImageResource(R.drawable.tpms_home_car_round);

		LayoutParams layoutParams_lrf = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams_lrf.addRule(RelativeLayout.ALIGN_LEFT, ID_CARBG);
		layoutParams_lrf.addRule(RelativeLayout.ALIGN_TOP, ID_CARBG);
		// Each marker sits 20dp in from the car's side edge and 35dp in from its top or bottom
		// edge.
		layoutParams_lrf.setMargins(PxUtil.dip2px(getContext(), 20), PxUtil
				.dip2px(getContext(), 35), 0, 0);

		FlashImage img_lrb = new FlashImage(getContext());
		img_lrb.setImageResource(R.drawable.tpms_home_car_round);
		LayoutParams layoutParams_lrb = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams_lrb.addRule(RelativeLayout.ALIGN_LEFT, ID_CARBG);
		layoutParams_lrb.addRule(RelativeLayout.ALIGN_BOTTOM, ID_CARBG);
		layoutParams_lrb.setMargins(PxUtil.dip2px(getContext(), 20), 0, 0,
				PxUtil.dip2px(getContext(), 35));

		FlashImage img_rrb = new FlashImage(getContext());
		img_rrb.setImageResource(R.drawable.tpms_home_car_round);
		LayoutParams layoutParams_rrb = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams_rrb.addRule(RelativeLayout.ALIGN_RIGHT, ID_CARBG);
		layoutParams_rrb.addRule(RelativeLayout.ALIGN_BOTTOM, ID_CARBG);
		layoutParams_rrb.setMargins(0, 0, PxUtil.dip2px(getContext(), 20),
				PxUtil.dip2px(getContext(), 35));

		FlashImage img_rrf = new FlashImage(getContext());
		img_rrf.setImageResource(R.drawable.tpms_home_car_round);
		LayoutParams layoutParams_rrf = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams_rrf.addRule(RelativeLayout.ALIGN_RIGHT, ID_CARBG);
		layoutParams_rrf.addRule(RelativeLayout.ALIGN_TOP, ID_CARBG);
		layoutParams_rrf.setMargins(0,
				PxUtil.dip2px(getContext(), 35), PxUtil.dip2px(getContext(), 20), 0);

		addFlashView(img_lrf, layoutParams_lrf);
		addFlashView(img_lrb, layoutParams_lrb);
		addFlashView(img_rrb, layoutParams_rrb);
		addFlashView(img_rrf, layoutParams_rrf);

		// Markers start hidden and appear only when run toggles them.
		img_lrf.setVisibility(View.INVISIBLE);
		img_rrf.setVisibility(View.INVISIBLE);
		img_lrb.setVisibility(View.INVISIBLE);
		img_rrb.setVisibility(View.INVISIBLE);

	}

	public void startLeftFrontSteel() {
		startFlash(0);
	}

	public void stopLeftFrontSteel() {
		endFlash(0);
	}

	public void startRightFrontSteel() {
		startFlash(3);
	}

	public void stopRightFrontSteel() {
		endFlash(3);
	}

	public void startLeftBackSteel() {
		startFlash(1);

	}

	public void stopLeftBackSteel() {
		endFlash(1);
	}

	public void startRightBackSteel() {
		startFlash(2);
	}

	public void stopRightBackSteel() {
		endFlash(2);
	}

	@Override
	public void startFlash(int i) {
		// Only records the index; the marker starts blinking once the run loop has been posted by
		// startAllFlash or startFlash(List). An index is never added twice, so one endFlash
		// removes it.
		if (!list.contains(i)) {
			list.add(i);
		}
	}

	@Override
	public void endFlash(int i) {
		// Removes by value rather than by position, since remove(int) would drop the entry at
		// position i; the next run tick then hides that marker.
		list.remove(Integer.valueOf(i));
	}

	@Override
	public void startAllFlash() {
		list.clear();

		// Lists every marker index, e.g. four markers give 0, 1, 2, 3.
		for (int i = 0; i < list_flash.size(); i++) {

			list.add(i);

		}
		if (!isPost) {
			post(this);
			isPost = true;
		}
	}

	/**
	 * Replaces the blinking set only when it differs as a set from the current one. For example,
	 * [3, 0] while list holds 0 and 3 changes nothing and keeps the blink phase, while [0] differs
	 * and resets it.
	 */
	public void startFlash(List<Integer> list_int) {
		boolean isSame = true;

		for (Integer integer : list_int) {
			if (!list.contains(integer)) {
				isSame = false;
				break;
			}
		}

		if (isSame) {
			for (Integer integer : list) {
				if (!list_int.contains(integer)) {
					isSame = false;
					break;
				}
			}
		}

		// On a change all markers are hidden first, so the new set starts blinking in step from
		// invisible.
		if (!isSame) {
			for (View wheelView : list_flash) {
				wheelView.setVisibility(View.INVISIBLE);
			}

			list.clear();
			list.addAll(list_int);
			if (!isPost) {
				post(this);
				isPost = true;
			}
		}
	}

	@Override
	public void endAllFlash() {
		// Cancels the queued run and clears isPost so that a later start can post the loop again.
		removeCallbacks(this);
		isPost = false;
		list.clear();

		for (View wheelView : list_flash) {
			wheelView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void run() {
		for (int i = 0; i < list_flash.size(); i++) {
			View view = list_flash.get(i);
			// View i toggles only when list holds i; every other view is forced hidden on each
			// tick.
			if (list.contains(i)) {

				if (view.getVisibility() == View.INVISIBLE) {
					view.setVisibility(View.VISIBLE);
				} else if (view.getVisibility() == View.VISIBLE) {
					view.setVisibility(View.INVISIBLE);
				}
			} else {
				view.setVisibility(View.INVISIBLE);
			}
		}
		// Reposting keeps the loop alive: each listed marker flips every 1000 ms, giving a full
		// on-off cycle of 2 seconds.
		postDelayed(this, 1000);
	}
}
