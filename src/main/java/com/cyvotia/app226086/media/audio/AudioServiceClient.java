package com.cyvotia.app226086.media.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.cyvotia.app226086.IOperationCallback;

/**
 * Binds to AudioService and hands it the calls of one screen. A url played before the binding
 * is made waits and plays once the service is connected.
 */
public class AudioServiceClient {

	private AudioService service = null;
	private Context context = null;
	private boolean bound = false;
	private String pendingUrl = null;
	private IOperationCallback callback = null;

	private final ServiceConnection connection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder binder) {
			if (binder instanceof AudioService.AudioBinder) {
				service = ((AudioService.AudioBinder) binder).getService();
				if (pendingUrl != null) {
					service.setCallback(callback);
					service.play(pendingUrl);
					pendingUrl = null;
				}
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	public AudioServiceClient() {
	}

	/**
	 * Binds to the audio service that already runs, if any, through its own application context.
	 */
	public void doBindService() {
		if (AudioService.running != null) {
			doBindService(AudioService.running.getApplicationContext());
		}
	}

	/**
	 * Binds to the audio service, creating it if needed.
	 */
	public void doBindService(Context context) {
		this.context = context;
		bound = context.bindService(new Intent(context, AudioService.class), connection, Context.BIND_AUTO_CREATE);
	}

	public void doUnbindService() {
		if (bound) {
			context.unbindService(connection);
			bound = false;
		}
		service = null;
	}

	/**
	 * Stops the playback of the running service, bound or not, and forgets a url waiting to play.
	 */
	public void release() {
		pendingUrl = null;
		AudioService target = (service != null) ? service : AudioService.running;
		if (target != null) {
			target.setCallback(null);
			target.stop();
		}
	}

	/**
	 * The callback hears on the main thread when playback starts or fails; it fails at once when
	 * the service could not be bound.
	 */
	public void play(String url, IOperationCallback callback) {
		this.callback = callback;
		if (service != null) {
			service.setCallback(callback);
			service.play(url);
		} else if (bound) {
			pendingUrl = url;
		} else if (callback != null) {
			callback.onOperationFailed(MediaPlayer.MEDIA_ERROR_UNKNOWN);
		}
	}

	public void pause() {
		if (service != null) {
			service.pause();
		}
	}

	public void resume() {
		if (service != null) {
			service.resume();
		}
	}

	public boolean isPlaying() {
		return service != null && service.isPlaying();
	}

	public int getDuration() {
		return service != null ? service.getDuration() : 0;
	}

	public int getCurrentPosition() {
		return service != null ? service.getCurrentPosition() : 0;
	}
}
