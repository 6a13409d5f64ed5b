// Stand-in for Google Play services' GoogleAuthUtil (OAuth token service, not rebuilt): no tokens are issued here.
package com.google.android.gms.auth;

import java.io.IOException;

import android.content.Context;

public class GoogleAuthUtil {

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		throw new GoogleAuthException("Google OAuth tokens are not available here");
	}
}
