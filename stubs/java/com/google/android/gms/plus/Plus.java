// Stand-in for Google Play services' Plus entry point (Google+ sign-in service, not rebuilt): a connected client's person is the local account of the stubs.accounts settings file.
package com.google.android.gms.plus;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

	public static final Api API = new Api();
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
	public static final People PeopleApi = new People();

	public static final class People {

		// The local account (google.* keys), or null when the client is not connected.
		public Person getCurrentPerson(GoogleApiClient client) {
			if (!client.isConnected()) {
				return null;
			}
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
			return new Person(accounts.getProperty("google.id", ""), accounts.getProperty("google.name", ""),
					accounts.getProperty("google.image", ""));
		}
	}
}
