/*
 * Polls a VideoView on a daemon thread and reports changes through two abstract callbacks that a
 * subclass supplies. Each pass reads the play position, but only while the video is playing, and
 * the buffer percentage. It calls the matching callback whenever a value differs from the last one
 * seen, then waits on the object's own monitor. pause, unpause and finish share that monitor:
 * after pause the next wait has no timeout until unpause or finish calls notifyAll, and finish
 * ends the loop once the current pass completes. Callbacks run on this thread, not the UI thread.
 */
package com.cyvotia.app226086.media.video;

import android.widget.VideoView;

public abstract class VideoViewWatcher extends Thread
{  
    private VideoView vv;
    private int length;
    private boolean running = false;
    private long sleepTime = 500;        
    private int lastPosition = -1;
    private int lastBuffer = -1;
    private boolean paused = false;
    
    public abstract void onBufferChange(float percent);
    public abstract void onPositionChange(float percent);
    
    
    public VideoViewWatcher(VideoView mp)
    {
        vv = mp;
        // Duration is read once here, so every position fraction divides by the length known at
        // construction.
        length = mp.getDuration();
        setDaemon(true);
    }
    
    public void run()
    {
        running = true;
        while (running) {
            if (vv.isPlaying()) {
                int current = vv.getCurrentPosition();
                if (lastPosition != current) {
                    // Position goes out as a fraction of the length, e.g. 30000 ms of a 120000 ms
                    // video gives 0.25.
                    onPositionChange((float)current/length);
                    lastPosition = current;
                }
            }
            int currentBuffer = vv.getBufferPercentage();
            if (lastBuffer != currentBuffer) {
                onBufferChange(currentBuffer);
                lastBuffer = currentBuffer;
            }
            // The running check inside the lock means a finish that lands during the pass skips
            // the wait and ends the loop at once.
            synchronized(this) {
                if (running) {
                    try {
                        if (paused) {
                            wait();
                        } else {
                            wait(sleepTime);
                        }
                    } catch (InterruptedException e) {}
                }
            }
        }
    }
    
    public synchronized void pause() {
        paused = true;
    }
    
    public synchronized void unpause() {
        paused = false;
        notifyAll();
    }
    
    // forces the next position to be reported again
    public void reset()
    {
        lastPosition = -1;
    }

    public final synchronized void finish()
    {
        running = false;
        notifyAll();
    }

    public final long getSleepTime() {
        return sleepTime;
    }
    
    public final void setSleepTime(long sleepTime) {
        this.sleepTime = sleepTime;
    }

}
