/*
 * Process-wide singleton for app sounds: one MediaPlayer for single or looping clips, and a
 * SoundPool for short effects, each loaded by resource id the first time it is asked for. Every
 * MediaPlayer play call releases the previous player and builds a new one, so only one clip sounds
 * at a time. getInstance replaces the stored Context on every call, and that latest Context is
 * used for later loads and volume calls.
 */
package com.velrotro.pke.utility;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

public class AudioPlayer {
	public static int xplaymoveID;
	public static int flysoundID;
	public static int btnsoundID;

	private Context context;
	private MediaPlayer player;
	private SoundPool mSoundPool;
	private SoundPool flySoundPool;
	private static AudioPlayer instance;
	boolean soundPoolLoadOK = false;
	/**
	 * Maps a raw resource id to the sample id that SoundPool.load returned for it.
	 */
	HashMap<Integer, Integer> spMap = new HashMap<Integer, Integer>();
	HashMap<Integer, Integer> mediaMap = new HashMap<Integer, Integer>();

	private AudioPlayer() {

	}

	public static AudioPlayer getInstance(Context ctx) {
		if (instance == null) {
			instance = new AudioPlayer();
		}
		// Overwritten on every call, even when the instance already exists.
		instance.context = ctx;
		return instance;
	}

	/**
	 * 初始化MediaPlayer
	 * 
	 * @param resid
	 */
	public void initMediaPlayer(int resid) {
		// create returns a player that is already prepared, so start can follow without a prepare
		// step.
		player = MediaPlayer.create(context, resid);
	}

	public void playSound(int resid) {
		try {
			if (player != null) {
				// Stop then release frees the old native player before the field is overwritten.
				player.stop();
				player.release();
			}
			initMediaPlayer(resid);
			// MediaPlayer.create can return null, so start is guarded.
			if (player != null) {
				player.start();
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	public void playSoundLoop(int resid) {
		try {
			if (player != null) {
				player.stop();
				player.release();
			}
			initMediaPlayer(resid);
			if (player != null) {
				// Looping keeps the clip going until stopBackgroundEffect or another play call.
				player.setLooping(true);
				player.start();

			}			

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	public void stopBackgroundEffect() {
		if (player != null) {
			// Stops without releasing: the stopped player stays in the field until the next play
			// call releases it, and isPlaying reports false meanwhile.
			player.stop();
		}

	}

	public boolean isPlaying() {
		if (player != null) {
			return player.isPlaying();
		}
		return false;

	}

	public void setVolume(int value) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// Sets STREAM_MUSIC, the stream the SoundPool is built on; flags 0 shows no system volume
		// panel.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
	}

	public int getVolume() {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/*********************** SoundPool ****************************************************************************/
	/**
	 * 初始化SoundPool
	 * 
	 */
	public void initSoundPool(int sound_KEY) {
		// Each call builds a new pool and replaces mSoundPool; playSoundPool only calls this while
		// mSoundPool is null.
		mSoundPool = new SoundPool(6/* 同时最多几个音源 */, AudioManager.STREAM_MUSIC,
				5/* 音质 */);
		// SoundPool类的load方法装载一个指定音频文件保存到池中，并返回这个资源的ID。
		spMap.put(sound_KEY, mSoundPool.load(context, sound_KEY, 0));
	}

	/**
	 * 播放sound
	 */
	public void playSoundPool(int loop, int sound_KEY) {
		// The pool is built once; each key is loaded into it the first time it is asked for.
		if (mSoundPool == null) {
			initSoundPool(sound_KEY);
		} else if (!spMap.containsKey(sound_KEY)) {
			spMap.put(sound_KEY, mSoundPool.load(context, sound_KEY, 0));
		}
		try {
			// SoundPool counts extra repeats, so loop - 1 makes loop the total number of plays: 1
			// plays once, 3 plays three times, and 0 passes -1, which repeats forever.
			mSoundPool.play(spMap.get(sound_KEY), 1, 1, 0, loop - 1, 1);
		} catch (Exception e) {
			Log.e("播放音频", "播放音频失败");
		}

	}

}
