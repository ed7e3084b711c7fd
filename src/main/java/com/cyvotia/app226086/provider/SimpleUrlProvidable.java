/*
 * Holds the URL given at construction and returns it unchanged.
 */
package com.cyvotia.app226086.provider;

public class SimpleUrlProvidable implements IProvidable{
    private String url;
    
    public SimpleUrlProvidable(String url) {
        this.url = url;
    }
    
    @Override
    public String getUrl() {
        return url;
    }
}
