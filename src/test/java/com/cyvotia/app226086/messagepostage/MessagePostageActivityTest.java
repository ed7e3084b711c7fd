/*
 * Drives MessagePostageActivity under Robolectric through its attachment dialog and submit button,
 * and checks the multipart messages the stub server records. attach taps the attachment button and
 * a dialog item (0 picks from the gallery, 1 starts the camera) and returns the intent the form
 * started. The test then plays the other app's part by writing a file or sending back a result.
 * Gallery is registered as the media provider and answers whatever path its static field holds.
 * send, with the outcome helper shared from LoginActivityTest, reports the dialog text, and
 * lastMessage reads back what the server received.
 */
package com.cyvotia.app226086.messagepostage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvotia.app226086.R;
import com.cyvotia.app226086.TestSupport;
import com.cyvotia.app226086.UiExtra;
import com.cyvotia.app226086.activity.MainActivity;
import com.cyvotia.app226086.config.Section;
import com.cyvotia.app226086.login.LoginActivityTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import stubserver.StubServer;

/** The message form against the stub server's multipart POST /message. */
@RunWith(RobolectricTestRunner.class)
public class MessagePostageActivityTest {
	/**
	 * The path is relative, so the tests must run with the project folder as working directory.
	 */
	private static final File IMAGE = new File("stubs/data/images/3.png");

	/** The device's gallery: answers the picked image's file path. */
	public static class Gallery extends ContentProvider {
		/**
		 * The field is static because Robolectric creates the provider itself. The test sets it
		 * before the form queries the provider, and null yields a row with no path.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores the URI and the query arguments: every query gets one row holding the DATA
			// column, which the form reads for a file path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public boolean onCreate() { return true; }
		@Override
		public String getType(Uri uri) { return null; }
		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static MessagePostageActivity start(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessagePostageActivity.class).putExtra(UiExtra.URL, url);
		return Robolectric.buildActivity(MessagePostageActivity.class, intent).setup().get();
	}

	/** Taps the attachment button and the dialog's item; returns the intent started for the picture. */
	private static IntentForResult attach(MessagePostageActivity form, int item) {
		form.findViewById(R.id.message_postage_activity_attachment_button).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		// Null if the tapped item started no activity.
		return shadowOf(form).getNextStartedActivityForResult();
	}

	private static String send(MessagePostageActivity form, String text) {
		((EditText) form.findViewById(R.id.message_postage_activity_text_editor)).setText(text);
		form.findViewById(R.id.message_postage_activity_submission_button).performClick();
		return LoginActivityTest.outcome(form);
	}

	private static StubServer.Message lastMessage() throws Exception {
		List<StubServer.Message> messages = TestSupport.server().getMessages();
		// Throws IndexOutOfBoundsException when the server has no messages yet.
		return messages.get(messages.size() - 1);
	}

