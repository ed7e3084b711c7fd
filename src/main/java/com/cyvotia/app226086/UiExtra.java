/*
 * Constant key strings, prefixed with this class's full name, for a URL and an SSL-certificate
 * option.
 */
package com.cyvotia.app226086;

public final class UiExtra 
{
	private UiExtra()
	{
		
	}
	
	public static final String URL = "com.cyvotia.app226086.UiExtra.URL";
	
	public static final String ALLOW_UNTRUSTED_SSL_CERTIFICATES = 
		"com.cyvotia.app226086.UiExtra.ALLOW_UNTRUSTED_SSL_CERTIFICATES";
}
