/*
 * Tests of sharing a rant on Twitter, Facebook and Google+, and of the profile photo upload, drive
 * Home, the More options sheet and the sign-in screens. The outside services write their results
 * under the directory named by the stubs.out property: tweets.log, posts.log and numbered
 * photo-N.png files. Tests read these back and compare the newest entry against counts taken
 * before the action. Twitter sign-in is played out by following the approval redirect into the
 * app's WebViewClient. Camera photos are written where the app's camera intent expects them,
 * before the result is handed back.
 */
package com.app.rantableapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.rantableapplication.util.AppConstants;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing a rant on Twitter, Facebook and Google+, the Twitter account, and profile photos. */
public class SharingTest extends AppTestBase {

	/**
	 * Root directory of tweets.log and of the facebook folder, read from the stubs.out system
	 * property.
	 */
	private static final File OUT = new File(System.getProperty("stubs.out"));
	/**
	 * A six-digit suffix, computed per test instance, for handles and hashtags, so that rows and
	 * log lines from earlier runs do not match.
	 */
	private final String unique = String.valueOf(System.nanoTime() % 1000000);

	@Test
	public void moreOptionsTweetsTheRantSnapshot() throws Exception {
		openHome();
		String tag = hashtagOf(1);
		// Row 1 is shared; its hashtag was read first so the tweet text can be checked against it.
		moreOption(1, R.id.share_on_twitter);
		approveTwitterSignIn();
		awaitToast("Tweet posted");
		String[] tweet = lastTweet();
		// The snapshot saved with the tweet is named after the tweet's number, the first field of
		// the log line.
		assertTrue(tweet[1], tweet[1].startsWith("Check out this rant! " + tag + " #rantable @tess_local"));
		assertPng(new File(OUT, "twitter/media-" + tweet[0] + ".png"));
	}

	@Test
	public void moreOptionsPostsTheSnapshotToFacebook() throws Exception {
		newRant(newUser("fay" + unique), "top" + unique);
		openHome();
		String tag = hashtagOf(1);
		// The photo count is taken before sharing. The new picture is then named photo-(before +
		// 1).png.
		int before = facebookPhotos();
		moreOption(1, R.id.share_on_facebook);
		awaitToast("Image posted");
		assertEquals(before + 1, facebookPhotos());
		assertPng(new File(OUT, "facebook/photo-" + (before + 1) + ".png"));
		List<String> posts = Files.readAllLines(new File(OUT, "facebook/posts.log").toPath());
		// The log line is split at its first tab: the message comes after it and may itself
		// contain tabs.
		String message = posts.get(posts.size() - 1).split("\t", 2)[1];
		assertTrue(message, message.startsWith("Check out this rant! " + tag + " #rantable"));
	}

