package com.cyvotia.app226086.cache.store;

import android.content.Context;

import com.cyvotia.app226086.cache.ICacheable;
import com.cyvotia.app226086.cache.TTLCache;
import com.cyvotia.app226086.systems.LogSystem;
import com.cyvotia.app226086.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Writes a whole cache to one file, optionally gzipped, one line per entry: Base64(class
 * name)|Base64(key):Base64(value),... For example, two pairs give "C|a:b,c:d" with each part
 * encoded. The three delimiters must never appear in the encoded text, or reading would split in
 * the wrong place.
 */
public abstract class DiskCacheStore
	<K extends Comparable<K>, T extends IPersistable & ICacheable<K>, C extends TTLCache<K, T>> 
	implements ICacheStore<K, T, C> {
	
	// Delimiter for classname, and data
	private final String classDelimiter = "|";
	
	// Delimiter for key/value pairs
	private final String valueDelimiter = ":";
	
	// Splitter for key/value pairs
	private final String valuePairDelimiter = ",";
	
	/**
	 * Restore reads with the same setting, so a file written with one setting cannot be read with
	 * the other.
	 */
	private boolean compressed = true;
	
	private String filename;
	
	public DiskCacheStore(String filename) {
		this.filename = filename;
	}
	
	@Override
	public void restore(Context context, C cache) throws Exception {
    // The cache is cleared first; entries read before a failure stay in it.
    cache.clear();
    
	  File cacheFile = this.getCacheFile(context);
	  boolean failed = false;
	  
	  if ((cacheFile != null) && cacheFile.exists() && (cacheFile.length() > 0)) {
	  
      InputStream in = null;
      try {
        in = new FileInputStream(cacheFile);
        
        if(compressed) {
          in = new GZIPInputStream(in);
        }
        
        InputStreamReader reader = new InputStreamReader(in);
        BufferedReader buffer = new BufferedReader(reader);
        
        String line = buffer.readLine();
        
        // Loop through all the lines of the cache.
        Map<String, String> data = new HashMap<String, String>();
        // A blank line ends the read even if more lines follow.
        while(line != null && line.trim().length() > 0) {
          data.clear();
          String[] lineSplit = line.split("\\" + classDelimiter);
          
          // Class is first.
          String className = new String(Base64.decode(lineSplit[0]));
          // Each stored class needs a public no-argument constructor.
          T object = (T)Class.forName(className).newInstance();
          object.init(context);
          
          // And the second component of the object, which an entry with no pairs lacks.
          String[] objectSplit = lineSplit.length > 1 ? lineSplit[1].split("\\" + valuePairDelimiter) : new String[0];
          // With no pairs, deserialize is not called, so the object keeps its init state.
          if(objectSplit.length > 0) {
            
            for(int i = 0; i < objectSplit.length; i++) {
              String[] pair = objectSplit[i].split("\\" + valueDelimiter);
              // A null value was written as nothing after the delimiter, and reads back as null.
              data.put(new String(Base64.decode(pair[0])), pair.length > 1 ? new String(Base64.decode(pair[1])) : null);
            }
            // ...and send it on.
            object.deserialize(context, data);
          }
          
          cache.put(object.getKey(), object);
    
          line = buffer.readLine();
        }
        
      } catch (Exception se) {
        failed = true;
        // Rethrown after the finally block closes the stream and deletes the corrupt file, so the
        // next restore starts empty.
        throw se;
      } finally {
        // The stream is closed before the delete below.
        if(in != null)
          in.close();
          
        if(failed) {
          // Log this to the error system, and delete the cache
          // because it is then corrupt.
          LogSystem.getLogger().warn("Possible cache file corruption, purging cache");
          cacheFile.delete();
        }
       
      }
	  }
	 
	  
	}

	@Override
	public synchronized void save(Context context, C cache) throws Exception {
		// Keys are taken once up front; a key whose entry is gone by the time of get is skipped.
		Set<K> keys = cache.keySet();
		
		String storePath = this.getStorePath(context).getAbsolutePath();
		String file = storePath + System.getProperty("file.separator") + filename;
		String tmpFile = file + "_tmp";
		
		OutputStream out = null;
    
		File tmp = null;
		File current = null;
		
		try {
		  
		  // Check to see if there's already a file.  if there is one, then we
		  // need to do a rename of the files before we exit/do our processing.
		  current = new File(file);
      // The old file is moved aside to the temp file, replacing an older one, so a failed write
      // can be undone.
      if(current.exists()) {

        tmp = new File(tmpFile);
        if(tmp.exists() && !tmp.delete()) {
          throw new IOException("Could not delete temp file [" + tmpFile + "]"); 
        }
        // Temp is gone, now move the store file to it.
        if(!current.renameTo(tmp)) {
          throw new IOException("Could not rename store file [" + file + "] to temp file [" + tmpFile + "]");
        }
        
      }
			
			out = new FileOutputStream(current);
			
        if(compressed) {
          out = new GZIPOutputStream(out);
        }
      
        // String buffering here, since we should have each key/value pair
        // with only a single value delimiter/no whitespace.
        StringBuilder builder = new StringBuilder();
        for(K key : keys) {
          T object = cache.get(key);
  				// Entries that are null are not written.
  				if(object != null && object instanceof IPersistable) {
            T p = object;
            Map<String, String> data = p.serialize(context);
            Set<String> dataKeys = data.keySet();
            int keyOut = 0;
            
            builder.append(Base64.encodeBytes(object.getClass().getName().getBytes()));
            builder.append(this.classDelimiter);
            
            for(String dKey : dataKeys) {
              if(keyOut > 0) {
                builder.append(this.valuePairDelimiter);
              }
              String dVal = data.get(dKey);
              builder.append(Base64.encodeBytes(dKey.getBytes()));
              builder.append(this.valueDelimiter);
              // A null value writes the key with an empty value.
              if(dVal != null) {
                builder.append(Base64.encodeBytes(dVal.getBytes()));
              }
              keyOut++;
            }
            out.write(builder.toString().getBytes());
            // Restore reads lines with BufferedReader, which accepts any platform line separator.
            out.write(System.getProperty("line.separator").getBytes());
  				}
  				
  				// Clean our string buffer.
          builder.delete(0, builder.length());
        }
				
			
			out.flush();
			// Closed here too, so an error writing the gzip trailer is recovered from below.
			out.close();
			
		} catch (IOException e) {
		  // If we had a failure, and we have files, then we can recover
		  // here.
		  if(tmp != null && current != null && tmp.exists()) {
		    // The partly written store file gives way to the old one. This runs before finally,
		    // so the moved-back file is not deleted as a temp file.
		    current.delete();
		    tmp.renameTo(current);
		  }
		  throw e;
		} finally {
			// Close our resources that are necessary.
			if(out != null) {
			  // Closing the GZIPOutputStream writes the gzip trailer; restore needs the complete
			  // stream.
			  out.close();
			}
			// Clean up the temp file.
			if(tmp != null && tmp.exists()) {
			  tmp.delete();
			}
		} 
	}

	public synchronized void destroy(Context context) {
		File current = this.getCacheFile(context);
		if(current.exists()) {
			current.delete();
		}
	}
	
  public final File getCacheFile(Context context) {
    String storePath = this.getStorePath(context).getAbsolutePath();
    String file = storePath + System.getProperty("file.separator") + filename;
    return new File(file);
  }
	
	public final String getFilename() {
		return filename;
	}
	
	public final boolean isCompressed() {
		return compressed;
	}

	/**
	 * Compression is on by default.
	 */
	public final void setCompressed(boolean compress) {
		this.compressed = compress;
	}

	public abstract File getStorePath(Context context);
	
	
}
