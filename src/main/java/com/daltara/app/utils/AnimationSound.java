/*
 * Wraps a MediaPlayer for one sound resource. startsound plays it only when the ringer is in
 * normal mode, and stopsound stops and releases the player. After stopsound the field is null, so
 * the same object cannot play again.
 */
package com.daltara.app.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class AnimationSound {

	private MediaPlayer mMediaPlayer;
	private boolean mIsLooping;
	private Context mCtx;

	public AnimationSound(Context context, int resId, boolean isLooping) {
		mMediaPlayer = MediaPlayer.create(context, resId);
		mIsLooping = isLooping;
		mCtx = context;
	}

	public void startsound() {
		// Nothing plays once the player is released or could not be created.
		if (mMediaPlayer != null && checkRingerMode()) {
			mMediaPlayer.start();
			mMediaPlayer.setLooping(mIsLooping);
		}
	}

	public void stopsound() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				mMediaPlayer.setLooping(false);
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Silent and vibrate return false, as does any ringer mode not listed, so only normal mode
	 * allows playback.
	 */
	private boolean checkRingerMode() {
		boolean canPlay = false;
		AudioManager am = (AudioManager) mCtx.getSystemService(Context.AUDIO_SERVICE);

		switch (am.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			canPlay = false;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			canPlay = false;
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			canPlay = true;
			break;
		}
		return canPlay;
	}
}
