/*
 * Records usage sessions by sending them to a server on a background thread. doOnCreate makes a
 * fresh queue, a URL transport and a daemon Sender thread. It then loads or saves the NewDownload
 * record and queues it if it still needs sending. Each onStart restores saved sessions into the
 * queue, adds an OPEN session when more than 10 seconds have passed since the last one, and wakes
 * the Sender. The Sender drains the queue, and it deletes a session's local record only after the
 * transport reports success.
 */
package com.cyvotia.app226086.systems;

import android.content.Context;

import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.session.ISessionTransport;
import com.cyvotia.app226086.session.NewDownload;
import com.cyvotia.app226086.session.Session;
import com.cyvotia.app226086.session.SessionQueue;
import com.cyvotia.app226086.session.SessionType;
import com.cyvotia.app226086.session.transport.UrlSessionTransport;

public class SessionSystem extends BaseSystem {
	private Sender sender = null;
	private SessionQueue queue;
	private ISessionTransport transport;
	/**
	 * -1 means no OPEN session yet, so the first onSessionStart always passes the 10 second check.
	 */
	private long lastTime = -1;
	
	public final ISessionTransport getTransport() {
		return transport;
	}

	public final void setTransport(ISessionTransport transport) {
		this.transport = transport;
	}
	
	public final void clear(Context context){
		if(queue!=null){
			queue.destroy(context);
		}
	}

	@Override
	protected synchronized boolean doOnCreate(Context context) throws Exception {
		queue = new SessionQueue();

		UrlSessionTransport urlt = new UrlSessionTransport();
		urlt.init(context);
		this.transport = urlt;

		if (sender != null) {
			sender.finish();
		}

		sender = new Sender(context);
		// As a daemon, the thread does not keep the process alive on its own.
		sender.setDaemon(true);
		sender.start();
		// Queued until the saved NewDownload is marked sent, so a download whose send failed is
		// sent by a later creation. Saving it first keeps the record of a download not yet sent.
		NewDownload ud = new NewDownload();
		if (!ud.exists(context)) {
			ud.save(context);
		} else {
			ud.restore(context);
		}
		if (ud.shouldSend()) {
			queue.enqueue(ud);
			sender.wake();
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see com.cyvotia.app226086.systems.BaseSystem#onStart(android.content.Context)
	 */
	@Override
	public void onStart(Context context) throws Exception {
		super.onStart(context);
		onSessionStart(context);
	}

	@Override
	protected void doOnDestroy(Context context) throws Exception {
		if (sender != null) {
			sender.finish();
			sender = null;
		}
	}

	/**
	 * Example: with lastTime at 1000 and a call at 9000, 8000 is not over 10000, so no OPEN
	 * session is added. The Sender is still woken to send any restored sessions.
	 */
	public void onSessionStart(Context context) throws Exception {
		queue.restore(context);
		long time = System.currentTimeMillis();
		if((time - lastTime) > 10000)
		{
			lastTime = time;
			Session openSession = new Session(SessionType.OPEN);
			openSession.start();
			openSession.save(context);
			queue.enqueue(openSession);
		}
		sender.wake();
	}

	public int getSessionQueueSize() {
		return queue.size();
	}

	private final class Sender extends Thread {
		private Context context;
		private boolean running = false;
		public Sender(Context context) {
			super("Session Sender");
			this.context = context;
		}

		@Override
		public void run() {
			running = true;
			while (running) {
				// The running check inside the loop lets finish() stop the thread between
				// sessions, even when the queue is not empty.
				while ((!queue.isEmpty()) && running) {
					Session session = queue.dequeue();
					// A session is dequeued before this check, so it leaves the queue whether or
					// not it is sent.
					if (null != transport && session.shouldSend()) {
						try {
							LogSystem.getLogger().info("Recording session of type [" + session.getSessionType() + "] " + session.getStartTimeMS());
							boolean result = transport.send(context, session);
							// When the send fails or throws, the saved record is kept.
							if(result && session.destroy(context))
							{
								LogSystem.getLogger().info("Destroyed local session record " +session.getStartTimeMS());
							}
						} catch (Exception e) {
							ErrorHandler.handleSimpleWarning(
									"Failed to record session", e);
						}
					} else {
						LogSystem.getLogger().error("No transport for session recording");
					}
				}

				// wait() runs only while running holds and the queue is empty, under the lock that
				// finish() and wake() take, so neither a finish nor a wake issued before this point
				// is missed.
				synchronized (this) {
					if (running && queue.isEmpty()) {
						try {
							// An interrupt is ignored, and the outer loop checks running and the
							// queue again.
							wait();
						} catch (InterruptedException e) {

						}
					}
				}

			}
		}

		public synchronized void finish() {
			running = false;
			notifyAll();
		}

		public synchronized void wake() {
			notifyAll();
		}
	}

	public final boolean isRunning() {
		return sender != null && sender.running;
	}
}
