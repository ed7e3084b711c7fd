/*
 * Sends one session; false tells the caller that delivery did not succeed.
 */
package com.cyvotia.app226086.session;

import android.content.Context;

public interface ISessionTransport {
    public boolean send(Context context, Session session) throws Exception;
}
