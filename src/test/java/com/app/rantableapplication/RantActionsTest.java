/*
 * Tests rating, comments, votes, More options and posting a rant run the app against the backend.
 * Each test builds its own users and rants through form POSTs, then drives Home by clicks and
 * calls to rating listeners. Alerts and toasts are read through the answer and toast waits. The
 * More options sheet is built from the intent Home started: moreOptions and deliver must be called
 * in that order, because deliver hands the sheet's result back to Home with the intent kept in
 * started. Signing in writes the AppConstants statics and the "rantable" preferences.
 */
package com.app.rantableapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.rantableapplication.model.RantData;
import com.app.rantableapplication.util.AppConstants;
import com.app.rantablesettings.ContactusFragment;
import com.app.rantablesettings.SettingsFragment;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6-11: rate a rant, its comments and votes, More options, post a rant. */
public class RantActionsTest extends AppTestBase {

	/**
	 * Base URL of the comment calls; an action name such as "addComment" or "viewComments" is
	 * appended to it.
	 */
	private static final String COMMENTS = "http://backend.example/index-new.php?_url=";

	/**
	 * Set by moreOptions, and read by deliver so that Home receives the result for the same
	 * request.
	 */
	private Intent started;
	/**
	 * The number of toasts already consumed. toast() waits until the count goes past it, so each
	 * call returns a new toast rather than an earlier one.
	 */
	private int toasts;

	@Test
	public void ratingAnothersRantSendsTheVote() throws Exception {
		// The other user's rant is the newest, so it is row 0, and the signed-in user is free to
		// rate it.
		rant(newUser()[0]);
		signIn(newUser());
		openHome();
		rate(0, 4f);
		assertEquals("Your vote has been recorded", answer());
		// The row's vote count goes from 0 to 1 in place, without a reload.
		assertEquals("1", text(row(0), R.id.textVotesValue));
		// Fetched again, the row carries the vote the backend keeps for this user.
		view(R.id.btnLatest).performClick();
		// The list is reloaded so that row 0 is rebuilt from backend data. That data must return
		// this user's 4-star vote.
		loaded();
		assertEquals("Your rating:", text(row(0), R.id.textRateit));
		assertEquals(4f, stars(row(0), R.id.rate_rant), 0);
	}

	@Test
	public void ratingNeedsSignInRefusesOwnRantAndSendsTheAnonymousSetting() throws Exception {
		rant(newUser()[0]);
		String[] me = newUser();
		// Rants come newest first: row 0 is the user's own rant and row 1 is the other user's.
		rant(me[0]);
		openHome();
		rate(1, 3f);
		assertEquals("In order to give a Rantable rating you must sign in", answer());
		assertTrue(shown() instanceof SettingsFragment);
		// The refusal opened Settings; going back and waiting for the rows restores the list
		// before signing in.
		home.onBackPressed();
		loaded();

		signIn(me);
		// The own rant's myVote is read before rating so the refusal can be shown to leave it
		// unchanged.
		String myVote = ((RantData) list().getAdapter().getItem(0)).getMyVote();
		rate(0, 3f);
		assertEquals("You cann't vote on your own rant", answer());
		assertEquals(myVote, ((RantData) list().getAdapter().getItem(0)).getMyVote());
		// With the anonymous setting on, the vote on row 1 must appear as "Anonymous" in that
		// rant's vote list.
		AppConstants.getPreferences(home).edit().putBoolean(SettingsFragment.VOTE_ANONOMOUS, true).commit();
		rate(1, 3f);
		assertEquals("Your vote has been recorded", answer());
		click(row(1), R.id.row_rant_vote_box);
		assertEquals("Anonymous", text(rows(R.id.vote_list, 1).getChildAt(0), R.id.text_username));
	}

	@Test
	public void votesListShowsEachVoterOrAnonymous() throws Exception {
		String rantId = rant(newUser()[0]);
		String[] named = newUser(), hidden = newUser();
		// One named vote ("No") and one anonymous vote ("Yes"). The later, anonymous vote is
		// listed first.
		vote(named[0], rantId, "2", "No");
		vote(hidden[0], rantId, "5", "Yes");
		openHome();
		click(row(0), R.id.row_rant_vote_box);
		assertTrue(shown() instanceof ViewVotesFragment);
		// rows waits until two vote rows are laid out, then returns the list.
		ListView votes = rows(R.id.vote_list, 2);
		assertEquals("Anonymous", text(votes.getChildAt(0), R.id.text_username));
		assertEquals(5f, stars(votes.getChildAt(0), R.id.rantable_rate_bar), 0);
		assertEquals("@" + named[1], text(votes.getChildAt(1), R.id.text_username));
		assertEquals(2f, stars(votes.getChildAt(1), R.id.rantable_rate_bar), 0);
	}

