/*
 * Holds one tracked session's start and end times, its type and a string map that is saved through
 * the inherited persistence. serialize copies the times and type into that map and returns it, and
 * deserialize merges a loaded map back and parses those fields out of it. start and stop stamp the
 * times in milliseconds, while the running flag lives only in memory.
 */
package com.cyvotia.app226086.session;

import android.content.Context;

import com.cyvotia.app226086.cache.store.InternalStoragePersistable;

import java.util.HashMap;
import java.util.Map;

public class Session extends InternalStoragePersistable {

    /**
     * -1 means not set, and a missing key on load also yields -1.
     */
    private long startTimeMS=-1;
    private long endTimeMS=-1;
    private boolean running = false;
    private SessionType sessionType = SessionType.OPEN;

    /**
     * serialize returns this same map, so any keys a subclass puts here are saved along with the
     * three fields.
     */
    protected final Map<String, String> data = new HashMap<String, String>();

    /**
     * Passes no prefix and leaves the type as OPEN until deserialize restores it.
     */
    protected Session(String key) {
        super(key);
    }

    public Session(String key, SessionType type) {
        super(key, "session_");
        this.sessionType = type;
    }

    public Session(SessionType type) {
        // For OPEN at millisecond 12345 the key becomes "open12345".
        this(type.name().toLowerCase() + System.currentTimeMillis(), type);
    }

    @Override
    public Map<String,String> serialize(Context appContext) {
        data.put("startTimeMS", String.valueOf(this.startTimeMS));
        data.put("endTimeMS", String.valueOf(this.endTimeMS));
        data.put("sessionType", sessionType.name());
        return data;
    }

    @Override
    public void deserialize(Context appContext, Map<String,String> data) {
        // Subclass state, such as NewDownload's sent mark, comes back into data.
        this.data.putAll(data);
        // A non-numeric stored value makes parseLong throw, and that exception is not caught here.
        this.startTimeMS = data.get("startTimeMS") == null ? -1 : Long.parseLong(data.get("startTimeMS"));
        this.endTimeMS = data.get("endTimeMS") == null ? -1:Long.parseLong(data.get("endTimeMS"));

        // Restore the session type, falling back to OPEN if it is unknown
        String session_type_str = data.get("sessionType");
        if (session_type_str != null) {
            try {
                // valueOf throws on an unknown name, while a missing key keeps the current type.
                this.sessionType = SessionType.valueOf(session_type_str);
            } catch (Exception e) {
                e.printStackTrace();
                this.sessionType = SessionType.OPEN;
            }
        }
    }

    public final long getStartTimeMS() {
        return this.startTimeMS;
    }

    public final long getEndTimeMS() {
        return this.endTimeMS;
    }

    public void start() {
        this.startTimeMS = System.currentTimeMillis();
        // Restarting clears the end time, so a restarted session reads -1 until stop is called.
        this.endTimeMS = -1;
        this.running = true;
    }

    public void stop() {
        this.endTimeMS = System.currentTimeMillis();
        this.running = false;
    }

    public boolean isRunning() {
        return this.running;
    }

    /**
     * Whether or not the session is a duplicate
     * or if it should be sent
     */
    public boolean shouldSend() {
        return true;
    }

    public SessionType getSessionType() {
        return this.sessionType;
    }


}
