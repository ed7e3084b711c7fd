/*
 * Lets the user type a message, optionally attach a picture from the gallery or the camera, and
 * post it to a URL passed in the launching intent. Submitting shows a progress dialog and starts a
 * MessagePostageAsyncTask, whose result comes back through the callback field and swaps the
 * progress dialog for a success or failure dialog. Across a configuration change, the URL and
 * attachment path are saved in the bundle. The running task is handed to the new instance through
 * onRetainNonConfigurationInstance and getLastNonConfigurationInstance, so it reports there. The
 * camera writes to one fixed file, which is deleted when the activity finishes.
 */
package com.cyvotia.app226086.messagepostage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyvotia.app226086.IOperationCallback;
import com.cyvotia.app226086.R;
import com.cyvotia.app226086.SystemManager;
import com.cyvotia.app226086.activity.BaseActivity;
import com.cyvotia.app226086.storage.StorageApiWrapper;
import com.cyvotia.app226086.util.ConnectionUtils;

import java.io.File;
import java.security.InvalidParameterException;

public class MessagePostageActivity extends BaseActivity
{
    private static final String ATTACHMENT_PICTURE_FILE_PATH_KEY = "attachment_picture_file_path";
    private static final int ATTACHMENT_DIALOG_ID = 2;
    private static final int PROGRESS_DIALOG_ID = 3;
    private static final int SUCCESS_OUTCOME_DIALOG_ID = 4;
    private static final int FAILURE_OUTCOME_DIALOG_ID = 5;
    private static final int CAMERA_PICTURE_REQUEST_CODE = 0;
    private static final int GALLERY_PICTURE_REQUEST_CODE = 1;
    private static final String CAMERA_PICTURE_FILE_NAME = "camera_picture.jpg";
    /**
     * Set by the failure callback before the failure dialog is rebuilt, because onCreateDialog
     * reads it to pick the text.
     */
    private int errorCode;
    private Button attachmentButton;
    private Button submissionButton;
    private EditText textEditor;
    private String url;
    /**
     * Every camera request uses this same path, which is also the file deleted on finish.
     */
    private File cameraPictureFile;
    /**
     * Null means no attachment; both the upload and the indicator follow this field.
     */
    private File attachmentPictureFile;
    private ImageView attachmentPicturePresenceIndicator;
    private boolean allowUntrustedSslCertificates;
    /**
     * Latest task started here, or the one retained from the previous instance; it is what
     * onRetainNonConfigurationInstance hands on.
     */
    private MessagePostageAsyncTask task;
    // A field, so that a task kept across a rotation reports to the new screen.
    private final IOperationCallback callback = new IOperationCallback() {
        
        @Override
        public void onOperationSucceeded() {
            removeDialog(PROGRESS_DIALOG_ID);
            showDialog(SUCCESS_OUTCOME_DIALOG_ID);
            textEditor.setText("");
            // Clears the attachment after a success, so the next post starts without a picture.
            attachmentPictureFile = null;
            attachmentPicturePresenceIndicator.setVisibility(View.GONE);
        }
        
        @Override
        public void onOperationFailed(int errorCode) {
            MessagePostageActivity.this.errorCode = errorCode;
            removeDialog(PROGRESS_DIALOG_ID);
            // Removing first discards any cached failure dialog, so onCreateDialog builds a new
            // one with the text for this errorCode; showDialog alone would reuse the old message.
            removeDialog(FAILURE_OUTCOME_DIALOG_ID);
            showDialog(FAILURE_OUTCOME_DIALOG_ID);
        }
    };
    
