package com.app.rantableapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.app.rantableapplication.util.AppConstants;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

	@Test
	public void splashRestoresTheUserThenHomeShowsTheLatestRants() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("rantable", Context.MODE_PRIVATE).edit().putString("userloggedinvia", "loggedinviarantable")
				.putString("rtuserId", "2").putString("rtusername", "bob").putString("rtprofilepic", "").commit();

		Robolectric.buildActivity(SplashScreen.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreen.SPLASHTIME));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", AppConstants.LOGGED_IN_USERID);
		assertEquals("bob", AppConstants.LOGGED_IN_USERNAME);

		openHome();
		assertTrue(shown() instanceof HomeFragment);
		assertTrue(list().getAdapter().getCount() > 0);
	}
}
