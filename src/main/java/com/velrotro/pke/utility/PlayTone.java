/*
 * Plays one short sound through a single static MediaPlayer. Starting a sound first releases any
 * player still held, and the player is released on stop, on completion or on failure. Every access
 * to it holds the class lock.
 */
package com.velrotro.pke.utility;

import android.content.Context;
import android.media.MediaPlayer;

import com.gizwits.pke.R;

/**
 * 对话框提示音：弹出时响一声，关闭时停止
 */
public class PlayTone {
	private static MediaPlayer player;

	public static synchronized void PlayAlarmRing(Context context) {
		StopAlarmRing();
		try {
			player = MediaPlayer.create(context, R.raw.voice_01);
			// 没有可播放的音频时create返回null
			if (player != null) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						synchronized (PlayTone.class) {
							// A finished player that has already been replaced by a newer one is
							// left alone.
							if (player == mp) {
								StopAlarmRing();
							}
						}
					}
				});
				player.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			StopAlarmRing();
		}
	}

	public static synchronized void StopAlarmRing() {
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			player.release();
			player = null;
		}
	}

}