    static {
        // Runs once when the class loads, before any onCreate asks StorageApiWrapper whether
        // getExternalFilesDir is available.
        StorageApiWrapper.prepare();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // A fresh start takes the URL from the intent, while a restore takes it, and any
        // attachment path, from the saved bundle.
        if (savedInstanceState == null) {
            Intent receivedIntent = getIntent();
            if (receivedIntent.hasExtra("com.cyvotia.app226086.UiExtra.URL")) {
                url = receivedIntent.getStringExtra("com.cyvotia.app226086.UiExtra.URL");
            } else {
                // Without the URL extra the activity has nowhere to post, so creation fails.
                throw new InvalidParameterException();
            }
        } else {
            url = savedInstanceState.getString("com.cyvotia.app226086.UiExtra.URL");
            String attachmentPictureFilePath = savedInstanceState.getString(ATTACHMENT_PICTURE_FILE_PATH_KEY);
            if (attachmentPictureFilePath != null) {
                attachmentPictureFile = new File(attachmentPictureFilePath);
            }
        }
        
        // Catches a null or blank URL from either source, e.g. an extra holding only spaces.
        if (url == null || url.trim().length() == 0) {
            throw new InvalidParameterException();
        }
        
        allowUntrustedSslCertificates = SystemManager.getInstance().getConfigSystem().getAppConfig().getAllowUntrustedSslCertificates();
        
        // Uses the app's external pictures folder when that API exists; otherwise it builds a path
        // by hand under external storage, in Android/data, then the package name, then files,
        // ending in camera_picture.jpg.
        if (StorageApiWrapper.GetIsGetExternalFilesDirMethodAvailable()) {
            cameraPictureFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), CAMERA_PICTURE_FILE_NAME);
        } else {
            cameraPictureFile = new File(new File(Environment.getExternalStorageDirectory(), String.format("/Android/data/%s/files/", getPackageName())), CAMERA_PICTURE_FILE_NAME);
        }
        
        setContentView(R.layout.message_postage_activity);
        
        textEditor = (EditText)findViewById(R.id.message_postage_activity_text_editor);
        attachmentButton = (Button)findViewById(R.id.message_postage_activity_attachment_button);
        
        attachmentPicturePresenceIndicator = (ImageView)findViewById(R.id.message_postage_activity_attachment_indicator);
        // A restored attachment keeps its indicator visible after a rotation.
        if (attachmentPictureFile != null) {
            attachmentPicturePresenceIndicator.setVisibility(View.VISIBLE);
        }
        
        submissionButton = (Button)findViewById(R.id.message_postage_activity_submission_button);
        
        // A task kept from the prior instance still points at that instance's callback, so it is
        // redirected to this one.
        task = (MessagePostageAsyncTask)getLastNonConfigurationInstance();
        if (task != null) {
            task.setCallback(callback);
        }
        
        textEditor.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only for non-blank text, matching the task constructor,
                // which throws on a blank message.
                String text = s.toString();
                if (text != null && text.trim().length() != 0) {
                    submissionButton.setEnabled(true);
                } else {
                    submissionButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
        });
        
        attachmentButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showDialog(ATTACHMENT_DIALOG_ID);
            }
        });
        
        submissionButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The progress dialog cannot be cancelled, so it stays up until one of the
                // callback methods removes it.
                showDialog(PROGRESS_DIALOG_ID);
                String message = textEditor.getText().toString();
                // A new task is built on every click, because an AsyncTask can execute only once;
                // the attachment is taken as it stands at this moment.
                task = new MessagePostageAsyncTask(url, message, attachmentPictureFile, callback);
                if (allowUntrustedSslCertificates) {
                    // The replacement client has to be set before execute, because doInBackground
                    // sends through the client field.
                    task.setClient(ConnectionUtils.createHttpClientThatAcceptsAnySslCertificate());
                }
                task.execute();
            }
        });
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Uses the same key as the intent extra, so onCreate reads the URL the same way from
        // either source.
        outState.putString("com.cyvotia.app226086.UiExtra.URL", url);
        if (attachmentPictureFile != null) {
            outState.putString(ATTACHMENT_PICTURE_FILE_PATH_KEY, attachmentPictureFile.getPath());
        }
    }
    
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Returned by getLastNonConfigurationInstance in the next onCreate; it is null when
        // nothing has been submitted yet.
        return task;
    }
    
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Zero for both animations makes back leave with no transition.
        overridePendingTransition(0, 0);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg = null;
        // The activity caches each dialog by id until removeDialog is called, so this runs only on
        // first show or after removal; an unknown id yields null.
        switch (id) {
        case ATTACHMENT_DIALOG_ID:
            dlg = getAttachmentDialog();
            break;
        case PROGRESS_DIALOG_ID:
            ProgressDialog progressDlg = new ProgressDialog(this);
            progressDlg.setMessage(getString(R.string.message_postage_activity_progress_dialog_notification));
            progressDlg.setCancelable(false);
            progressDlg.setIndeterminate(true);
            dlg = progressDlg;
            break;
        case SUCCESS_OUTCOME_DIALOG_ID:
            dlg = getOutcomeDialog(getString(R.string.message_postage_activity_success_notification));
            break;
        case FAILURE_OUTCOME_DIALOG_ID:
            dlg = getOutcomeDialog(convertToNotification(errorCode));
            break;
        }
        return dlg;
    }
    
    /**
     * Maps the task's codes to text; any other value, including 0 when the task set no code, gets
     * the general message.
     */
    private String convertToNotification(int errorCode) {
        String notification;
        switch (errorCode) {
        case MessagePostageAsyncTask.SERVER_ERROR_CODE:
            notification = getString(R.string.message_postage_activity_server_error_notification);
            break;
        case MessagePostageAsyncTask.SECURE_CONNECTION_ERROR_CODE:
            notification = getString(R.string.message_postage_activity_secure_connection_error_notification);
            break;
        case MessagePostageAsyncTask.ATTACHMENT_PICTURE_ERROR_CODE:
            notification = getString(R.string.message_postage_activity_attachment_picture_absense_error_notification);
            break;
        case MessagePostageAsyncTask.NETWORK_ERROR_CODE:
            notification = getString(R.string.message_postage_activity_network_error_notification);
            break;
        default:
            notification = getString(R.string.message_postage_activity_general_error_notification);
            break;
        }
        return notification;
    }
    
    private AlertDialog getAttachmentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        final String galleryItemName = getString(R.string.message_postage_activity_attachment_dialog_gallery_item_name);
        final String cameraItemName = getString(R.string.message_postage_activity_attachment_dialog_camera_item_name);
        
        final CharSequence[] items = { galleryItemName, cameraItemName };
        builder.setCancelable(true)
        .setTitle(getString(R.string.message_postage_activity_attachment_dialog_title))
        .setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The chosen label decides the action: the gallery label opens the picker, and any
                // other item starts the camera.
                if (items[which].equals(galleryItemName)) {
                    getPictureFromGallery();
                } else {
                    takePhoto();
                }
            }
        });
        return builder.create();
    }
    
    private AlertDialog getOutcomeDialog(String notification) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        // Not cancelable, so only the single button closes it.
        builder.setCancelable(false)
            .setMessage(notification)
            .setNeutralButton(getString(R.string.outcome_dialog_single_button_caption), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }
    
    private void takePhoto() {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo is written to cameraPictureFile rather than returned in the intent, so the
        // camera case in onActivityResult reads no data.
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraPictureFile));
        startActivityForResult(intent, CAMERA_PICTURE_REQUEST_CODE);
    }
    
    private void getPictureFromGallery() {
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, GALLERY_PICTURE_REQUEST_CODE);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves the current attachment as it was.
        if (resultCode == RESULT_OK) {
            String picturePath;
            switch (requestCode) {
            case CAMERA_PICTURE_REQUEST_CODE:
                // The file the camera was told to write becomes the attachment.
                attachmentPictureFile = cameraPictureFile;
                break;
            case GALLERY_PICTURE_REQUEST_CODE:
                Uri galleryPictureUri = data.getData();
                picturePath = getGalleryPictureFilePath(galleryPictureUri);
                if (picturePath == null) {
                    // The picked image has no file on the device, so nothing is attached.
                    return;
                }
                attachmentPictureFile = new File(picturePath);
                break;
            }
            attachmentPicturePresenceIndicator.setVisibility(View.VISIBLE);
        }
    }
    
    private String getGalleryPictureFilePath(Uri galleryPictureUri) {
        // Resolves the picked content URI to a file path by reading the DATA column of the first
        // row; the caller treats a null path as nothing to attach.
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor galleryCursor = managedQuery(galleryPictureUri, projection, null, null, null);
        galleryCursor.moveToFirst();
        int filePathColumnIndex = galleryCursor.getColumnIndexOrThrow("_data");
        String galleryPictureFilePath = galleryCursor.getString(filePathColumnIndex);
        return galleryPictureFilePath;
    }
    
    public String getUrl()
    {
        return url;
    }
    
    @Override
    protected void onDestroy()
    {
        // A rotation keeps the photo, as the new screen still attaches it.
        if (isFinishing()) {
            // File.delete returns false without throwing when no photo was ever taken.
            cameraPictureFile.delete();
        }
        super.onDestroy();
    }
}
