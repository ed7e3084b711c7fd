/*
 * Fetches a URL fully into memory through an IDownloader, then lets a subclass parse the bytes
 * into a result that the subclass created. getData creates the result and stores the downloader's
 * code on it. It parses only when that code, masked with Result.MASK, equals Result.SUCCESS.
 * Exceptions during parsing replace the code with a failure code. init and destroy are passed
 * straight on to the downloader.
 */
package com.cyvotia.app226086.provider;

import android.content.Context;

import com.cyvotia.app226086.cache.Result;
import com.cyvotia.app226086.error.ErrorHandler;
import com.cyvotia.app226086.event.ICallback;
import com.cyvotia.app226086.net.IDownloader;
import com.cyvotia.app226086.systems.LogSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.xml.sax.SAXException;

public abstract class UrlDataProvider<T,P extends IProvidable,R extends IProviderResult<T>> implements IDataProvider<T,P,R> {
    private IDownloader downloader;

    public UrlDataProvider(IDownloader dl){
        downloader = dl;
    }
    
    @Override
    public void init(Context context){
        downloader.init(context);
    }

    @Override
    public R getData(Context context, P providable, ICallback<?> callback){
        // Created before the download, so a result carrying the downloader's code is returned even
        // when nothing is parsed.
        R result = createResult();
        
        String url = providable.getUrl();
                
        byte[] memoryBuffer = null;
        OutputStream fos = new ByteArrayOutputStream();
        try{
            LogSystem.getLogger().info("Writing data to memory buffer");
            // An exception thrown here is not caught: the finally block closes the buffer and the
            // exception leaves getData.
            int downloaderResult = downloader.get(url, fos, callback);
            result.setResult(downloaderResult);
            // Reached only when get returns, so memoryBuffer is non-null whenever the success
            // branch below reads it.
            memoryBuffer = ((ByteArrayOutputStream)fos).toByteArray();
            LogSystem.getLogger().info("Data written to memory buffer");
        }
        finally {
            if (fos != null)
                try {
                    fos.close();
                }
                catch (IOException e) {
                    ErrorHandler.handleException(e);
                }
        }
        
        // parse data if the server connection succeeded
        if((result.getResult() & Result.MASK) == Result.SUCCESS){
            InputStream inStream = new ByteArrayInputStream(memoryBuffer);
            
            try{
                loadFromStream(context, result, providable, inStream);
            }
            catch (SAXException e) {
                // Malformed XML counts as a bad feed rather than as a connection failure.
                result.setResult(Result.RESULT_FAIL_BAD_FEED);
                ErrorHandler.handleException(e);
            }
            catch (DOMException e) {
                result.setResult(Result.RESULT_FAIL_BAD_FEED);
                ErrorHandler.handleException(e);
            }
            catch (ParserConfigurationException e) {
                result.setResult(Result.RESULT_FAIL_INTERNAL_ERROR);
                ErrorHandler.handleException(e);
            }
            catch (Exception e) {
                ErrorHandler.handleWarning("Connection failure " + providable.getUrl(), e);
                result.setResult(Result.RESULT_FAIL_IO_ERROR);
            }
            finally{
                if(inStream != null)
                    try {
                        inStream.close();
                    }
                    catch (IOException e) {
                        ErrorHandler.handleException(e);
                    }
            }
        }
        return result;
    }
    
    @Override
    public void destroy(Context context){
        if (downloader != null) {
            downloader.destroy(context);
        }
    }
    
    /**
     * Fills the result from the buffered bytes. It may throw anything, and getData maps what it
     * throws to a result code.
     */
    public abstract void loadFromStream(Context context, R result, P providable, InputStream inStream) throws Exception;
    public abstract R createResult();
    public abstract File getLocalTempFileForDownload(Context context, P providable);
    public abstract boolean isRemoveTempFileAfterDownload();
}
