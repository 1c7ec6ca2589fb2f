/*
 * Lazily created singleton that pairs the system vibrator with the shared AudioPlayer to give
 * alarm sounds and vibration. AudioPlayer keeps a single MediaPlayer, so any play call here stops
 * and replaces whatever is sounding, including the looped alarm started by playVoice.
 */
package com.velrotro.pke.utility;

import android.content.Context;
import android.os.Vibrator;

import com.gizwits.pke.R;

/**
 * 声音震动工具类，实例唯一的
 */
public class AlarmVoiceUtil {
	public AudioPlayer audioPlayer;

	public Vibrator vibrator;

	public static AlarmVoiceUtil alarmVoiceUtil = null;

	private AlarmVoiceUtil(Context context) {
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);

		audioPlayer = AudioPlayer.getInstance(context);

	}

	/**
	 * The Context from the first call is the one used to fetch the vibrator; later calls return
	 * that same instance and ignore their context.
	 */
	public static AlarmVoiceUtil getInstance(Context context) {
		if (alarmVoiceUtil == null) {
			alarmVoiceUtil = new AlarmVoiceUtil(context);
		}
		return alarmVoiceUtil;
	}

	/**
	 * 循环播放报警音
	 */
	public void playVoice() {
		audioPlayer.playSoundLoop(R.raw.voice_01);
	}
	/**
	 * 停止播放
	 */
	public void stopVoice() {
		audioPlayer.stopBackgroundEffect();
	}
	/**
	 * 震动
	 * @param timeDuration 震动时间长度（秒）
	 */
	public void playVibrator(int timeDuration) {
		// Seconds become milliseconds: 3 gives vibrate(3000).
		vibrator.vibrate(timeDuration*1000);
	}
	/**
	 * 停止震动
	 */

	public void stopVibrator() {
		vibrator.cancel();
	}

	/**
	 * 设防的滴
	 */
	public void playSheFangVoice() {
		audioPlayer.playSound(R.raw.voice_01);
	}
	/**
	 * 播放启动音频
	 */
	public void playStartUp(){
		audioPlayer.playSound(R.raw.voice_03);
	}
	/**
	 * 播放一声滴
	 */
	public void playOtherVoice() {
		audioPlayer.playSound(R.raw.voice_di);
	}

}
