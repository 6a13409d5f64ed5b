/*
 * Robolectric tests of the screens reached from home's settings button: anonymous voting, the
 * contact mail, the terms, sign-in through Facebook and Google+, and creating, logging into and
 * editing a Rantable account. Each test walks the UI through click and type, which wait on the
 * main looper, then checks toasts, dialogs, the fragment shown, the "rantable" preferences and the
 * static AppConstants fields. Outcomes of server calls arrive later, so they are polled with
 * await; serversFail and serversBack bracket a tap to drive its "Some error occurred" path. login,
 * newAccount and backendId call the backend directly to check what the app stored.
 */
package com.app.rantablesettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.rantableapplication.AppTestBase;
import com.app.rantableapplication.R;
import com.app.rantableapplication.util.AppConstants;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsAccountsTest extends AppTestBase {

	@Test
	public void anonymousVotingNeedsSignInThenToggles() throws Exception {
		settings();
		ImageView vote = view(R.id.btnVote_anonomous);
		// The first tap comes before any user id is set here, so it is refused with a dialog, the
		// stored flag stays false and the icon stays on the no drawable.
		click(R.id.btnVote_anonomous);
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You must sign-in with your Ranable account!", shadowOf(refused).getMessage());
		assertFalse(anonymous());
		assertEquals(R.drawable.no, shadowOf(vote.getDrawable()).getCreatedFromResId());
		refused.dismiss();

		// Setting the static id directly is enough for this screen to count as signed in. Each tap
		// then flips the stored flag and swaps the icon: false to true, then back to false.
		AppConstants.LOGGED_IN_USERID = "2";
		click(R.id.btnVote_anonomous);
		assertTrue(anonymous());
		assertEquals(R.drawable.yes, shadowOf(vote.getDrawable()).getCreatedFromResId());
		click(R.id.btnVote_anonomous);
		assertFalse(anonymous());
		assertEquals(R.drawable.no, shadowOf(vote.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void contactUsRefusesEmptyFieldsThenSendsMail() throws Exception {
		settings();
		// The checks run in field order. An empty subject is refused first, then an empty message,
		// and only a complete form starts an activity.
		click(R.id.btnContactUs);
		assertTrue(shown() instanceof ContactusFragment);
		click(R.id.send_message);
		assertEquals("Subject should not be empty", ShadowToast.getTextOfLatestToast());
		type(R.id.contact_subject, "Hello");
		click(R.id.send_message);
		assertEquals("Message should not be empty", ShadowToast.getTextOfLatestToast());
		type(R.id.contact_message, "Nice app");
		click(R.id.send_message);

		// The mail is wrapped in a chooser, so the SEND intent and its recipient, subject and text
		// are read from the chooser's EXTRA_INTENT.
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("contact@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Nice app", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void termsShowAndClose() throws Exception {
		settings();
		click(R.id.btnTerms);
		assertTrue(shown() instanceof TermsAndServiceFragment);
		String terms = ((TextView) view(R.id.term_body)).getText().toString();
		assertTrue(terms.startsWith("Rantable instantly connects people everywhere"));
		click(R.id.term_close_btn);
		assertTrue(shown() instanceof SettingsFragment);
	}

	@Test
	public void signInWithFacebookThenGooglePlusThenSignOut() throws Exception {
		signInScreen();
		// The first Facebook tap is made while the servers fail, to get the error toast. The retry
		// taps the box rather than the add/remove button, and it signs in the same way.
		serversFail();
		click(R.id.add_remove_facebook);
		awaitToast("Some error occurred");
		serversBack();
		click(R.id.box_facebook);
		awaitVisible(R.id.facebook_right_sign);
		// The expected id is fetched from the backend for the same account the Facebook Session
		// stub answers, so the app must have stored the backend's id, not the network's.
		assertEquals(backendId("facebook"), AppConstants.LOGGED_IN_USERID);
		assertEquals("loggedinviafacebook", prefs().getString("userloggedinvia", ""));

		// A Google+ sign-in replaces the Facebook one: its check mark shows, Facebook's is hidden,
		// and the picture, id and stored method switch to the Google account.
		click(R.id.add_remove_google_plus);
		awaitVisible(R.id.google_plus_right_sign);
		assertEquals(View.GONE, view(R.id.facebook_right_sign).getVisibility());
		assertEquals(account("google.image"), AppConstants.LOGGED_IN_USER_PIC);
		assertEquals(backendId("google"), AppConstants.LOGGED_IN_USERID);
		assertEquals("loggedinviagoogleplus", prefs().getString("userloggedinvia", ""));

		// A second tap on the signed-in network signs out. The test waits for the static id to
		// become empty, then expects the name, the check mark and the stored method to be cleared
		// as well.
		click(R.id.add_remove_google_plus);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return AppConstants.LOGGED_IN_USERID.equals("");
			}
		});
		assertEquals("", AppConstants.LOGGED_IN_USERNAME);
		assertEquals(View.GONE, view(R.id.google_plus_right_sign).getVisibility());
		assertEquals("", prefs().getString("userloggedinvia", ""));
	}

	@Test
	public void createAccountValidatesThenRegisters() throws Exception {
		createProfileScreen();
		// register returns the toast shown right after the tap, so these lines pin the order of
		// checks: blank name, blank email, malformed email, then blank password. Each call sets
		// all three fields again.
		assertEquals("User name cann't be blank", register("", "", ""));
		assertEquals("Email address cann't be blank", register("ann", "", ""));
		assertEquals("Please enter valid email address", register("ann", "ann@", ""));
		assertEquals("Password cann't be blank", register("ann", "ann@mail.example", ""));
		serversFail();
		register("ann", "ann@mail.example", "pw");
		awaitToast("Some error occurred");
		serversBack();
		// Expects an account named bob to be registered on the backend already.
		register("bob", "bob@mail.example", "pw");
		awaitToast("User already registered");

		// nanoTime modulo 100000 gives a suffix from 0 to 99999, so a nanoTime ending in 12345
		// yields "ann12345", which makes a clash with earlier runs on the same backend unlikely.
		// The password holds + and &, so the app must encode it for the login below to match.
		String name = "ann" + System.nanoTime() % 100000;
		register(name, "ann@mail.example", "pw+1&x");
		awaitToast("Your profile created.");
		assertEquals(name, prefs().getString("rtusername", ""));
		assertEquals("ann@mail.example", prefs().getString("rtemail", ""));
		assertEquals("loggedinviarantable", prefs().getString("userloggedinvia", ""));
		// Logging in directly proves the account exists with that password, and that the id the
		// app saved in preferences and in AppConstants is the backend's.
		JSONObject user = login(name, "pw+1&x").getJSONObject("user");
		assertEquals(prefs().getString("rtuserId", ""), user.getString("user_id"));
		assertEquals(user.getString("user_id"), AppConstants.LOGGED_IN_USERID);
		assertEquals(name, AppConstants.LOGGED_IN_USERNAME);
	}

	@Test
	public void cameraPhotoIsShownOnCreateAccount() throws Exception {
		createProfileScreen();
		// Writes a 40 by 30 JPEG under the name the camera result is read from, before the result
		// is delivered.
		File photo = new File(Environment.getExternalStorageDirectory(), "rantable.jpeg");
		photo.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpeg", photo);
		ImageView picture = view(R.id.create_profile_image);
		Drawable placeholder = picture.getDrawable();

		// Request code 101 is the camera result. The test passes no intent, so the picture can
		// come only from the file written above, and the placeholder must be replaced by a bitmap.
		shown().onActivityResult(101, Activity.RESULT_OK, null);
		assertNotSame(placeholder, picture.getDrawable());
		assertTrue(picture.getDrawable() instanceof BitmapDrawable);
		// A gallery whose provider gives no file path leaves the screen up.
		shown().onActivityResult(102, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertTrue(shown() instanceof CreateProfileFragment);
	}

	@Test
	public void takenNameOffersLoginThenLogsIn() throws Exception {
		String taken = "tia" + System.nanoTime() % 100000;
		// The account is created on the backend beforehand, so the name is already taken when it
		// is typed into the form.
		String id = newAccount(taken, "tia@mail.example", "ti+a&1").getString("user_id");
		createProfileScreen();
		EditText name = view(R.id.create_profile_username);
		name.requestFocus();
		name.setText(taken);
		// Moving focus off the name field starts the name check. Its dialog arrives later, so it
		// is polled for by its message.
		view(R.id.create_profile_email).requestFocus();
		await(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && "User name already exist. Do you want to login?".equals(shadowOf(d).getMessage());
			}
		});
		// Accepting the dialog opens the login screen with the taken name already filled in.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(shown() instanceof LoginViaRantable);
		assertEquals(taken, ((EditText) view(R.id.login_user_name)).getText().toString());

		click(R.id.login_button);
		// With no password the login is refused at once, before any request, so the toast is read
		// without waiting.
		assertEquals("Please Enter User Name/Password", ShadowToast.getTextOfLatestToast());
		type(R.id.login_password, "ti+a&1");
		serversFail();
		click(R.id.login_button);
		awaitToast("Some error occurred");
		serversBack();
		// Each expected toast differs from the one before it ("Some error occurred", then the
		// invalid-credentials toast, then the success toast), which awaitToast needs in order to
		// tell that a new toast has appeared.
		type(R.id.login_password, "wrong");
		click(R.id.login_button);
		awaitToast("Invalid user crendentials.");
		type(R.id.login_password, "ti+a&1");
		click(R.id.login_button);
		awaitToast("Login Successfull!");
		assertEquals(id, AppConstants.LOGGED_IN_USERID);
		assertEquals("loggedinviarantable", prefs().getString("userloggedinvia", ""));
		assertTrue(shown() instanceof SignInOutFragment);
	}

	@Test
	public void editProfileThenSendNewPassword() throws Exception {
		String name = "eve" + System.nanoTime() % 100000;
		JSONObject user = newAccount(name, "eve@mail.example", "pw1");
		// The preferences are seeded as a Rantable sign-in of the new account, so that the sign-in
		// screen offers editing of that account.
		prefs().edit().putString("rtuserId", user.getString("user_id")).putString("rtusername", name)
				.putString("rtprofilepic", "").putString("rtemail", "eve@mail.example")
				.putString("userloggedinvia", "loggedinviarantable").commit();
		signInScreen();
		click(R.id.edit_rantable);
		assertTrue(shown() instanceof EditProfileFragment);

		type(R.id.edit_profile_email, "eve@");
		click(R.id.edit_profile_update_button);
		// A malformed email is refused at once with a toast, before any request is sent.
		assertEquals("Please enter valid email address", ShadowToast.getTextOfLatestToast());
		type(R.id.edit_profile_email, "eve+2@mail.example");
		serversFail();
		click(R.id.edit_profile_update_button);
		awaitToast("Some error occurred");
		serversBack();
		click(R.id.edit_profile_update_button);
		awaitToast("Your profile updated.");
		assertEquals("eve+2@mail.example", prefs().getString("rtemail", ""));
		// The new email is checked both in preferences and through a direct login, so it must have
		// reached the backend.
		assertEquals("eve+2@mail.example", login(name, "pw1").getJSONObject("user").getString("user_email"));

		assertTrue(shown() instanceof SignInOutFragment);
		click(R.id.edit_rantable);
		serversFail();
		click(R.id.send_me_new_pwd);
		awaitToast("Some error occurred");
		serversBack();
		click(R.id.send_me_new_pwd);
		awaitToast("A new password has been sent to your e-mail");
		// After the reset, the login reply for the old password is expected to carry no info
		// field.
		assertFalse(login(name, "pw1").has("info"));

		// A camera shot with no storage, or a gallery pick with no file path, leaves the screen up.
		assertTrue(Environment.getExternalStorageDirectory().delete());
		shown().onActivityResult(101, Activity.RESULT_OK, null);
		shown().onActivityResult(102, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertTrue(shown() instanceof EditProfileFragment);
	}

	private void settings() throws Exception {
		openHome();
		click(R.id.btnSettings);
		assertTrue(shown() instanceof SettingsFragment);
	}

	private void signInScreen() throws Exception {
		settings();
		click(R.id.btnSignin);
		assertTrue(shown() instanceof SignInOutFragment);
	}

	private void createProfileScreen() throws Exception {
		signInScreen();
		click(R.id.add_remove_rantable);
		assertTrue(shown() instanceof CreateProfileFragment);
	}

	private void click(int id) throws Exception {
		view(id).performClick();
		// Waiting on the looper after each tap lets posted UI work, toasts and dialogs show before
		// the next check.
		idle();
	}

	private void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	/** Fills the create-account form, taps Register and returns the toast shown at once. */
	private String register(String name, String email, String password) throws Exception {
		type(R.id.create_profile_username, name);
		type(R.id.create_profile_email, email);
		type(R.id.create_profile_password, password);
		click(R.id.create_profile_register_button);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the app's task to show the toast (callers make sure the toast before it differs). */
	private void awaitToast(final String text) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Compares only the latest toast, so a wait whose text matches the previous toast
				// would pass at once.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private void awaitVisible(final int id) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// view is looked up again on each poll, so the check follows the fragment shown at
				// that moment.
				return view(id).getVisibility() == View.VISIBLE;
			}
		});
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("rantable", Context.MODE_PRIVATE);
	}

	/** The flag HomeFragment's vote reads. */
	private boolean anonymous() {
		// This flag lives in the package-named preferences file, not in the "rantable" file used
		// for the sign-in fields.
		return home.getSharedPreferences("com.app.rantableapplication", Context.MODE_PRIVATE).getBoolean("voteanonomous", false);
	}

	private static JSONObject login(String name, String password) throws Exception {
		// Only the password is URL-encoded, so the name must be one that needs no encoding; the
		// names built in these tests are letters and digits.
		return new JSONObject(AppConstants.sendRequestViaPost("https://app-backend.example/index-new.php?_url=userLoginWebsite",
				"user_id=" + name + "&user_pass=" + URLEncoder.encode(password, "UTF-8")));
	}

	/** Registers the account on the backend and returns its user. */
	private static JSONObject newAccount(String name, String email, String password) throws Exception {
		return new JSONObject(AppConstants.sendRequestViaPost("https://api.example/index-new.php?_url=userRegisterWebsite", "user_id="
				+ name + "&email_id=" + URLEncoder.encode(email, "UTF-8") + "&user_pass=" + URLEncoder.encode(password, "UTF-8"))).getJSONObject("user");
	}

	/** The backend's user id for the network's local account (a later social sign-in returns the same user). */
	private static String backendId(String network) throws Exception {
		// Posts the network account's id and name without encoding, with terms set to 1, and reads
		// user.user_id from the JSON reply.
		String reply = AppConstants.sendRequestViaPost("http://backend.example/user", "user_id=" + account(network + ".id")
				+ "&handle=" + account(network + ".name") + "&profile_image_url=&terms=1");
		return new JSONObject(reply).getJSONObject("user").getString("user_id");
	}

	/** A value of the local accounts the sign-in stand-ins sign in as. */
	private static String account(String key) throws Exception {
		Properties accounts = new Properties();
		// The path comes from the stubs.accounts system property, the same file Session.account
		// reads. A missing key gives null here, whereas the stub gives an empty string.
		FileInputStream in = new FileInputStream(System.getProperty("stubs.accounts"));
		accounts.load(in);
		in.close();
		return accounts.getProperty(key);
	}
}
