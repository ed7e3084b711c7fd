/*
 * Ties a cacheable object to one file in the app storage directory, named by the subclass's
 * getFileName. The File is built on first use and kept, so getFile, exists, destroy and
 * getSizeInBytes resolve to the same path afterwards. Cache hooks drive persistence: onPut writes
 * the object through the inherited save, onGet reads it back through restore, and onRemove deletes
 * the file only when the entry expired. Exceptions from save or restore go to ErrorHandler and
 * come back as false.
 */
package com.cyvotia.app226086.cache.store;

import android.content.Context;

import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.cache.ICacheable;
import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.systems.LogSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AndroidCachePersistable<K extends Comparable<K>> extends FilePersistable implements ICacheable<K> {
	private File file;
	
	/* (non-Javadoc)
	 * @see com.cyvotia.app226086.cache.store.FilePersistable#destroy(android.content.Context)
	 */
	@Override
	public boolean destroy(Context context) {
	  File file = this.getFile(context);
    // Returns false both when there was no file to delete and when the delete fails.
    return file.exists() ? file.delete() : false;
  }
  
	public final File getFile(Context context) {
		// Cached after the first call, so a later change to getFileName or to the storage path
		// does not move the file.
		if(this.file == null) {
			File path = this.getFilePath(context);
			this.file = new File(path.getAbsolutePath() + System.getProperty("file.separator") + this.getFileName());
		}
		return this.file;
	}
	
	/* (non-Javadoc)
	 * @see com.cyvotia.app226086.cache.store.FilePersistable#exists(android.content.Context)
	 */
	@Override
	public boolean exists(Context context) {
	  return this.getFile(context).exists();
	}
	
	/**
	 * The physical fileName of this instance's backing store.
	 * 
	 * @return
	 */
	public abstract String getFileName();
	
	protected final File getFilePath(Context context) {
		return new File(SystemManager.getInstance().getStorageSystem().getManager().getAppStoragePath(context).getAbsolutePath());
	}
	
	@Override
	public long getSizeInBytes(Context context) {
		File file = this.getFile(context);
		// A missing file counts as zero bytes.
		return (file == null) ? 0 : (file.exists()) ? file.length() : 0;
	}
	
	/* (non-Javadoc)
	 * @see com.cyvotia.app226086.cache.ICacheable#onRemove(android.content.Context, boolean)
	 */
	@Override
	public boolean onRemove(Context context, boolean hasExpired) {
	  // Do any processing once this instance has been removed from 
    // the cache.  It makes sense that if the instance has been
    // removed from the cache, it's also removed from disk.
	  if(hasExpired) {
  	  // Only expired removals delete the file; any other removal keeps it on disk and returns
  	  // true.
  	  File file = this.getFile(context);
      if((file != null) && file.exists()) {
        LogSystem.getLogger().debug("Deleting file " + file.getAbsolutePath() + " in onRemove()");
        return file.delete();
      }
	  }
    return true;
	}

	/* (non-Javadoc)
	 * @see com.cyvotia.app226086.cache.ICacheable#onPut(android.content.Context, java.lang.Comparable)
	 */
	@Override
	public boolean onPut(Context context, K key) {
		boolean result = false;
		try {
			result = this.save(context);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.cyvotia.app226086.cache.ICacheable#onGet(android.content.Context)
	 */
	@Override
	public boolean onGet(Context context) {
		boolean result = false;
		try {
			result = this.restore(context);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		return result;
	}
	
	@Override
	protected OutputStream getOut(Context context) throws IOException {
		// Opening the stream truncates any existing file, so each save replaces its whole content.
		return new FileOutputStream(this.getFile(context));
	}

	@Override
	protected InputStream getIn(Context context) throws IOException {
		return new FileInputStream(this.getFile(context));
	}

}
