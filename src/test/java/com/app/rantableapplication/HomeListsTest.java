/*
 * Tests of the home screen's lists tap tabs, drag the list, type searches and tap rows, then read
 * both the adapter's data source and the row views. Test data is posted first through
 * AppConstants.sendRequestViaPost, using handles and hashtags with a time-based suffix so each
 * test can pick out its own rows among everyone else's. The rants helper clicks a tab, waits and
 * returns the adapter's list, and assertRatedFirst checks the Best and Worst orders. Tests act as
 * a signed-in user by setting AppConstants.LOGGED_IN_USERID directly.
 */
package com.app.rantableapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.rantableapplication.model.RantData;
import com.app.rantableapplication.model.RanterData;
import com.app.rantableapplication.util.AppConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 2-5: the home lists by tab, refresh and paging, ranters, search, expanding a rant. */
public class HomeListsTest extends AppTestBase {

	@Test
	public void tabsListRantsInTheBackendsOrder() throws Exception {
		// Latest must be newest first: each timestamp is at least the next one's, compared as
		// numbers rather than strings.
		openHome();
		List<RantData> rows = rants(R.id.btnLatest);
		for (int i = 1; i < rows.size(); i++) {
			assertTrue(num(rows.get(i - 1).getTimestamp()) >= num(rows.get(i).getTimestamp()));
		}
		// The first row prefixes the stored hashtag with '#', so a hashtag of "food" is shown as
		// "#food".
		assertEquals("#" + rows.get(0).getHashtag(), text(list().getChildAt(0), R.id.hash_tag_text));

		// Best wants falling scores (sign -1) and Worst wants rising scores (sign 1); both need
		// the first row to carry votes.
		assertRatedFirst(rants(R.id.btnBest), -1);
		assertRatedFirst(rants(R.id.btnWorst), 1);

		rows = rants(R.id.btnPopular);
		assertTrue(num(rows.get(0).getVotes()) > 0);
		for (int i = 1; i < rows.size(); i++) {
			assertTrue(num(rows.get(i - 1).getVotes()) >= num(rows.get(i).getVotes()));
		}
		// Comments tab: only rants commented on lately, most comments first.
		rows = rants(R.id.btnComments);
		// The i == 0 short-circuit skips the comparison with a previous row that does not exist.
		for (int i = 0; i < rows.size(); i++) {
			assertTrue(num(rows.get(i).getComments()) > 0);
			assertTrue(i == 0 || num(rows.get(i - 1).getComments()) >= num(rows.get(i).getComments()));
		}
	}

