package com.cyvotia.app226086.media.audio;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.cyvotia.app226086.IOperationCallback;
import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.systems.LogSystem;

/**
 * Plays one audio stream at a time with a MediaPlayer. Clients bind to it through
 * AudioServiceClient; the callback hears when playback has started or has failed.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	/**
	 * The service while it runs, so AudioServiceClient.release can stop it without a binding.
	 */
	static AudioService running = null;

	private final IBinder binder = new AudioBinder();
	private MediaPlayer player = null;
	private boolean prepared = false;
	private IOperationCallback callback = null;

	final class AudioBinder extends Binder {
		AudioService getService() {
			return AudioService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		running = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		stop();
		if (running == this) {
			running = null;
		}
		super.onDestroy();
	}

	public void setCallback(IOperationCallback callback) {
		this.callback = callback;
	}

	/**
	 * Stops what plays now, then prepares the url asynchronously and starts it once prepared.
	 */
	public void play(String url) {
		stop();
		LogSystem.getLogger().info("Playing audio [" + url + "]");
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnErrorListener(this);
		try {
			player.setDataSource(url);
			player.prepareAsync();
		} catch (Exception e) {
			ErrorHandler.handleException(e);
			stop();
			if (callback != null) {
				callback.onOperationFailed(MediaPlayer.MEDIA_ERROR_UNKNOWN);
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		mp.start();
		if (callback != null) {
			callback.onOperationSucceeded();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogSystem.getLogger().warn("Audio playback failed. What [" + what + "], Extra [" + extra + "]");
		stop();
		if (callback != null) {
			callback.onOperationFailed(what);
		}
		return true;
	}

	public void pause() {
		if (isPlaying()) {
			player.pause();
		}
	}

	/**
	 * Starts again where it paused, or from the beginning once playback has completed.
	 */
	public void resume() {
		if (prepared && !player.isPlaying()) {
			player.start();
		}
	}

	public void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
	}

	public boolean isPlaying() {
		return prepared && player.isPlaying();
	}

	public int getDuration() {
		return prepared ? player.getDuration() : 0;
	}

	public int getCurrentPosition() {
		return prepared ? player.getCurrentPosition() : 0;
	}
}
