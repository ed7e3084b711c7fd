/*
 * Anything that can be fetched is identified only by a URL string.
 */
package com.cyvotia.app226086.provider;

public interface IProvidable {
    public String getUrl();
}
