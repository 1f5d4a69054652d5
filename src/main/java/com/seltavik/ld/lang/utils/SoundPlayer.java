package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayer {
	private Context context;

	public SoundPlayer(Context context) {
		this.context = context;
	}

	/**
	 * Each call creates its own player, which the completion or error listener then releases.
	 */
	public void playSound(final int soundResId) {
		// MediaPlayer.create already prepares the player, so playback is started directly once the
		// listeners are set.
		final MediaPlayer player = MediaPlayer.create(context, soundResId);
		player.setLooping(false); // Set looping
		player.setVolume(100, 200);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mp != null) {
					mp.reset();
					mp.release();
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (mp != null) {
					mp.reset();
					mp.release();
				}
				System.out.println("Error while playing media:" + soundResId);
				// Returning false from onError makes the player also call the completion listener,
				// which resets and releases it again.
				return false;
			}
		});

		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				// the MediaPlayer is now prepared, play the media
				if (player != null) {
					player.start();
				}
			}
		});
		player.start();

	}
}
