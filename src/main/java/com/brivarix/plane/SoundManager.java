/*
 * Plays short effects through a SoundPool and one background track through a MediaPlayer, gated by
 * PlaneView's effectsOn and musicOn. state tracks the player: 0 paused or not yet started, -1
 * freshly prepared or released, 1 playing, 2 stopped. loadEffects must run before playSound, and
 * playMusic builds a new player only when the resource changes.
 */
package com.brivarix.plane;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;

public class SoundManager implements MediaPlayer.OnCompletionListener {
	private int state = 0;
	private int duration;
	private int maxDuration = 5000;
	private AudioManager audioManager;
	private SoundPool soundPool;
	private int[] soundIds;
	private MediaPlayer mediaPlayer;
	private int currentResId;
	public static final int[] soundResIds = { R.raw.boss_bomb, R.raw.enemy_bomb,
			R.raw.player_shoot, R.raw.get_item, R.raw.gamewin, R.raw.gameover,
			R.raw.communication, R.raw.button, R.raw.button_fail, R.raw.player_shift };

	public SoundManager() {
		soundIds = new int[10];
		audioManager = (AudioManager) MainActivity.activity
				.getSystemService(Context.AUDIO_SERVICE);
		// This makes the hardware volume keys adjust the music stream, which the SoundPool also
		// uses.
		MainActivity.activity
				.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mediaPlayer = null;
		currentResId = -1;
	}

	public void resume() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
			state = 1;
		}
	}

	/**
	 * index is a position in soundResIds, so 2 plays R.raw.player_shoot, with no loop and at
	 * normal rate.
	 */
	public void playSound(int index) {
		if (PlaneView.effectsOn) {
			float volume = 5.0f;
			int priority = 0;
			int loop = 0;
			float rate = 1.0f;
			soundPool.play(soundIds[index], volume, volume, priority, loop, rate);
		}
	}

	public void loadEffects(Context ctx, int maxSounds) {
		// Up to 10 streams at once; slots follow the soundResIds order that playSound indexes.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
		for (int i = 0; i < 10; i++) {
			soundIds[i] = soundPool
					.load(ctx, SoundManager.soundResIds[i], 1);
		}
	}

	/**
	 * playMusic stops and releases the previous player before calling this; state -1 lets
	 * playMusic start the new one directly.
	 */
	public void prepareMusic(Context ctx, int sound, boolean isLooping) {
		mediaPlayer = MediaPlayer.create(ctx, sound);
		mediaPlayer.setLooping(isLooping);
		duration = mediaPlayer.getDuration();
		mediaPlayer.setOnCompletionListener(this);
		currentResId = sound;
		state = -1;
	}

	public void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			state = 0;
		}
	}

	public void playMusic(Context ctx, int sound, boolean isLooping) {
		if (PlaneView.musicOn) {
			if (sound != currentResId) {
				stopMusic();
				release();
				prepareMusic(ctx, sound, isLooping);
			}
			// If the same resource is already playing, nothing happens beyond keeping state 1. A
			// stopped player must be prepared again before start, which is why prepare sits
			// between stop and start.
			if (state == 0 || state == -1) {
				mediaPlayer.start();
			} else if (state == 2) {
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
				try {
					mediaPlayer.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mediaPlayer.start();
			}
			state = 1;
		}
	}

	public void stopMusic() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			state = 2;
		}
	}

	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			state = -1;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The completion is only logged, and only for the current player.
		if (mediaPlayer == mp) {
			Log.v("PlayerLog", "Play Completed");
		}
	}
}