	@Test
	public void commentsOfARantAreListed() throws Exception {
		String[] user = newUser();
		String rantId = rant(user[0]);
		comment(rantId, user[0], "First");
		// The second comment comes from user id "1", whose handle the list shows as "@alice".
		comment(rantId, "1", "Second");
		openHome();
		// While the servers fail, opening comments only toasts the error. The back press and the
		// wait then bring Home's rows back.
		serversFail();
		click(row(0), R.id.row_rant_commnet);
		assertEquals("Some error occurred", toast());
		serversBack();
		home.onBackPressed();
		loaded();
		click(row(0), R.id.row_rant_commnet);
		assertTrue(shown() instanceof ViewCommentsFragment);
		ListView comments = rows(R.id.comment_list, 2);
		assertEquals("First", text(comments.getChildAt(0), R.id.text_user_comment));
		assertEquals("@" + user[1], text(comments.getChildAt(0), R.id.text_username));
		assertEquals("Second", text(comments.getChildAt(1), R.id.text_user_comment));
		assertEquals("@alice", text(comments.getChildAt(1), R.id.text_username));
	}

	@Test
	public void commentAddedOnTheCommentsScreenIsListed() throws Exception {
		rant(newUser()[0]);
		String[] me = newUser();
		signIn(me);
		openHome();
		click(row(0), R.id.row_rant_commnet);
		// The rant has no comments yet: the toast says so, and the empty comments screen still
		// offers add_comment_now.
		assertEquals("No comments found", toast());
		view(R.id.add_comment_now).performClick();
		assertTrue(shown() instanceof AddCommentFragment);
		type(R.id.text_user_comment, "Me too");
		view(R.id.post_comment).performClick();
		// After posting, the app returns to the comments screen, whose list now holds the single
		// new comment by the signed-in user.
		assertEquals("Comment added", toast());
		View row = rows(R.id.comment_list, 1).getChildAt(0);
		assertTrue(shown() instanceof ViewCommentsFragment);
		assertEquals("Me too", text(row, R.id.text_user_comment));
		assertEquals("@" + me[1], text(row, R.id.text_username));
	}

	@Test
	public void commentFromMoreOptionsNeedsTextAndSignIn() throws Exception {
		String rantId = rant(newUser()[0]);
		openHome();
		MoreOptionActivity sheet = moreOptions(0);
		sheet.findViewById(R.id.add_comment).performClick();
		// deliver lets Home act on the sheet's add_comment result, which opens the add-comment
		// screen for that rant.
		deliver(sheet);
		assertTrue(shown() instanceof AddCommentFragment);
		// The checks run in a set order: an empty comment is refused first, then a comment without
		// sign-in, then one while the servers fail.
		view(R.id.post_comment).performClick();
		assertEquals("Please enter comment", toast());
		type(R.id.text_user_comment, "From the sheet");
		view(R.id.post_comment).performClick();
		assertEquals("you need to login first. Then you can post comment", toast());

		signIn(newUser());
		serversFail();
		view(R.id.post_comment).performClick();
		assertEquals("Some error occurred", toast());
		serversBack();
		view(R.id.post_comment).performClick();
		assertEquals("Comment added", toast());
		// The backend's comment list for the rant is fetched directly to prove the comment was
		// stored, not just toasted.
		assertTrue(post(COMMENTS + "viewComments&rant_id=" + rantId, "").toString().contains("From the sheet"));
	}

