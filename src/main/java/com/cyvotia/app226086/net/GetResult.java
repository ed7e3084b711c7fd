/*
 * Plain holder for one fetch's status code, body stream and length.
 */
package com.cyvotia.app226086.net;

import java.io.InputStream;

public class GetResult
{
	public int result;
	public InputStream stream;
	public long totalBytes = -1;
}
