// Stand-in for Google Play services' UserRecoverableAuthException (OAuth token service, not rebuilt).
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {

	public UserRecoverableAuthException(String message) {
		super(message);
	}
}
