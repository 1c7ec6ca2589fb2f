/*
 * Runs a once-per-second countdown on a Handler. tick broadcasts the remaining milliseconds,
 * subtracts one second and reposts itself until the value reaches zero, then sends the end notice
 * through LocalBroadcastManager and stops the service. onStartCommand sets or keeps the remaining
 * time and starts tick only when it is not already running. onDestroy removes the pending tick, so
 * stopService ends the countdown.
 */
package com.velrotro.pke.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.velrotro.pke.activity.MainActivity;

/**
 * 引擎运行倒计时：每秒广播"android.action.countdown"（long extra "time"，剩余毫秒），
 * 结束时通知MainActivity（"type" 0：启动时段结束）。stopService结束倒计时
 */
public class XCountDownService extends Service {
	private static final String ACTION_COUNTDOWN = "android.action.countdown";
	/** 启动时不带"time"时的运行时长：5分钟，与延时确认后的时长相同（延时不会缩短运行） */
	private static final int DEFAULT_TIME = 300000;
	private static final int INTERVAL = 1000;

	private Handler handler = new Handler();
	private boolean isRunning = false;
	/** 剩余毫秒 */
	private long timeLeft;

	private Runnable tick = new Runnable() {

		@Override
		public void run() {
			Intent intent = new Intent(ACTION_COUNTDOWN);
			intent.putExtra("time", timeLeft);
			sendBroadcast(intent);
			// The zero value is broadcast before stopping, so a countdown that runs out ends with
			// a broadcast of 0.
			if (timeLeft <= 0) {
				// 启动时段结束
				Intent endIntent = new Intent(MainActivity.class.getSimpleName());
				endIntent.putExtra("type", 0);
				LocalBroadcastManager.getInstance(XCountDownService.this).sendBroadcast(endIntent);
				stopSelf();
				return;
			}
			// Clamped at zero, so a start value that is not a multiple of the interval, such as
			// 2500, goes 2500, 1500, 500, 0 and still ends on an exact 0.
			timeLeft = Math.max(timeLeft - INTERVAL, 0);
			handler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 带"time"时把剩余时间设为该值；不带时，正在倒计时则不变，否则从默认时长开始
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra("time")) {
			timeLeft = intent.getIntExtra("time", DEFAULT_TIME);
		} else if (!isRunning) {
			timeLeft = DEFAULT_TIME;
		}
		// The isRunning check keeps a second start from posting a second tick, which would make
		// the countdown run twice as fast.
		if (!isRunning) {
			isRunning = true;
			handler.post(tick);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(tick);
		isRunning = false;
	}

}
