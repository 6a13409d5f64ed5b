/*
 * Signs a user in to Twitter with OAuth and posts tweets through twitter4j. login reuses an access
 * token kept in the "twitter" preferences when there is one. Otherwise it fetches a request token
 * off the main thread, shows the sign-in page in a WebView dialog, catches the redirect to
 * CALLBACK_URL and trades its verifier for an access token, which it saves. Either way it ends by
 * asking Twitter for the signed-in user and passes the name, id and picture URL to the listener on
 * the main thread. Every network call runs in an AsyncTask whose result is either the wanted
 * object or the TwitterException.
 */
package com.app.rantableapplication.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter sign-in (OAuth in a WebView dialog) and tweeting a rant's picture, on twitter4j.
 * The access token is kept in the "twitter" preferences, so a later login doesn't ask again.
 */
public class TwitterAPI {

	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	private static final String CALLBACK_URL = "rantable://twitter-callback";
	private static final String PREF_TOKEN = "access_token";
	private static final String PREF_SECRET = "access_token_secret";

	/**
	 * Called on the main thread, and only after a successful sign-in; failures show a toast
	 * instead.
	 */
	public interface TwitterLoginCompleteListener {
		void twitterLoginDone(String userName, String userID, String profileImage);
	}

	/**
	 * activity hosts the sign-in dialog; context serves the preferences and the toasts.
	 */
	private Context context;
	private Activity activity;
	private Twitter twitter;

	private TwitterAPI(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
		ConfigurationBuilder conf = new ConfigurationBuilder();
		conf.setOAuthConsumerKey(CONSUMER_KEY);
		conf.setOAuthConsumerSecret(CONSUMER_SECRET);
		twitter = new TwitterFactory(conf.build()).getInstance();
		SharedPreferences sp = getPreferences();
		// A saved token is restored right away, so a tweet can be posted through this helper
		// without calling login first.
		if (sp.getString(PREF_TOKEN, "").length() > 0) {
			twitter.setOAuthAccessToken(new AccessToken(sp.getString(PREF_TOKEN, ""), sp.getString(PREF_SECRET, "")));
		}
	}

	// a new helper each time: the tokens live in the preferences
	public static TwitterAPI getInstance(Context context, Activity activity) {
		return new TwitterAPI(context, activity);
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences("twitter", Context.MODE_PRIVATE);
	}

	public void login(final TwitterLoginCompleteListener listener) {
		// With a saved token the browser step is skipped; verifyCredentials with no verifier only
		// checks that token.
		if (getPreferences().getString(PREF_TOKEN, "").length() > 0) {
			verifyCredentials(null, null, listener);
			return;
		}
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				try {
					return twitter.getOAuthRequestToken(CALLBACK_URL);
				} catch (TwitterException e) {
					e.printStackTrace();
					// The exception is returned rather than thrown, so onPostExecute, on the main
					// thread, can tell failure by the result's type.
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof RequestToken) {
					showAuthorization((RequestToken) result, listener);
				} else {
					AppConstants.displayToast(context, "Twitter login failed");
				}
			}
		}.execute();
	}

	// Twitter's sign-in page; its approval comes back to the callback URL with the verifier.
	private void showAuthorization(final RequestToken requestToken, final TwitterLoginCompleteListener listener) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(activity);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the callback redirect is handled here; returning false lets every other
				// page of the sign-in flow load inside the WebView.
				if (!url.startsWith(CALLBACK_URL)) {
					return false;
				}
				dialog.dismiss();
				String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				// No oauth_verifier on the callback means the user did not approve, so no access
				// token is requested.
				if (verifier == null) {
					AppConstants.displayToast(context, "Twitter login cancelled");
				} else {
					verifyCredentials(requestToken, verifier, listener);
				}
				return true;
			}
		});
		webView.loadUrl(requestToken.getAuthorizationURL());
		dialog.setContentView(webView);
		dialog.show();
	}

	// Gets and keeps the access token (when a verifier is given), then the signed-in user.
	private void verifyCredentials(final RequestToken requestToken, final String verifier, final TwitterLoginCompleteListener listener) {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				try {
					// The access token is saved before verifyCredentials, so it is kept even if
					// that later call fails for a reason other than a 401.
					if (verifier != null) {
						AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
						getPreferences().edit().putString(PREF_TOKEN, accessToken.getToken())
								.putString(PREF_SECRET, accessToken.getTokenSecret()).commit();
					}
					return twitter.verifyCredentials();
				} catch (TwitterException e) {
					e.printStackTrace();
					// clear() removes both the token and its secret, the only keys this class
					// writes to the "twitter" preferences.
					if (e.getStatusCode() == 401) {
						// the kept token was revoked: ask again next time
						getPreferences().edit().clear().commit();
					}
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof User) {
					User user = (User) result;
					listener.twitterLoginDone(user.getScreenName(), String.valueOf(user.getId()), user.getProfileImageURLHttps());
				} else {
					AppConstants.displayToast(context, "Twitter login failed");
				}
			}
		}.execute();
	}

	public void postMessageOnTwitter(final String message, final Bitmap bitmap) {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				try {
					StatusUpdate update = new StatusUpdate(message);
					if (bitmap != null) {
						ByteArrayOutputStream png = new ByteArrayOutputStream();
						// The bitmap is turned into PNG bytes in the background; PNG is lossless,
						// so the quality of 100 has no effect.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
						update.setMedia("rant.png", new ByteArrayInputStream(png.toByteArray()));
					}
					return twitter.updateStatus(update);
				} catch (TwitterException e) {
					e.printStackTrace();
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				// (the status is returned; AsyncTask's own Status type hides twitter4j's here)
				if (result instanceof TwitterException) {
					AppConstants.displayToast(context, "Tweet failed");
				} else {
					AppConstants.displayToast(context, "Tweet posted");
				}
			}
		}.execute();
	}
}
