package com.app.rantableapplication;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.app.rantableapplication.util.AppConstants;
import com.facebook.Session;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServers;

/** Starts the stand-ins and the app's home screen the way the launcher does, and waits on the app's tasks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected HomeActivity home;
	private static HttpServer failingProxy;

	@Before
	public void startApp() throws Exception {
		StubServers.start();
		// The app's static state outlives one test in the same sandbox: start each signed out.
		AppConstants.LOGGED_IN_USERID = "";
		AppConstants.LOGGED_IN_USERNAME = "";
		AppConstants.LOGGED_IN_USER_PIC = "";
		AppConstants.mStack.clear();
		Session.setActiveSession(null);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0123456789abcdef") };
	}

	/** Puts a proxy between the app and its servers that answers every request with an error page. */
	protected static void serversFail() throws IOException {
		failingProxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failingProxy.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] page = "<html>502 Bad Gateway</html>".getBytes("UTF-8");
				ex.sendResponseHeaders(502, page.length);
				ex.getResponseBody().write(page);
				ex.close();
			}
		});
		failingProxy.start();
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(failingProxy.getAddress().getPort()));
		}
	}

	@After
	public void serversBack() {
		for (String scheme : new String[] { "http", "https" }) {
			System.clearProperty(scheme + ".proxyHost");
			System.clearProperty(scheme + ".proxyPort");
		}
		if (failingProxy != null) {
			failingProxy.stop(0);
			failingProxy = null;
		}
	}

	/** Opens the home screen and waits for its first list. */
	protected HomeActivity openHome() throws Exception {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list().getAdapter().getCount() > 0;
			}
		});
		return home;
	}

	protected android.widget.ListView list() {
		return (android.widget.ListView) ((android.view.ViewGroup) home.findViewById(R.id.listRants)).getChildAt(0);
	}

	/** Runs the main looper until the condition holds, letting background tasks finish. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			// The home list's loads refill its adapter's list off the main thread: no layout meanwhile.
			FutureTask<Object> tasksDone = new FutureTask<Object>(new Runnable() {
				public void run() {
				}
			}, null);
			AsyncTask.SERIAL_EXECUTOR.execute(tasksDone);
			tasksDone.get(20, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Lets the app's background tasks finish, then runs the main looper. */
	protected static void idle() throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
	}

	/** The fragment now shown in mainContainer. */
	protected Fragment shown() throws Exception {
		idle();
		return home.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		return (T) home.findViewById(id);
	}
}