	// Row 1 is shared while selectedRantPosition is still 0 (a new rant of its own hashtag): the
	// text must name row 1's hashtag.
	@Test
	public void moreOptionsSharesTheChosenRantOnGooglePlus() throws Exception {
		newRant(newUser("gus" + unique), "top" + unique);
		openHome();
		String tag = hashtagOf(1);
		assertEquals("#top" + unique, hashtagOf(0));
		moreOption(1, R.id.share_on_google);
		Intent share = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/*", share.getType());
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("Check out this rant! " + tag + " #rantable"));
		assertPng(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
	}

	@Test
	public void afterAVoteTheTwitterUserTweetsIt() throws Exception {
		String tag = "tw" + unique;
		newRant(newUser("owner" + unique), tag);
		signIn("loggedinviatwitter", "voter" + unique);
		openHome();
		assertEquals("#" + tag, hashtagOf(0));
		RatingBar bar = (RatingBar) row(0).findViewById(R.id.rate_rant);
		// Calling the listener with fromUser true acts as the user's 4-star tap. Signed in via
		// Twitter, the app then offers to tweet the vote.
		bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4f, true);
		acceptOffer("Your vote has been posted. Do you want Tweet to your followers?");
		approveTwitterSignIn();
		awaitToast("Tweet posted");
		// The tweet names the rated rant's hashtag and the voter's handle.
		assertTrue(lastTweet()[1].startsWith("I just rated a Rant! #" + tag + " #rantable @voter" + unique));
	}

	@Test
	public void afterANewRantTheFacebookUserPostsItsPicture() throws Exception {
		final int before = facebookPhotos();
		postRant("loggedinviafacebook", "fb" + unique);
		acceptOffer("Your rant has been posted. Do you want to Share with your Facebook Friends?");
		// The upload runs after the offer is accepted, so the test waits for the photo count to
		// grow by one.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return facebookPhotos() == before + 1;
			}
		});
		assertPng(new File(OUT, "facebook/photo-" + (before + 1) + ".png"));
	}

	@Test
	public void afterANewRantTheGooglePlusUserSharesIt() throws Exception {
		postRant("loggedinviagoogleplus", "gp" + unique);
		acceptOffer("Your rant has been posted. Do you want to publish it on Google+?");
		Intent share = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out my rant! #gp" + unique + " #rantable @poster" + unique));
		assertPng(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
	}

	@Test
	public void withoutStorageTheGooglePlusUserIsToldAndNothingIsShared() throws Exception {
		postRant("loggedinviagoogleplus", "gs" + unique);
		// delete only succeeds on an empty directory. Without external storage, the snapshot
		// cannot be saved for sharing.
		assertTrue(Environment.getExternalStorageDirectory().delete());
		acceptOffer("Your rant has been posted. Do you want to publish it on Google+?");
		assertEquals("Some error occurred", ShadowToast.getTextOfLatestToast());
		// No share intent was started after the error toast.
		assertNull(shadowOf(home).getNextStartedActivityForResult());
	}

	@Test
	public void addingTwitterSignsInOnTheBackendAndRemovingSignsOut() throws Exception {
		openSignInOut();
		view(R.id.add_remove_twitter).performClick();
		approveTwitterSignIn();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return AppConstants.LOGGED_IN_USERID.length() > 0;
			}
		});
		JSONObject user = backend("http://api.service.example/user/" + AppConstants.LOGGED_IN_USERID, "").getJSONObject("user");
		assertEquals("tess_local", user.getString("handle"));
		// The app's user id must be the backend's id for the Twitter account, not that fixed
		// value.
		assertNotEquals("2000000001", AppConstants.LOGGED_IN_USERID);
		assertEquals(View.VISIBLE, view(R.id.twitter_right_sign).getVisibility());
		assertEquals("loggedinviatwitter", prefs().getString("userloggedinvia", ""));

		view(R.id.add_remove_twitter).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return AppConstants.LOGGED_IN_USERID.length() == 0;
			}
		});
		assertEquals(View.GONE, view(R.id.twitter_right_sign).getVisibility());
		// Removing Twitter signs out: the id is cleared and userloggedinvia is blanked.
		assertEquals("", prefs().getString("userloggedinvia", ""));
	}

	@Test
	public void createAccountUploadsTheCameraPhoto() throws Exception {
		openSignInOut();
		view(R.id.add_remove_rantable).performClick();
		shown();
		byte[] photo = takePhoto(R.id.create_profile_image, 0xff0000);
		((EditText) view(R.id.create_profile_username)).setText("pia" + unique);
		((EditText) view(R.id.create_profile_email)).setText("pia" + unique + "@mail.example");
		((EditText) view(R.id.create_profile_password)).setText("pia123");
		view(R.id.create_profile_register_button).performClick();
		awaitToast("Your profile created.");
		// The app's stored profile picture URL must serve exactly the bytes of the camera photo.
		assertServes(prefs().getString("rtprofilepic", ""), photo);
		JSONObject login = backend("https://app-backend.example/index-new.php?_url=userLoginWebsite",
				"user_id=pia" + unique + "&user_pass=pia123");
		assertEquals(prefs().getString("rtprofilepic", ""), login.getJSONObject("user").getString("profile_image_url"));
	}

	@Test
	public void editProfileUploadsTheNewPhoto() throws Exception {
		JSONObject user = backend("http://api.example/index-new.php?_url=userRegisterWebsite",
				"user_id=eve" + unique + "&email_id=eve@mail.example&user_pass=eve123").getJSONObject("user");
		// Seeding the preferences makes the app treat the new account as signed in, with no
		// picture yet.
		prefs().edit().putString("rtuserId", user.getString("user_id")).putString("rtusername", "eve" + unique)
				.putString("rtemail", "eve@mail.example").putString("rtprofilepic", "").commit();
		openSignInOut();
		view(R.id.edit_rantable).performClick();
		shown();
		byte[] photo = takePhoto(R.id.edit_profile_image, 0x00ff00);
		view(R.id.edit_profile_update_button).performClick();
		awaitToast("Your profile updated.");
		assertServes(prefs().getString("rtprofilepic", ""), photo);
	}

	/** Plays the user approving the app on Twitter's page shown in the app's WebView dialog. */
	private void approveTwitterSignIn() throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return twitterPage() != null;
			}
		});
		WebView web = twitterPage();
		// Redirects are not followed, so the 302 Location, the callback carrying the approval, can
		// be handed to the app.
		HttpURLConnection approve = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + "&approve=1").openConnection();
		approve.setInstanceFollowRedirects(false);
		assertEquals(302, approve.getResponseCode());
		// The Location is passed to the WebView's client as if the page had redirected, which
		// completes the app's Twitter sign-in.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, approve.getHeaderField("Location"));
	}

	private static WebView twitterPage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		// The dialog's content view must have a WebView as its first child. Any other dialog gives
		// null, so the wait goes on.
		View page = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		return page instanceof WebView ? (WebView) page : null;
	}

	/** Opens a row's More options sheet, taps the option there and hands its result back to Home. */
	private void moreOption(int position, int option) {
		row(position).findViewById(R.id.row_rant_more_option).performClick();
		Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
		Activity sheet = Robolectric.buildActivity(MoreOptionActivity.class, started).setup().get();
		// Unlike deliver in the rant tests, the sheet's result goes straight back to Home, without
		// waiting for the sheet to finish.
		sheet.findViewById(option).performClick();
		shadowOf(home).receiveResult(started, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
	}

	private View row(int position) {
		// Positions are turned into child indexes by subtracting the first visible position.
		return list().getChildAt(position - list().getFirstVisiblePosition());
	}

	private String hashtagOf(int position) {
		return ((TextView) row(position).findViewById(R.id.hash_tag_text)).getText().toString();
	}

	/** Signs in as a new backend user through the given network, as the splash screen restores it. */
	private void signIn(String via, String handle) throws Exception {
		// Only the statics and userloggedinvia are set, so the network chosen here is what the
		// app's share offers react to.
		AppConstants.LOGGED_IN_USERID = newUser(handle);
		AppConstants.LOGGED_IN_USERNAME = handle;
		prefs().edit().putString("userloggedinvia", via).commit();
	}

	private void postRant(String via, String tag) throws Exception {
		signIn(via, "poster" + unique);
		openHome();
		view(R.id.btnRantnow).performClick();
		shown();
		((EditText) view(R.id.text_hastag)).setText("#" + tag);
		((EditText) view(R.id.text_user_rant)).setText("Queues at " + tag);
		// Submitting posts the rant as the signed-in user. acceptOffer then waits for the
		// network-specific offer.
		view(R.id.submit_rant).performClick();
	}

	private void acceptOffer(final String message) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
				// The exact message must match, so an earlier alert still showing cannot be
				// accepted by mistake.
				return alert != null && alert.isShowing() && message.equals(shadowOf(alert).getMessage().toString());
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Writes a camera photo of one colour where the app's camera intent asked, and returns it. */
	private byte[] takePhoto(int imageView, int rgb) throws Exception {
		view(imageView).performClick();
		// Item 0 of the picture-source dialog starts the camera intent, which is captured next.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		File file = new File(Environment.getExternalStorageDirectory(), "rantable.jpeg");
		file.getParentFile().mkdirs();
		ImageIO.write(image, "jpeg", file);
		// The result data is null, so the app has to read the photo from the file it asked the
		// camera for.
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
		// The bytes are read back from the file after writing, so assertServes compares them
		// exactly with the upload.
		return Files.readAllBytes(file.toPath());
	}

	private void openSignInOut() throws Exception {
		openHome();
		view(R.id.btnSettings).performClick();
		shown();
		view(R.id.btnSignin).performClick();
		shown();
	}

	private static String newUser(String handle) throws Exception {
		// Registers through the network sign-up: user_id is "net" plus the handle, the picture is
		// empty, and terms=1 is sent.
		return backend("http://backend.example/user", "user_id=net" + handle + "&handle=" + handle
				+ "&profile_image_url=&terms=1").getJSONObject("user").getString("user_id");
	}

	private static void newRant(String userId, String tag) throws Exception {
		// The '#' is URL-encoded into the hashtag, and %20 spaces the rant text "Queues at <tag>".
		backend("http://api-host.example/rant", "user_id=" + userId + "&hashtag=" + URLEncoder.encode("#" + tag, "UTF-8")
				+ "&rant=Queues%20at%20" + tag);
	}

	private static JSONObject backend(String url, String body) throws Exception {
		return new JSONObject(AppConstants.sendRequestViaPost(url, body));
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("rantable", Context.MODE_PRIVATE);
	}

	private static void awaitToast(final String text) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The last line the Twitter stand-in logged: {number, text}. */
	private static String[] lastTweet() throws Exception {
		List<String> lines = Files.readAllLines(new File(OUT, "twitter/tweets.log").toPath());
		return lines.get(lines.size() - 1).split("\t", 2);
	}

	private static int facebookPhotos() {
		String[] names = new File(OUT, "facebook").list();
		int n = 0;
		// File.list returns null when the folder does not exist yet, and the loop then counts 0.
		for (int i = 0; names != null && i < names.length; i++) {
			n += names[i].startsWith("photo-") ? 1 : 0;
		}
		return n;
	}

	private static void assertPng(File file) throws Exception {
		BufferedImage image = ImageIO.read(file);
		// ImageIO.read returns null for bytes it cannot decode, so a missing or broken snapshot
		// fails here.
		assertTrue(file + " is no picture", image != null && image.getWidth() > 0);
	}

	private static void assertServes(String url, byte[] bytes) throws Exception {
		// The URL must point at the upload bucket before anything is downloaded from it.
		assertTrue(url, url.startsWith("https://rantable-uploads.s3.amazonaws.com/"));
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reading stops when read returns -1 at the end of the stream. A zero return would also
		// stop it, which a blocking stream does not give with a non-empty buffer.
		for (int n; (n = in.read(buffer)) > 0;) {
			got.write(buffer, 0, n);
		}
		in.close();
		assertArrayEquals(bytes, got.toByteArray());
	}
}