	@Test
	public void yoursNeedsSignInThenPullsRefreshAndFetchTheNextPage() throws Exception {
		// The time-based suffix gives a handle like "pg48213", so reruns register new accounts and
		// only these 13 rants are in Yours.
		String name = "pg" + System.nanoTime() % 100000;
		String id = register(name);
		for (int i = 1; i <= 13; i++) {
			post(id, name, "r" + i);
		}
		openHome();
		view(R.id.btnYours).performClick();
		assertEquals("you must sign-in first", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// Yours reads the signed-in user from these statics, so setting them here stands in for a
		// sign-in.
		AppConstants.LOGGED_IN_USERID = id;
		AppConstants.LOGGED_IN_USERNAME = name;
		List<RantData> rows = rants(R.id.btnYours);
		// A page holds 12 rants: 13 were posted, so r13 down to r2 show and r1 waits for the next
		// page.
		assertEquals(12, rows.size());
		assertEquals("r13", rows.get(0).getRant());

		// Pull down at the top: page 0 again, now with the newest rant.
		post(id, name, "r14");
		// A finger moving from y 50 to y 250 pulls downward at the top of the list, which reloads
		// page 0.
		drag(50, 250);
		idle();
		// rows is the adapter's own list, so after the reload it holds the new page: still 12
		// rants, now r14 down to r3.
		assertEquals(12, rows.size());
		assertEquals("r14", rows.get(0).getRant());

		// Pull up with the last row shown: the next 12 are added below.
		list().setSelection(11);
		idle();
		drag(250, 50);
		idle();
		// 14 rants exist: the first page has 12 and the second page adds r2 and r1, giving 14. The
		// loop then checks r14 down to r1 in order.
		assertEquals(14, list().getCount());
		for (int i = 0; i < rows.size(); i++) {
			assertEquals(id, rows.get(i).getUserId());
			assertEquals("r" + (14 - i), rows.get(i).getRant());
		}
	}

	@Test
	public void rantersTabListsUsersAndTappingOneShowsTheirRants() throws Exception {
		String name = "rt" + System.nanoTime() % 100000;
		post(register(name), "mine", "ranter's own rant");
		openHome();
		view(R.id.btnRanters).performClick();
		idle();
		// Register-then-post makes this ranter the newest, and the test expects it at the top of
		// Ranters.
		ViewRanterAdapter ranters = (ViewRanterAdapter) list().getAdapter();
		RanterData first = ranters.getDataSource().get(0);
		assertEquals(name, first.getHandle());
		assertEquals("@" + name, text(list().getChildAt(0), R.id.text_username));

		// Yours: the signed-in ranter alone, also after a pull.
		AppConstants.LOGGED_IN_USERID = first.getUserId();
		// With a signed-in id, Yours on the Ranters tab shows only that one ranter, and a
		// pull-down refresh must not add others.
		view(R.id.btnYours).performClick();
		idle();
		drag(50, 250);
		idle();
		assertEquals(1, list().getCount());
		assertEquals("@" + name, text(list().getChildAt(0), R.id.text_username));

		// Tapping a ranter row swaps the list to a rant adapter that holds only that user's rants,
		// here the single one posted above.
		list().getChildAt(0).performClick();
		idle();
		List<RantData> rows = ((ViewRantAdapter) list().getAdapter()).getDataSource();
		assertEquals(1, rows.size());
		assertEquals(first.getUserId(), rows.get(0).getUserId());
		assertEquals("ranter's own rant", rows.get(0).getRant());
	}

	@Test
	public void searchFindsRantsByHashtagAndRantersByHandle() throws Exception {
		String name = "srch" + System.nanoTime() % 100000;
		String id = register(name);
		// Two rants share the searched hashtag and one does not, so exactly two results prove the
		// third is filtered out.
		post(id, "find" + name, "one");
		post(id, "find" + name, "two");
		post(id, "other" + name, "three");
		openHome();
		view(R.id.btnSearch).performClick();
		assertEquals(View.VISIBLE, view(R.id.search_layout).getVisibility());

		// A leading '#' searches hashtags; getHashtag returns the tag without it.
		search("#find" + name);
		List<RantData> rows = ((ViewRantAdapter) list().getAdapter()).getDataSource();
		assertEquals(2, rows.size());
		assertEquals("find" + name, rows.get(0).getHashtag());
		assertEquals("find" + name, rows.get(1).getHashtag());

		view(R.id.btnRanters).performClick();
		idle();
		// Without '#', on the Ranters tab, the same box matches handles and returns only the
		// registered user.
		search(name);
		List<RanterData> users = ((ViewRanterAdapter) list().getAdapter()).getDataSource();
		assertEquals(1, users.size());
		assertEquals(name, users.get(0).getHandle());
	}

	@Test
	public void tappingARantsTextExpandsAndCollapsesIt() throws Exception {
		openHome();
		TextView description = (TextView) list().getChildAt(0).findViewById(R.id.textDescription);
		// A collapsed rant shows 2 lines, and each tap toggles it between 2 and 200 lines.
		assertEquals(2, description.getMaxLines());
		description.performClick();
		assertEquals(200, description.getMaxLines());
		description.performClick();
		assertEquals(2, description.getMaxLines());
	}

	/**
	 * A row shows its own rant's age and score, also when recycled from another rant's row; a
	 * month-old rant shows its date (its age in milliseconds overflows an int).
	 */
	@Test
	public void rowsShowTheirOwnAgeAndRating() throws Exception {
		openHome();
		// 30 days back is 2,592,000 seconds. Times 1000 that is 2,592,000,000 ms, above
		// Integer.MAX_VALUE of 2,147,483,647.
		long seconds = System.currentTimeMillis() / 1000 - 30L * 24 * 3600;
		ArrayList<RantData> items = new ArrayList<RantData>();
		items.add(rant(String.valueOf(seconds), "4"));
		// The second rant has an empty timestamp and a null score. Bound into the first rant's
		// recycled row, it must clear that row's date and four stars.
		items.add(rant("", null));
		ViewRantAdapter adapter = (ViewRantAdapter) list().getAdapter();
		adapter.refreshAdapter(items);
		View row = adapter.getView(0, null, list());
		// The expected text uses the same dd MMM format and default time zone, applied to seconds
		// * 1000 ms.
		assertEquals(new SimpleDateFormat("dd MMM").format(new Date(seconds * 1000)), text(row, R.id.user_time));
		assertEquals(4f, stars(row, R.id.rating_user_rating), 0);
		// The row built for item 0 is passed back as convertView, the way a ListView recycles it.
		adapter.getView(1, row, list());
		assertEquals("", text(row, R.id.user_time));
		assertEquals(0f, stars(row, R.id.rating_user_rating), 0);

		view(R.id.btnRanters).performClick();
		idle();
		ViewRanterAdapter ranters = (ViewRanterAdapter) list().getAdapter();
		ArrayList<RanterData> users = new ArrayList<RanterData>();
		users.add(new RanterData());
		users.add(new RanterData());
		// Only the first ranter gets a rating. The second RanterData keeps its default, so the
		// recycled row's bar must drop back to 0 stars.
		users.get(0).setRating("3");
		ranters.refreshAdapter(users);
		row = ranters.getView(0, null, list());
		assertEquals(3f, stars(row, R.id.rantable_rate_bar), 0);
		ranters.getView(1, row, list());
		assertEquals(0f, stars(row, R.id.rantable_rate_bar), 0);
	}

	// ---- helpers

	/** Clicks a tab and returns the rants it loaded. */
	private List<RantData> rants(int tab) throws Exception {
		view(tab).performClick();
		idle();
		List<RantData> rows = ((ViewRantAdapter) list().getAdapter()).getDataSource();
		// More than one row is needed so that the ordering loops compare at least one pair. The
		// count must also match what the ListView reports.
		assertTrue(rows.size() > 1);
		assertEquals(rows.size(), list().getCount());
		return rows;
	}

	/** Rated rants first, their scores ordered by sign (-1 falling, 1 rising); unrated ones last. */
	private static void assertRatedFirst(List<RantData> rows, int sign) {
		// Rows are compared pairwise. Once a rated row appears, the row before it must be rated
		// too, so unrated rants can only come after all rated ones.
		assertTrue(num(rows.get(0).getVotes()) > 0);
		for (int i = 1; i < rows.size(); i++) {
			RantData a = rows.get(i - 1), b = rows.get(i);
			if (num(b.getVotes()) > 0) {
				assertTrue(num(a.getVotes()) > 0);
				// Example with sign -1: a has score 4.5 and b has 3.0. Double.compare(3.0, 4.5) is
				// -1, and -1 * -1 = 1 ≥ 0 passes; a rising pair would fail.
				assertTrue(sign * Double.compare(Double.parseDouble(b.getScore()), Double.parseDouble(a.getScore())) >= 0);
			}
		}
	}

	private void search(String text) throws Exception {
		EditText box = view(R.id.search_edittext);
		box.setText(text);
		// Calling onEditorAction with IME_ACTION_SEARCH acts like the keyboard's search key, which
		// is what starts the search, not the text change.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
	}

	/** A finger drag on the list from one height to another. */
	private void drag(float fromY, float toY) {
		View l = view(R.id.listRants);
		long t = SystemClock.uptimeMillis();
		// All three events share x 50 and downTime t. The move and the up come 50 and 100 ms
		// later, so the list sees one continuous drag.
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, toY, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	private static String register(String name) throws Exception {
		String reply = AppConstants.sendRequestViaPost("http://api.example/index-new.php?_url=userRegisterWebsite",
				"user_id=" + name + "&email_id=" + name + "@mail.example&user_pass=pw");
		// The registration reply nests the new account under "user". Its user_id is what the rant
		// posts and LOGGED_IN_USERID need.
		return new JSONObject(reply).getJSONObject("user").getString("user_id");
	}

	private static void post(String userId, String hashtag, String rant) {
		// The reply is ignored; a failed post only shows up later as missing rows.
		AppConstants.sendRequestViaPost("http://api-host.example/rant", "user_id=" + userId + "&hashtag=" + hashtag + "&rant=" + rant);
	}

	private static RantData rant(String timestamp, String score) {
		RantData rant = new RantData();
		rant.setHandle("old");
		rant.setHashtag("old");
		rant.setRant("a month ago");
		// Votes and comments are "0" rather than null because the row code may parse them as
		// numbers.
		rant.setVotes("0");
		rant.setComments("0");
		rant.setTimestamp(timestamp);
		rant.setScore(score);
		return rant;
	}

	private static float stars(View row, int id) {
		return ((RatingBar) row.findViewById(id)).getRating();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static double num(String s) {
		return Double.parseDouble(s);
	}
}
