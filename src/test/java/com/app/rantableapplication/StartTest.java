/*
 * Robolectric tests of start-up. One seeds a saved Rantable sign-in, runs the splash and expects
 * it to copy that user into AppConstants and open HomeActivity. Opening home is then expected to
 * print the app signature's key hash to standard error and show a HomeFragment whose list has
 * rants. The other backs out of the splash before its delay ends and expects no activity to be
 * started.
 */
package com.app.rantableapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;

import com.app.rantableapplication.util.AppConstants;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTestBase {

	@Test
	public void splashRestoresTheUserThenHomeShowsTheLatestRants() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The preferences are written, with a synchronous commit, before the splash is built, so
		// the id and name asserted below are the ones it finds.
		app.getSharedPreferences("rantable", Context.MODE_PRIVATE).edit().putString("userloggedinvia", "loggedinviarantable")
				.putString("rtuserId", "2").putString("rtusername", "bob").putString("rtprofilepic", "").commit();

		Robolectric.buildActivity(SplashScreen.class).setup();
		// Advances the main looper's clock by the splash delay, so work posted for that long runs
		// at once instead of the test sleeping.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreen.SPLASHTIME));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", AppConstants.LOGGED_IN_USERID);
		assertEquals("bob", AppConstants.LOGGED_IN_USERNAME);

		// Home prints the key hash of the app's signature.
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		// Standard error is redirected with autoflush on, and restored in finally, so a failing
		// openHome cannot leave it captured for later tests.
		System.setErr(new PrintStream(err, true));
		try {
			openHome();
		} finally {
			System.setErr(stderr);
		}
		// Builds the expected text the same way home does: a SHA digest of the signature bytes,
		// Base64-encoded with DEFAULT flags.
		byte[] sha = MessageDigest.getInstance("SHA").digest(new Signature("0123456789abcdef").toByteArray());
		assertTrue(err.toString().contains("Key Hash :  " + Base64.encodeToString(sha, Base64.DEFAULT)));
		assertTrue(shown() instanceof HomeFragment);
		assertTrue(list().getAdapter().getCount() > 0);
	}

	@Test
	public void leavingTheSplashStartsNothing() throws Exception {
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		// Backs out and destroys the splash before its delay has passed, so the idle below shows
		// that a gone splash starts nothing.
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreen.SPLASHTIME));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
