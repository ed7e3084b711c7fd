package com.cyvotia.app226086.session;

import android.content.Context;

/**
 * One instance per app download.  Do not instantiate this w/ a key
 *
 */
public class NewDownload extends Session {

    /**
     * The fixed key makes every instance map to the same stored session.
     */
    public NewDownload() {
        // Have a hard coded key since this is by definition OUR session
        super("download", SessionType.DOWNLOAD);
    }

    @Override
    public boolean destroy(Context appContext) throws Exception {

        // Marks the session as sent and saves it, so shouldSend returns false from then on and the
        // record is kept rather than deleted.
        data.put("sent", "true");
        save(appContext);

        // Return false to indicate that it doesn't need to be deleted
        return false;
    }

    @Override
    public boolean shouldSend() {
        // Send if this session hasn't been sent before
        return !data.containsKey("sent");
    }
}
