/*
 * Reports an ad refresh's outcome: success, or numeric code plus message.
 */
package com.cyvotia.app226086.ads;

public interface IAdUpdateCallback {
    void onAdUpdateSucceeded();
    void onAdUpdateFailed(int errorCodeNumber, String errorCode);
}
