/*
 * Shows a login form that posts the entered credentials to a URL passed in the starting intent
 * and, on success, moves on to MainActivity. The submit button starts a LoginAsyncTask, which
 * reports back through the callback field; on failure the callback stores the error code and shows
 * an alert whose text is chosen from that code. Across a configuration change the running task is
 * handed over through onRetainNonConfigurationInstance and rewired in onCreate, while the URL
 * travels through the saved-state bundle.
 */
package com.cyvotia.app226086.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cyvotia.app226086.IOperationCallback;
import com.cyvotia.app226086.R;
import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.activity.BaseActivity;
import com.cyvotia.app226086.activity.MainActivity;
import com.cyvotia.app226086.util.ConnectionUtils;

import java.security.InvalidParameterException;

public class LoginActivity extends BaseActivity {
	// Dialog ID's
	private static final int PROGRESS_DIALOG_ID = 0;
	private static final int FAILURE_OUTCOME_DIALOG_ID = 1;
	
	// Class fields
	private String url;
	private EditText usernameField;
	private EditText passwordField;
	private Button submissionButton;
	/**
	 * Set by the callback before the failure dialog is built, since onCreateDialog reads it to
	 * pick the message.
	 */
	private int errorCode;
	private boolean allowUntrustedSslCertificates;
	private LoginAsyncTask task;
	// A field, so that a task kept across a rotation reports to the new screen.
	private final IOperationCallback callback = new IOperationCallback() {
		@Override
		public void onOperationSucceeded() {
			Intent i = new Intent(LoginActivity.this, MainActivity.class);
			// The no-animation flag together with overridePendingTransition(0, 0) makes the switch
			// to MainActivity happen without a transition, and finish takes the login screen off
			// the back stack.
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			finish();
			overridePendingTransition(0, 0);
		}
		
		@Override
		public void onOperationFailed(int errorCode) {
			if(errorCode == LoginAsyncTask.INVALID_CREDENTIALS_ERROR_CODE) {
				// Only a credentials rejection clears the password; after a network or server
				// error it stays in place so the user can resubmit.
				passwordField.setText("");
			}
			
			LoginActivity.this.errorCode = errorCode;
			LoginActivity.this.removeDialog(LoginActivity.PROGRESS_DIALOG_ID);
			// Managed dialogs are cached after their first creation, so removing the failure
			// dialog first forces onCreateDialog to rebuild it with the message for the new error
			// code.
			LoginActivity.this.removeDialog(LoginActivity.FAILURE_OUTCOME_DIALOG_ID);
			LoginActivity.this.showDialog(LoginActivity.FAILURE_OUTCOME_DIALOG_ID);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A fresh start takes the URL from the intent and throws if the extra is absent; a
		// recreated instance reads the value saved in onSaveInstanceState instead.
		if(savedInstanceState == null) {
			Intent receivedIntent = this.getIntent();
			if(!receivedIntent.hasExtra("com.cyvotia.app226086.UiExtra.URL")) {
				throw new InvalidParameterException();
			}
			this.url = receivedIntent.getStringExtra("com.cyvotia.app226086.UiExtra.URL");
		}
		else {
			this.url = savedInstanceState.getString("com.cyvotia.app226086.UiExtra.URL");
		}
		
		// Both paths end here, so a null, empty or whitespace-only URL such as "  " stops the
		// activity with an exception.
		if(this.url == null || this.url.trim().length() == 0) {
			throw new InvalidParameterException();
		}
		
		this.allowUntrustedSslCertificates = SystemManager.getInstance().getConfigSystem().getAppConfig().getAllowUntrustedSslCertificates();

		this.setContentView(R.layout.login_activity);
				
		this.usernameField = (EditText) this.findViewById(R.id.login_activity_username_field);
		this.passwordField = (EditText) this.findViewById(R.id.login_activity_password_field);
		this.submissionButton = (Button) this.findViewById(R.id.login_activity_submission_button);
		
		// Holds the task returned by the previous instance's onRetainNonConfigurationInstance, or
		// null on a fresh start or when no login was submitted before.
		this.task = (LoginAsyncTask) this.getLastNonConfigurationInstance();
		if(this.task != null) {
			this.task.setCallback(this.callback);
		}
		
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String username = usernameField.getText().toString();
				String password = passwordField.getText().toString();
				
				// The button is enabled only while both fields contain a non-blank character; a
				// username of "  " keeps it disabled, which also keeps the task constructor from
				// rejecting the input.
				if(username == null || username.trim().length() == 0
						|| password == null || password.trim().length() == 0) {
					submissionButton.setEnabled(false);
				}
				else {
					submissionButton.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
		};
		
		this.usernameField.addTextChangedListener(watcher);
		this.passwordField.addTextChangedListener(watcher);
				
		this.submissionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress dialog is not cancelable, so it stays until the callback removes it
				// on failure or the activity finishes on success.
				LoginActivity.this.showDialog(LoginActivity.PROGRESS_DIALOG_ID);
				
				String username = usernameField.getText().toString();
				String password = passwordField.getText().toString();
				task = new LoginAsyncTask(url, username, password, callback);
				
				// The replacement client has to be set before execute, because doInBackground
				// sends the request with whatever client the task holds at that point.
				if(LoginActivity.this.allowUntrustedSslCertificates) {		
					task.setClient(ConnectionUtils.createHttpClientThatAcceptsAnySslCertificate());
				}
				
				task.execute();
			}
		});
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		return this.task;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("com.cyvotia.app226086.UiExtra.URL", this.url);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		
		switch(id) {
			case PROGRESS_DIALOG_ID:
			{
				ProgressDialog progressDlg = new ProgressDialog(this);
				progressDlg.setMessage(this.getString(R.string.login_activity_progress_dialog_notification));
				progressDlg.setCancelable(false);
				progressDlg.setIndeterminate(true);
				dlg = progressDlg;
			}
			break;
			
			case FAILURE_OUTCOME_DIALOG_ID:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(false)
						.setMessage(this.convertToNotification(this.errorCode))
						.setNeutralButton(this.getString(R.string.outcome_dialog_single_button_caption), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				dlg = builder.create();
			}
			break;
		}
		
		return dlg;
	}
	
	private String convertToNotification(int errorCode) {
		String notification = null;
		
		switch(errorCode) {
			case LoginAsyncTask.INVALID_CREDENTIALS_ERROR_CODE:
				notification = this.getString(R.string.login_activity_invalid_credentials_error_notification);
				break;
				
			case LoginAsyncTask.NETWORK_ERROR_CODE:
				notification = this.getString(R.string.login_activity_network_error_notification);
				break;
				
			case LoginAsyncTask.SERVER_ERROR_CODE:
				notification = this.getString(R.string.login_activity_server_error_notification);
				break;
				
			case LoginAsyncTask.SECURE_CONNECTION_ERROR_CODE:
				notification = this.getString(R.string.login_activity_secure_connection_error_notification);
				break;
				
			// Any code without its own case, including 0, maps to the general error text.
			default:
				notification = this.getString(R.string.login_activity_general_error_notification);
				break;
		}
		
		return notification;
	}
}
