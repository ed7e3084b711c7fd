package com.cyvotia.app226086.io;

import java.io.InputStream;
import java.io.OutputStream;

public interface IIOCallback {
	/**
	 * this will be called with the number of bytes read on the read
	 */
	public void onBytesRead(InputStream is, int bytes, long totalBytesRead);
	
	/**
	 * this will be the number of bytes written on the write
	 */
	public void onBytesWritten(OutputStream os, int bytes, long totalBytesWritten);
}
