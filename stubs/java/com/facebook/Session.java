// Stand-in for the Facebook Android SDK 3.x Session (sign-in service, not rebuilt): opens at once as the local account of the stubs.accounts settings file.
package com.facebook;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback callback;
		private final List<String> permissions = new ArrayList<String>();

		public OpenRequest(Fragment fragment) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions.addAll(permissions);
			return this;
		}

		public OpenRequest setPermissions(String... permissions) {
			return setPermissions(Arrays.asList(permissions));
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Fragment fragment, List<String> permissions) {
			this.permissions = permissions;
		}

		public NewPermissionsRequest(Fragment fragment, String... permissions) {
			this(fragment, Arrays.asList(permissions));
		}
	}

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private final List<String> permissions = new ArrayList<String>();
	private StatusCallback callback;

	/**
	 * The context is ignored here. The SDK's Session uses it to find the application id.
	 */
	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public List<String> getPermissions() {
		return Collections.unmodifiableList(permissions);
	}

	public boolean isPermissionGranted(String permission) {
		return permissions.contains(permission);
	}

	// The local account grants what is asked; the callback follows on the main thread.
	public void openForPublish(OpenRequest request) {
		callback = request.callback;
		permissions.addAll(request.permissions);
		state = SessionState.OPENING;
		changeLater(SessionState.OPENED);
	}

	/**
	 * The permissions are granted at once and OPENED_TOKEN_UPDATED is posted. The SDK instead
	 * shows the user a permission screen.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		permissions.addAll(request.permissions);
		changeLater(SessionState.OPENED_TOKEN_UPDATED);
	}

	// No login activity is ever started, so no result is ours.
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void changeLater(final SessionState newState) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				state = newState;
				if (callback != null) {
					callback.call(Session.this, newState, null);
				}
			}
		});
	}

	// A value of the local accounts file named by the system property stubs.accounts.
	static String account(String key) {
		Properties accounts = new Properties();
		try {
			InputStream in = new FileInputStream(System.getProperty("stubs.accounts"));
			try {
				accounts.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read stubs.accounts", e);
		}
		return accounts.getProperty(key, "");
	}
}
