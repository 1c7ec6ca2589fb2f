/*
 * Makes an image blink by flipping its visibility every 500 ms. startAnimate starts a Timer whose
 * AnimateTask calls animateStep on the timer's thread. animateStep only sends a message, so
 * FlashHandler makes the visibility change on the thread that called startAnimate. stopAnimate
 * cancels the timer and sends a last message that leaves the image hidden.
 */
package com.velrotro.pke.view.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.velrotro.pke.view.imp.Animatable;
import com.velrotro.pke.view.task.AnimateTask;

import java.util.Timer;

public class FlashImage extends ImageView implements Animatable
{

	private static final int MSG_WHAT_FLASH = 0;
	private static final int MSG_WHAT_STOPFLASH = 1;
	private Timer flashTimer = null;
	private FlashHandler handler;

	public FlashImage(Context context) {
		super(context);
	}

	public FlashImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlashImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void animateStep() {
		handler.sendEmptyMessage(MSG_WHAT_FLASH);
	}

	@Override
	public void startAnimate() {
		if (flashTimer == null) {
			// new Handler() binds to the calling thread's Looper, so startAnimate must run on a
			// thread that has one, such as the UI thread.
			handler = new FlashHandler();
			AnimateTask task = new AnimateTask(this);
			flashTimer = new Timer();
			flashTimer.schedule(task, 0, 500);
		}
	}

	@Override
	public void stopAnimate() {
		if (flashTimer != null) {
			flashTimer.cancel();
			flashTimer = null;
		}
		if (handler != null) {
			// Queued behind any pending flash messages, so the image ends hidden even though the
			// field is cleared next.
			handler.sendEmptyMessage(MSG_WHAT_STOPFLASH);
			handler = null;
		}
	}

	private class FlashHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_WHAT_FLASH:
				if (getVisibility() == View.INVISIBLE) {
					setVisibility(View.VISIBLE);
				} else if (getVisibility() == View.VISIBLE) {
					setVisibility(View.INVISIBLE);
				}
				break;
			case MSG_WHAT_STOPFLASH:
				setVisibility(View.INVISIBLE);
				break;
			}

		}
	}
}
