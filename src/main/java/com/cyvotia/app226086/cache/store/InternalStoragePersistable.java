/*
 * Backs a FilePersistable with a private file in the app's internal files directory, named by the
 * prefix followed by the filename. Streams come from the Context file APIs, while exists and
 * destroy use a File built from getFilesDir with the same name, cached on first use.
 */
package com.cyvotia.app226086.cache.store;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class InternalStoragePersistable extends FilePersistable {
	
	private String 		filename;
	/**
	 * Empty by default, so the one-argument constructor uses the bare filename.
	 */
	private String 		prefix 	= "";
	private File 		path;
	
	public InternalStoragePersistable(String filename) {
		this.filename = filename;
	}
	
	public InternalStoragePersistable(String filename, String prefix) {
		this.prefix = prefix;
		this.filename = filename;
	}
	
	@Override
	protected OutputStream getOut(Context context) throws IOException {
	  // Have to open up in private mode to get an output stream.
		return context.openFileOutput(prefix + filename, Context.MODE_PRIVATE);
	}
  
  @Override
	protected InputStream getIn(Context context) throws IOException {
		return context.openFileInput(prefix + filename);
	}
  
  /* (non-Javadoc)
   * @see com.cyvotia.app226086.cache.store.FilePersistable#destroy(android.content.Context)
   */
  @Override
  public boolean destroy(Context context) throws Exception {
    File file = this.getFilePath(context);
    // Returns false when the file is already absent.
    return file.exists() ? file.delete() : false;
  }
  
  public final File getFilePath(Context context) {
  	if(this.path == null) {
      this.path = new File(context.getFilesDir().getAbsolutePath() + System.getProperty("file.separator") + this.prefix + this.filename);
  	}
  	return this.path;
  }
  
  public final String getName() {
  	return this.filename;
  }
  
  /* (non-Javadoc)
   * @see com.cyvotia.app226086.cache.store.FilePersistable#exists(android.content.Context)
   */
  @Override
  public boolean exists(Context context) {
    return this.getFilePath(context).exists();
  }
  
}
