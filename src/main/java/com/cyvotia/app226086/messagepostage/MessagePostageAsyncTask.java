/*
 * Posts one message as a multipart HTTP POST off the UI thread and reports the outcome to an
 * IOperationCallback. doInBackground builds text parts for the device id, app id, app name and
 * message, and adds the picture as a file part when one is given. It sends the request through the
 * current client and returns true for a success status. A failing status or a caught exception
 * records an error code and returns false. onPostExecute then calls onOperationSucceeded, or
 * onOperationFailed with that code, on the UI thread.
 */
package com.cyvotia.app226086.messagepostage;

import android.os.AsyncTask;

import com.cyvotia.app226086.IOperationCallback;
import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.config.AppConfig;
import com.cyvotia.app226086.systems.LogSystem;
import com.cyvotia.app226086.util.ConnectionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidParameterException;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class MessagePostageAsyncTask extends AsyncTask<Void, Void, Boolean>
{
    /**
     * The activity reads these codes to choose the failure text; a code left unset stays 0.
     */
    public static final int SERVER_ERROR_CODE = 1;
    public static final int SECURE_CONNECTION_ERROR_CODE = 2;
    public static final int NETWORK_ERROR_CODE = 3;
    public static final int ATTACHMENT_PICTURE_ERROR_CODE = 4;
    
    /**
     * Default client; the finally block shuts down its connection manager, so each client serves
     * only one run.
     */
    private HttpClient client = new DefaultHttpClient();
    private final String url;
    private final String message;
    private final File attachmentPictureFile;
    private IOperationCallback callback;
    private int errorCode;
    
    public MessagePostageAsyncTask(String url, String message, File attachmentPictureFile, IOperationCallback callback) {
        // These are the same blank checks the activity keeps when it enables its button, so a
        // blank message never reaches doInBackground.
        if (url == null || url.trim().length() == 0 || message == null || message.trim().length() == 0) {
            throw new InvalidParameterException();
        }
        this.url = url;
        this.message = message;
        this.attachmentPictureFile = attachmentPictureFile;
        this.callback = callback;
    }
    
    @Override
    protected Boolean doInBackground(Void... params) {
        boolean didMessagePostageSucceed = false;
        try {
            AppConfig config = SystemManager.getInstance().getConfigSystem().getAppConfig();
            String deviceID = config.getDeviceID();
            String appName = config.getAppName();
            String appID = Integer.toString(config.getAppID());
            
            HttpPost post = new HttpPost(url);
            MultipartEntity entity = new MultipartEntity();
            // Text parts go as UTF-8, so the message arrives as typed.
            Charset utf8 = Charset.forName("UTF-8");
            
            entity.addPart("device_id", new StringBody(deviceID, utf8));
            entity.addPart("application_id", new StringBody(appID, utf8));
            entity.addPart("application_name", new StringBody(appName, utf8));
            entity.addPart("message", new StringBody(message, utf8));
            
            if (attachmentPictureFile != null) { 
                entity.addPart("photo", new FileBody(attachmentPictureFile));
            }
            
            post.setEntity(entity);
            LogSystem.getLogger().debug(String.format("started submitting a message through HTTP POST (URL=%s)", url));
            // Blocks this background thread until the response arrives; the photo file is read
            // while sending, so a missing file surfaces here as FileNotFoundException.
            HttpResponse response = client.execute(post);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            
            // ConnectionUtils decides what counts as success; any rejected status maps to
            // SERVER_ERROR_CODE.
            if (ConnectionUtils.verifyRawResponseSuccess(statusCode)) {
                didMessagePostageSucceed = true;
                LogSystem.getLogger().debug(String.format("a message was successfully delivered (StatusCode=%s)", statusCode));
            } else {
                errorCode = SERVER_ERROR_CODE;
                LogSystem.getLogger().debug(String.format("message delivery failed because of a non-success HTTP status code received from the server (StatusCode=%s)", statusCode));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is supported on every Java platform, so this is not expected and is rethrown
            // as unchecked.
            throw new RuntimeException(e);
        } catch (ClientProtocolException e) {
            // ClientProtocolException is a subclass of IOException, so it has to be caught before
            // the general IOException branch.
            errorCode = NETWORK_ERROR_CODE;
            LogSystem.getLogger().debug(String.format("a ClientProtocolException occurred while sending a message: %s", e.getMessage()));
        } catch (IOException e) {
            // SSL failures and missing files get their own codes so the user sees a specific
            // message, e.g. a gallery file deleted before sending gives
            // ATTACHMENT_PICTURE_ERROR_CODE.
            if (e instanceof SSLException) {
                errorCode = SECURE_CONNECTION_ERROR_CODE;
                LogSystem.getLogger().debug(String.format("an SSLException occurred while sending a message: %s", e.getMessage()));
            } 
            else if (e instanceof FileNotFoundException) {
                errorCode = ATTACHMENT_PICTURE_ERROR_CODE;
                LogSystem.getLogger().debug(String.format("a FileNotFoundException occurred while reading an attachment picture from the device during message submission: %s", e.getMessage()));
            }
            else {
                errorCode = NETWORK_ERROR_CODE;
                LogSystem.getLogger().debug(String.format("an IOException occurred while sending a message: %s", e.getMessage()));
            }
        } finally {
            // Each task has a client of its own, so its connections are closed with the task.
            client.getConnectionManager().shutdown();
        }
        return didMessagePostageSucceed;
    }
    
    @Override
    protected void onPostExecute(Boolean didMessagePostageSucceed)
    {
        // Runs on the UI thread, so the callback can touch views; when no callback is set, the
        // result is dropped.
        if (callback != null) {
            if (didMessagePostageSucceed)
            {
                callback.onOperationSucceeded();
            }
            else
            {
                callback.onOperationFailed(errorCode);
            }
        }
    }

    public void setClient(HttpClient client)
    {
        // Must be called before execute, because doInBackground reads the client and the finally
        // block shuts it down.
        this.client = client;
    }
    
    public void setCallback(IOperationCallback callback)
    {
        // Lets a recreated activity take over the result of a task that is still running.
        this.callback = callback;
    }
}
