/*
 * Keeps pending sessions in a thread-safe FIFO queue and mirrors them to session files in the
 * app's files directory. save writes each queued session, and restore reads every matching file
 * into a new queued Session. destroy deletes those files without touching the queue.
 */
package com.cyvotia.app226086.session;

import android.content.Context;

import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.systems.LogSystem;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SessionQueue {
	private Queue<Session> sessions = new ConcurrentLinkedQueue<Session>();

	/**
	 * Returns the live queue rather than a copy, so callers can change it.
	 */
	public final Queue<Session> getSessions() {
		return this.sessions;
	}

	public synchronized void enqueue(Session s) {
		this.sessions.add(s);
	}

	public synchronized Session dequeue() {
		return this.sessions.poll();
	}

	public final void save(Context appContext) {
		if(!this.sessions.isEmpty()) {
			for(Session s : this.sessions) {
				try {
					// A failing session is passed to ErrorHandler, and the rest are still saved.
					s.save(appContext);
				} catch(Exception e) {
					ErrorHandler.handleException(e);
				}
			}
		}
	}

	public final synchronized void restore(Context appContext) {
        // get every session file in the files directory
        File[] files = appContext.getFilesDir().listFiles(new SessionFileFilter());
        if(files != null) {
            for(File f : files) {
                try {
                    // The file name serves as the key and is passed without a prefix.
                    Session s = new Session(f.getName());
                    LogSystem.getLogger().info("Restoring session from file [" + f.getName() + "]");
                    s.restore(appContext);
                    // Adds to whatever is already queued, so restoring twice queues each file
                    // twice.
                    this.sessions.add(s);
                } catch(Exception e) {
                    ErrorHandler.handleException(e);
                }
            }
        }
	}

    public final void destroy(Context appContext) {
        File datadir = appContext.getFilesDir();
        if (datadir == null) {
            return;
        }
        File toDestroy[] = datadir.listFiles(new SessionFileFilter());
        if(toDestroy != null) {
            for(File f : toDestroy) {
                // The delete result is ignored, and queued sessions stay in memory.
                f.delete();
            }
        }
    }

	public final boolean isEmpty() {
		return this.sessions.isEmpty();
	}

	public int size() {
		return this.sessions.size();
	}
}