	@Test
	public void deletingOwnRantFromMoreOptionsRemovesIt() throws Exception {
		String[] me = newUser();
		String gone = rant(me[0]);
		// rantId is newer, so it is row 0; the older rant "gone" is row 1.
		String rantId = rant(me[0]);
		signIn(me);
		openHome();
		// Deleted meanwhile elsewhere: the backend's error is shown and Home is not told it was deleted.
		post("http://backend.example/delete-rant", "rant_id=" + gone);
		MoreOptionActivity sheet = moreOptions(1);
		sheet.findViewById(R.id.delete_rant).performClick();
		assertEquals("Rant not found", answer());
		deliver(sheet);
		// A failed delete finishes the sheet with RESULT_CANCELED, so Home keeps its rows.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(sheet).getResultCode());

		sheet = moreOptions(0);
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.delete_rant).getVisibility());
		// On one's own rant the sheet offers delete and hides report.
		assertEquals(View.GONE, sheet.findViewById(R.id.report_offensive).getVisibility());
		serversFail();
		sheet.findViewById(R.id.delete_rant).performClick();
		assertEquals("Some error occurred", toast());
		serversBack();
		sheet.findViewById(R.id.delete_rant).performClick();
		assertEquals("Rant deleted", answer());
		deliver(sheet);
		// A successful delete returns RESULT_OK. Home then reloads, and no row may still carry
		// rantId.
		assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
		loaded();
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			assertNotEquals(rantId, ((RantData) list().getAdapter().getItem(i)).getRantId());
		}
	}

	@Test
	public void reportingAnothersRantOpensContactUsPrefilled() throws Exception {
		String rantId = rant(newUser()[0]);
		signIn(newUser());
		openHome();
		MoreOptionActivity sheet = moreOptions(0);
		// On someone else's rant the sheet hides delete, so report is the only way to flag it.
		assertEquals(View.GONE, sheet.findViewById(R.id.delete_rant).getVisibility());
		sheet.findViewById(R.id.report_offensive).performClick();
		deliver(sheet);
		assertTrue(shown() instanceof ContactusFragment);
		assertEquals("Report rant", ((TextView) view(R.id.contact_subject)).getText().toString());
		type(R.id.contact_message, "Offensive");
		view(R.id.send_message).performClick();
		// The started intent wraps the mail intent under EXTRA_INTENT. The mail body must name the
		// reported rant's id.
		Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Rant id: " + rantId));
	}

	@Test
	public void postedRantShowsInLatest() throws Exception {
		signIn(newUser());
		openHome();
		view(R.id.btnRantnow).performClick();
		assertTrue(shown() instanceof RantNowFragment);
		String tag = "new" + System.nanoTime() % 100000;
		type(R.id.text_hastag, "#" + tag);
		type(R.id.text_user_rant, "Posted from the app");
		view(R.id.submit_rant).performClick();
		assertEquals("Rant posted", answer());
		assertTrue(shown() instanceof HomeFragment);
		view(R.id.btnLatest).performClick();
		loaded();
		assertEquals("#" + tag, text(row(0), R.id.hash_tag_text));
		// The description shows the rant wrapped in double quotes.
		assertEquals("\"Posted from the app\"", text(row(0), R.id.textDescription));
	}

	@Test
	public void postingNeedsSignInAHashtagAndARant() throws Exception {
		openHome();
		view(R.id.btnRantnow).performClick();
		assertEquals("In order to post a rant you must sign in", answer());
		assertTrue(shown() instanceof SettingsFragment);
		home.onBackPressed();
		loaded();

		signIn(newUser());
		view(R.id.btnRantnow).performClick();
		assertTrue(shown() instanceof RantNowFragment);
		// "#" alone counts as a missing hashtag, so the hashtag message comes before the rant
		// check.
		type(R.id.text_hastag, "#");
		type(R.id.text_user_rant, "No tag");
		view(R.id.submit_rant).performClick();
		assertEquals("Please enter hastag", toast());
		type(R.id.text_hastag, "#tag");
		type(R.id.text_user_rant, "");
		view(R.id.submit_rant).performClick();
		assertEquals("Please enter rant", toast());
	}

	// ---- backend set-up

	private static JSONObject post(String url, String body) throws Exception {
		// Every backend reply is parsed as a JSON object; a reply that is not JSON throws and
		// fails the test.
		return new JSONObject(AppConstants.sendRequestViaPost(url, body));
	}

	/** A new account on the backend: {user_id, handle}. */
	private static String[] newUser() throws Exception {
		// The nanoTime suffix keeps handles apart across tests. For example "u3048121" would also
		// be the account's login name.
		String name = "u" + System.nanoTime() % 10000000;
		JSONObject user = post("http://api.example/index-new.php?_url=userRegisterWebsite",
				"user_id=" + name + "&email_id=" + name + "%40mail.example&user_pass=pw").getJSONObject("user");
		return new String[] { user.getString("user_id"), name };
	}

	/** Logs in through the backend and keeps the user as LoginViaRantable does. */
	private void signIn(String[] user) throws Exception {
		// Logs in by handle with the password "pw" set at registration.
		JSONObject u = post("https://app-backend.example/index-new.php?_url=userLoginWebsite",
				"user_id=" + user[1] + "&user_pass=pw").getJSONObject("user");
		AppConstants.LOGGED_IN_USERID = u.getString("user_id");
		AppConstants.LOGGED_IN_USERNAME = u.getString("handle");
		AppConstants.LOGGED_IN_USER_PIC = u.getString("profile_image_url");
		// These preference keys, together with userloggedinvia set to loggedinviarantable, match
		// what a Rantable login stores.
		RuntimeEnvironment.getApplication().getSharedPreferences("rantable", Context.MODE_PRIVATE).edit().putString("rtuserId", u.getString("user_id"))
				.putString("rtusername", u.getString("handle")).putString("rtprofilepic", u.getString("profile_image_url"))
				.putString("rtemail", u.getString("user_email")).putString("userloggedinvia", "loggedinviarantable").commit();
	}

	/** A new rant by the user, newest in Latest; returns its id. */
	private static String rant(String userId) throws Exception {
		// "Some+rant" is form-encoded with a space. The random hashtag makes each rant distinct,
		// and the reply's rant_id is returned.
		return post("http://api-host.example/rant", "user_id=" + userId + "&hashtag=t" + System.nanoTime() % 100000
				+ "&rant=Some+rant").getJSONObject("rant").getString("rant_id");
	}

	private static void vote(String userId, String rantId, String vote, String anonymous) throws Exception {
		post("http://api.service.example/vote", "user_id=" + userId + "&rant_id=" + rantId + "&vote=" + vote
				+ "&anonymous=" + anonymous);
	}

	private static void comment(String rantId, String userId, String text) throws Exception {
		post(COMMENTS + "addComment", "rant_id=" + rantId + "&user_id=" + userId + "&comment=" + text);
	}

	// ---- the screens

	private View row(int i) {
		// Child views exist only for visible rows. With the first visible position at 3, position
		// 5 is child 2.
		return list().getChildAt(i - list().getFirstVisiblePosition());
	}

	private void loaded() throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				ListView l = list();
				// Waits until rows exist in the adapter, are laid out as child views, and no
				// layout is pending, so the row views are safe to read.
				return l.getAdapter().getCount() > 0 && l.getChildCount() > 0 && !l.isLayoutRequested();
			}
		});
	}

	/** The list with the id once it shows at least n rows. */
	private ListView rows(final int id, final int n) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				ListView l = view(id);
				// The list may be null until its fragment is shown, so null counts as not ready.
				return l != null && l.getChildCount() >= n;
			}
		});
		return view(id);
	}

	private static void click(View row, int id) {
		row.findViewById(id).performClick();
	}

	private void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static float stars(View row, int id) {
		return ((RatingBar) row.findViewById(id)).getRating();
	}

	/** Rates the row's rant as a user's touch does. */
	private void rate(int i, float rating) {
		RatingBar bar = (RatingBar) row(i).findViewById(R.id.rate_rant);
		// The listener is called with fromUser true. RatingBar.setRating would report fromUser
		// false, which the app may ignore.
		bar.getOnRatingBarChangeListener().onRatingChanged(bar, rating, true);
	}

	/** Waits for an alert, presses its first button and returns its message. */
	private static String answer() throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// ProgressDialog is a subclass of AlertDialog, so it is skipped; otherwise the
				// wait could stop on the progress dialog instead of the answer.
				return d != null && d.isShowing() && !(d instanceof ProgressDialog);
			}
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(d).getMessage().toString();
		// The positive button closes the alert, so the next answer() call waits for a new one.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return message;
	}

	/** Waits for the next toast and returns its text. */
	private String toast() throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > toasts;
			}
		});
		// The count is moved up to the current total. Toasts shown in between are skipped, and the
		// latest text is returned.
		toasts = ShadowToast.shownToastCount();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps the row's More options and builds the sheet from the intent Home started. */
	private MoreOptionActivity moreOptions(int i) {
		click(row(i), R.id.row_rant_more_option);
		// Home starts the sheet for a result. Its intent is kept, and the sheet is built from it
		// so that it sees the same rant extras.
		started = shadowOf(home).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(MoreOptionActivity.class, started).setup().get();
	}

	/** Hands the finished sheet's result to Home as the host does. */
	private void deliver(MoreOptionActivity sheet) throws Exception {
		idle();
		// The sheet must have finished itself before its result code and data are handed over.
		assertTrue(sheet.isFinishing());
		shadowOf(home).receiveResult(started, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
		idle();
	}
}