	@Test
	public void contactSectionPostsTextAndCameraPhoto() throws Exception {
		TestSupport.server();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ListView sections = (ListView) main.findViewById(R.id.section_list);
		// Finds Contact by name, not by position.
		for (int i = 0; i < sections.getCount(); i++) {
			if (((Section) sections.getItemAtPosition(i)).getSectionName().equals("Contact")) {
				sections.performItemClick(null, i, i);
			}
		}
		// Contact opens the message form as a separate activity.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(MessagePostageActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<MessagePostageActivity> turning = Robolectric.buildActivity(MessagePostageActivity.class, started).setup();
		MessagePostageActivity form = turning.get();
		View submit = form.findViewById(R.id.message_postage_activity_submission_button);
		View indicator = form.findViewById(R.id.message_postage_activity_attachment_indicator);
		EditText text = (EditText) form.findViewById(R.id.message_postage_activity_text_editor);
		// Text made only of spaces and newlines counts as empty.
		text.setText(" \n ");
		assertFalse(submit.isEnabled());

		IntentForResult camera = attach(form, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera writes its photo to the file the form named in EXTRA_OUTPUT. The test writes
		// IMAGE there itself, first making the folder, which may not exist yet.
		File picture = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		picture.getParentFile().mkdirs();
		Files.copy(IMAGE.toPath(), picture.toPath());
		// The result carries null data, so the form must take the photo from its own file path.
		shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, indicator.getVisibility());

		// The screen turns before the send and again while it runs: the photo is kept, and the new
		// screen tells the outcome and clears its form.
		form = turning.recreate().get();
		// The attachment survives recreate, so the form keeps its photo path across the change.
		assertEquals(View.VISIBLE, form.findViewById(R.id.message_postage_activity_attachment_indicator).getVisibility());
		((EditText) form.findViewById(R.id.message_postage_activity_text_editor)).setText("Zoë from the café: the river path is flooded, 3 € to cross");
		form.findViewById(R.id.message_postage_activity_submission_button).performClick();
		form = turning.recreate().get();
		// The second recreate happens while the send runs; the new instance shows the success
		// dialog.
		assertEquals(form.getString(R.string.message_postage_activity_success_notification), LoginActivityTest.outcome(form));
		assertEquals("", ((EditText) form.findViewById(R.id.message_postage_activity_text_editor)).getText().toString());
		assertEquals(View.GONE, form.findViewById(R.id.message_postage_activity_attachment_indicator).getVisibility());
		StubServer.Message message = lastMessage();
		assertEquals("Zoë from the café: the river path is flooded, 3 € to cross", message.fields().get("message"));
		// The test never typed device_id or the application fields, so the form adds them itself.
		assertEquals("sample-device", message.fields().get("device_id"));
		assertEquals("226086", message.fields().get("application_id"));
		assertEquals("CyvoTia News", message.fields().get("application_name"));
		assertArrayEquals(Files.readAllBytes(IMAGE.toPath()), message.files().get("photo"));
		controller.pause().stop().destroy();
	}

	@Test
	public void galleryPhotoIsSentFromThePickedImagesFile() throws Exception {
		TestSupport.server();
		// A temp copy gives the gallery a file outside the project folder; deleteOnExit removes it
		// when the JVM ends.
		File picked = File.createTempFile("picked", ".png");
		picked.deleteOnExit();
		Files.copy(IMAGE.toPath(), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Gallery.path = picked.getPath();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		MessagePostageActivity form = start("http://127.0.0.1:8088/message");

		IntentForResult gallery = attach(form, 0);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// The number at the end of the URI makes no difference to Gallery, which answers the same
		// path for any URI.
		shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/3")));
		assertEquals(form.getString(R.string.message_postage_activity_success_notification), send(form, "A photo of the market"));
		assertArrayEquals(Files.readAllBytes(IMAGE.toPath()), lastMessage().files().get("photo"));

		// An image with no file on the device attaches nothing.
		Gallery.path = null;
		shadowOf(form).receiveResult(attach(form, 0).intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/4")));
		assertEquals(View.GONE, form.findViewById(R.id.message_postage_activity_attachment_indicator).getVisibility());
	}

	@Test
	public void failuresShowTheirOwnErrors() throws Exception {
		TestSupport.server();
		HttpServer relay = LoginActivityTest.relay(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0),
				"http://127.0.0.1:8088/message");
		MessagePostageActivity form = start("http://127.0.0.1:" + relay.getAddress().getPort() + "/message");
		// The camera answered but wrote no picture.
		shadowOf(form).receiveResult(attach(form, 1).intent, Activity.RESULT_OK, null);
		// The missing file shows up only at send, as the absence error in place of a post.
		assertEquals(form.getString(R.string.message_postage_activity_attachment_picture_absense_error_notification),
				send(form, "Where is my photo?"));
		relay.stop(0);
		// Stopping the relay leaves the form posting to a closed port.
		assertEquals(form.getString(R.string.message_postage_activity_network_error_notification), send(form, "Anyone there?"));

		// The stub server serves feeds by GET only and refuses a POST with an error status.
		form = start("http://127.0.0.1:8088/feeds/home.xml");
		assertEquals(form.getString(R.string.message_postage_activity_server_error_notification), send(form, "Hello"));
	}
}
