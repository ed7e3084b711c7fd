/*
 * Submits a username and password as a form-encoded HTTP POST on a background thread and reports
 * the outcome on the UI thread through an IOperationCallback. doInBackground records a failure
 * reason in errorCode and returns whether login succeeded; onPostExecute then calls the success or
 * failure method of whichever callback is current, which setCallback may swap while the request
 * runs. Login succeeds only when the server answers with a success status and a JSON body whose
 * authenticated field is true.
 */
package com.cyvotia.app226086.login;

import android.os.AsyncTask;

import com.cyvotia.app226086.IOperationCallback;
import com.cyvotia.app226086.systems.LogSystem;
import com.cyvotia.app226086.util.ConnectionUtils;
import com.cyvotia.app226086.util.JSONUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class LoginAsyncTask extends AsyncTask<Void, Void, Boolean> {
	/**
	 * Failure codes passed to onOperationFailed; LoginActivity maps each one to a message.
	 */
	public static final int INVALID_CREDENTIALS_ERROR_CODE = 1;
	public static final int SERVER_ERROR_CODE = 2;
	public static final int SECURE_CONNECTION_ERROR_CODE = 3;
	public static final int NETWORK_ERROR_CODE = 4;
	
	private HttpClient client;
	private final String url;
	private final String username;
	private final String password;
	private IOperationCallback callback;
	private int errorCode;
	
	public LoginAsyncTask(String url, String username, String password, IOperationCallback callback) {
		super();
		
		// Blank values are rejected here, so a password of "  " throws at construction rather than
		// reaching the server.
		if(url == null || url.trim().length() == 0
				|| username == null || username.trim().length() == 0
				|| password == null || password.trim().length() == 0) {
			throw new InvalidParameterException();
		}
		
		// Default client, which setClient can replace before execute; the finally block in
		// doInBackground shuts down whichever client is set at that time.
		this.client = new DefaultHttpClient();
		this.url = url;
		this.username = username;
		this.password = password;
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean didLoginSucceed = false;
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("username", this.username));
			nameValuePairs.add(new BasicNameValuePair("password", this.password));
			
			HttpPost post = new HttpPost(this.url);
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
			post.setEntity(entity);
			
			LogSystem.getLogger().debug(String.format("started submitting login credentials through HTTP POST (URL=%s)", this.url));
			
			HttpResponse response = this.client.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			
			if(ConnectionUtils.verifyRawResponseSuccess(statusCode)) {
				LogSystem.getLogger().debug(String.format("login credentials were successfully delivered (StatusCode=%s)", statusCode));
				
				// Failures while reading the body are caught here so they count as server errors;
				// without this an IOException would reach the outer handler and be reported as a
				// network error.
				try {
					InputStream inStream = response.getEntity().getContent();
					boolean didAuthenticationSucceed = JSONUtils.read(inStream).getBoolean("authenticated");
					
					if(didAuthenticationSucceed) {
						didLoginSucceed = true;
						LogSystem.getLogger().debug("login succeeded");
					}
					else {
						didLoginSucceed = false;
						this.errorCode = LoginAsyncTask.INVALID_CREDENTIALS_ERROR_CODE;
						LogSystem.getLogger().debug("login failed due to invalid credentials");
					}
				}
				catch(IOException e) {
					didLoginSucceed = false;
					this.errorCode = LoginAsyncTask.SERVER_ERROR_CODE;
					LogSystem.getLogger().debug("login failed because the server response content could not be represented as a stream of data");
				}
				catch(Exception e) {
					didLoginSucceed = false;
					this.errorCode = LoginAsyncTask.SERVER_ERROR_CODE;
					LogSystem.getLogger().debug("login failed because the server response is not in the correct JSON format");
				}
			}
			else {
				didLoginSucceed = false;
				this.errorCode = LoginAsyncTask.SERVER_ERROR_CODE;
				LogSystem.getLogger().debug(String.format("login failed because of a non-success HTTP status code received from the server (StatusCode=%s)", statusCode));
			}
		}
		catch(ClientProtocolException e) {
			didLoginSucceed = false;
			this.errorCode = LoginAsyncTask.NETWORK_ERROR_CODE;
			LogSystem.getLogger().debug(String.format("a ClientProtocolException occurred while sending login credentials: %s", e.getMessage()));
		} 
		catch(IOException e) {
			didLoginSucceed = false;
			
			// SSLException also extends IOException; it is split out so TLS handshake or
			// certificate problems get their own code instead of the generic network one.
			if(e instanceof SSLException) {
				this.errorCode = LoginAsyncTask.SECURE_CONNECTION_ERROR_CODE;
				LogSystem.getLogger().debug(String.format("an SSLException occurred while sending login credentials: %s", e.getMessage()));
			}
			else {
				this.errorCode = LoginAsyncTask.NETWORK_ERROR_CODE;
				LogSystem.getLogger().debug(String.format("an IOException occurred while sending login credentials: %s", e.getMessage()));
			}
		}
		finally {
			// Each task has a client of its own, so its connections are closed with the task.
			this.client.getConnectionManager().shutdown();
		}
		
		return didLoginSucceed;
	}

	@Override
	protected void onPostExecute(Boolean didLoginSucceed) {
		// With no callback set, the result is dropped without notice.
		if(this.callback != null) {
			if(didLoginSucceed) {
				this.callback.onOperationSucceeded();
			}
			else {
				this.callback.onOperationFailed(this.errorCode);
			}
		}
	}
	
	
	public void setClient(HttpClient client) {
		this.client = client;
	}
	
	/**
	 * Called by a recreated LoginActivity so a running task reports to the new instance; it takes
	 * effect as long as it runs before onPostExecute.
	 */
	public void setCallback(IOperationCallback callback) {
		this.callback = callback;
	}
}
