/*
 * Serves the app's backend calls over HTTP from in-memory users and rants. handle() merges query
 * and form parameters, takes the route from the path or from the _url parameter, and runs call()
 * under the instance lock, so requests read and change the maps one at a time. call() dispatches
 * on the first path segment. List calls go through ordered(), which sorts by a key array, and
 * page(), which cuts one slice; rantJson or ranterJson then turns each item into JSON. Ids come
 * from counters that only go up, so the id of a deleted rant is not given out again.
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stands in for the app's backend (the hosts below): users, rants, votes and comments kept in
 * memory, answered in the JSON the app reads. Errors are {"error":{"message":...}} with status 200
 * (the app shows the message); an unknown call or user is a 404.
 *
 * Orderings, as read here (ties: newest rant first, for ranters the one with the newest rant):
 * - latest-rants: newest first. rants/{user_id}: that user's rants, newest first.
 * - best-rants: highest average vote first; worst-rants: lowest average first; rants without
 *   votes come last in both. popular-rants: most votes first.
 * - viewRantsLast7days (Comments tab): most comments made in the last 7 days first; rants with
 *   none in that window are left out.
 * - search-rants/{text}: hashtag contains text (any case, leading '#' ignored), newest first; an
 *   empty text finds nothing.
 * - Ranters are users with at least one rant; rating = average of the votes their rants got,
 *   votes = how many, last_rant = text of their newest rant. latest-ranters: newest rant first;
 *   best/worst-ranters: by rating (unrated last); popular-ranters: most votes first;
 *   viewUsersLast7days: most comments on their rants in the last 7 days (none: left out);
 *   search-ranters/{text}: any user whose handle contains text (any case, leading '@' ignored),
 *   by newest rant.
 * Pages: /12/N takes 12 from offset N; viewRantsLast7days/12/P and viewUsersLast7days/12/P take
 * page number P (offset P*12).
 */
public class Backend implements HttpHandler {

	static final String[] HOSTS = {"api.service.example", "api-host.example", "backend.example",
			"api.example", "app-backend.example"};
	/**
	 * In seconds, the unit of now() and of every time field.
	 */
	private static final long WEEK = 7 * 24 * 3600;

	static class User {
		/**
		 * password stays null for users made by social sign-in, and networkId stays null for
		 * website accounts; the login and sign-in checks below rely on both.
		 */
		String id, handle, password, email = "", pic = "", networkId;
	}

	static class Rant {
		String id, userId, hashtag, text;
		long time;
		Map<String, Vote> votes = new LinkedHashMap<String, Vote>(); // by user id, oldest first
		List<Comment> comments = new ArrayList<Comment>();
	}

	static class Vote {
		String userId, anonymous;
		double value;
		long time;
	}

	static class Comment {
		String id, userId, text;
		long time;
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, Rant> rants = new LinkedHashMap<String, Rant>();
	/**
	 * Each add pre-increments its counter, so the first user, rant and comment all get id "1".
	 */
	private int lastUserId = 0, lastRantId = 0, lastCommentId = 0;

	Backend(String seedFile) throws IOException, JSONException {
		if (seedFile != null) {
			// The whole file is read as UTF-8; a null seedFile starts with no data, and a file
			// that cannot be read or parsed makes the constructor throw.
			seed(new JSONObject(new String(Files.readAllBytes(new File(seedFile).toPath()), "UTF-8")));
		}
	}

	/** Loads users, rants, votes and comments; times are given as hours before now. */
	private void seed(JSONObject seed) throws JSONException {
		// Users get ids "1", "2", ... in file order, so a seeded rant's or vote's user_id must use
		// those generated ids; addRant does not check that the user exists.
		JSONArray a = seed.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			User u = addUser(o.getString("handle"), o.optString("password", null), o.optString("email"),
					o.optString("profile_image_url"));
			u.networkId = o.optString("network_id", null);
		}
		a = seed.getJSONArray("rants");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Rant r = addRant(o.getString("user_id"), o.getString("hashtag"), o.getString("rant"), ago(o));
			JSONArray v = o.optJSONArray("votes");
			for (int j = 0; v != null && j < v.length(); j++) {
				JSONObject vo = v.getJSONObject(j);
				// Seeded votes go through addVote as well, so a later vote by the same user
				// replaces an earlier one; unlike vote(), no range check is made here.
				addVote(r, vo.getString("user_id"), vo.getDouble("vote"), vo.optString("anonymous", "No"), ago(vo));
			}
			JSONArray c = o.optJSONArray("comments");
			for (int j = 0; c != null && j < c.length(); j++) {
				JSONObject co = c.getJSONObject(j);
				addComment(r, co.getString("user_id"), co.getString("comment"), ago(co));
			}
		}
	}

	private static long ago(JSONObject o) {
		// For example, age_hours 1.5 gives now() - 5400; a missing age gives now().
		return now() - Math.round(o.optDouble("age_hours", 0) * 3600);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServers.parseForm(ex.getRequestURI().getRawQuery());
		// Body fields are added after the query, so a form field overrides a query parameter of
		// the same name.
		p.putAll(StubServers.parseForm(new String(StubServers.readBody(ex), "UTF-8")));
		String path = ex.getRequestURI().getPath();
		// "/index-new.php?_url=rants/3/12/0" routes as "rants/3/12/0", while "/latest-rants/12/24"
		// loses only its leading slash; a missing _url gives "", which matches no call and ends as
		// a 404.
		String route = path.endsWith("/index-new.php") ? str(p.get("_url")) : path.substring(1);
		JSONObject reply;
		synchronized (this) {
			try {
				// A limit of -1 keeps trailing empty segments, so "rants/" splits into ["rants",
				// ""] and r[1] exists.
				reply = call(route.split("/", -1), p);
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
		StubServers.sendJson(ex, reply == null ? 404 : 200, reply == null
				? "{\"error\":{\"message\":\"Not found: " + route + "\"}}" : reply.toString());
	}

	/** Answers one call; null for an unknown call. */
	private JSONObject call(String[] r, Map<String, String> p) throws JSONException {
		// Most calls read user_id as a user id, but checkUserID, userRegisterWebsite,
		// userLoginWebsite and userSendPassword treat it as a handle, and social sign-in as a
		// network id or user id.
		String me = str(p.get("user_id"));
		String name = r[0];
		if (name.equals("latest-rants") || name.equals("best-rants") || name.equals("worst-rants")
				|| name.equals("popular-rants") || name.equals("viewRantsLast7days")) {
			List<Rant> list = ordered(new ArrayList<Rant>(rants.values()), name);
			// Count and offset follow the name: "latest-rants/12/24" takes 12 from offset 24. The
			// Last7days lists read their second number as a page number instead.
			return listReply("rants", list, me, r, 1, name.endsWith("days"));
		} else if (name.equals("rants") || name.equals("search-rants")) {
			// For "rants", text is a user id compared exactly after trimming and lower-casing;
			// search matches it inside the lower-cased hashtag. Paging starts at index 2, as in
			// "search-rants/fun/12/0".
			String text = strip(r.length > 1 ? r[1] : "", "#");
			List<Rant> list = new ArrayList<Rant>();
			for (Rant rant : rants.values()) {
				if (name.equals("rants") ? rant.userId.equals(text)
						: text.length() > 0 && rant.hashtag.toLowerCase(Locale.US).contains(text)) {
					list.add(rant);
				}
			}
			return listReply("rants", ordered(list, "latest"), me, r, 2, false);
		} else if (name.equals("latest-ranters") || name.equals("best-ranters") || name.equals("worst-ranters")
				|| name.equals("popular-ranters") || name.equals("viewUsersLast7days")) {
			return listReply("users", ordered(ranters(), name), me, r, 1, name.endsWith("days"));
		} else if (name.equals("search-ranters")) {
			String text = strip(r.length > 1 ? r[1] : "", "@");
			List<User> list = new ArrayList<User>();
			for (User u : users.values()) {
				// Unlike the other ranter lists, search also returns users with no rants. Their
				// sort keys are all 0, so they come after every user who has ranted.
				if (text.length() > 0 && u.handle.toLowerCase(Locale.US).contains(text)) {
					list.add(u);
				}
			}
			return listReply("users", ordered(list, "latest"), me, r, 2, false);
		} else if (name.equals("user") && r.length > 1) {
			User u = users.get(r[1]);
			// An unknown id gives null, which handle() sends as a 404.
			return u == null ? null : new JSONObject().put("user", ranterJson(u));
		} else if (name.equals("user")) {
			return socialSignIn(me, str(p.get("handle")), str(p.get("profile_image_url")));
		} else if (name.equals("vote")) {
			return vote(me, str(p.get("rant_id")), str(p.get("vote")), p.get("anonymous"));
		} else if (name.equals("rant")) {
			User u = users.get(me);
			// The hashtag is checked after stripping, so "##" alone is rejected. addRant stores
			// the raw value with its own '#' removal, so the stored hashtag keeps its case, and
			// search lower-cases it when comparing.
			String hashtag = strip(str(p.get("hashtag")), "#");
			if (u == null) {
				return error("Please sign in to rant");
			} else if (hashtag.length() == 0 || str(p.get("rant")).trim().length() == 0) {
				return error("Please enter a hashtag and a rant");
			}
			Rant rant = addRant(me, str(p.get("hashtag")), p.get("rant"), now());
			return info("Rant posted").put("rant", rantJson(rant, me));
		} else if (name.equals("delete-rant")) {
			// Votes and comments live inside the Rant, so removing it drops them too.
			Rant rant = rants.remove(str(p.get("rant_id")));
			return rant == null ? error("Rant not found") : info("Rant deleted");
		} else if (name.equals("addComment")) {
			Rant rant = rants.get(str(p.get("rant_id")));
			// The rant is checked before sign-in, so a missing rant reports "Rant not found" even
			// for a user who is not signed in.
			if (rant == null || !users.containsKey(me)) {
				return error(rant == null ? "Rant not found" : "Please sign in to comment");
			} else if (str(p.get("comment")).trim().length() == 0) {
				return error("Please enter a comment");
			}
			addComment(rant, me, p.get("comment"), now());
			return info("Comment added");
		} else if (name.equals("viewComments")) {
			return commentList(str(p.get("rant_id")));
		} else if (name.equals("viewVotes")) {
			return voteList(str(p.get("rant_id")));
		} else if (name.equals("checkUserID")) {
			return info(findHandle(me) == null ? "User Id available" : "User Id not available");
		} else if (name.equals("userRegisterWebsite")) {
			// An existing handle, matched in any case, gives an info reply rather than an error,
			// and this check comes before the empty-field check.
			if (findHandle(me) != null) {
				return info("User already registered");
			} else if (me.trim().length() == 0 || str(p.get("user_pass")).length() == 0) {
				return error("Please enter a user name and password");
			}
			User u = addUser(me.trim(), p.get("user_pass"), str(p.get("email_id")), str(p.get("profile_pic")));
			return info("User registered").put("user", accountJson(u));
		} else if (name.equals("userLoginWebsite")) {
			User u = findHandle(me);
			// Social sign-in users have a null password, so they can never log in here.
			if (u == null || u.password == null || !u.password.equals(p.get("user_pass"))) {
				return error("Invalid user name or password");
			}
			return info("login_successfull").put("user", accountJson(u));
		} else if (name.equals("userEditProfile")) {
			// This call finds the user by the "id" parameter, not user_id. A missing email_id
			// clears the email, while the picture changes only when profile_pic is sent.
			User u = users.get(str(p.get("id")));
			if (u == null) {
				return error("User not found");
			}
			u.email = str(p.get("email_id"));
			if (p.containsKey("profile_pic")) {
				u.pic = p.get("profile_pic");
			}
			return info("Profile updated").put("user", accountJson(u));
		} else if (name.equals("userSendPassword")) {
			User u = findHandle(me);
			// The stored email must be non-empty and must equal the given one, ignoring case and
			// surrounding blanks.
			if (u == null || u.password == null || u.email.length() == 0
					|| !u.email.equalsIgnoreCase(str(p.get("email_id")).trim())) {
				return error("User name and e-mail do not match");
			}
			// The new password is the first 8 characters of a random UUID, and it is printed to
			// standard output as the mail.
			u.password = UUID.randomUUID().toString().substring(0, 8);
			System.out.println("mail to " + u.email + " (@" + u.handle + "): your new password is " + u.password);
			return info("A new password has been sent to your e-mail");
		}
		return null;
	}

	private User addUser(String handle, String password, String email, String pic) {
		User u = new User();
		u.id = String.valueOf(++lastUserId);
		u.handle = handle;
		u.password = password;
		u.email = email;
		u.pic = pic;
		users.put(u.id, u);
		return u;
	}

	private Rant addRant(String userId, String hashtag, String text, long time) {
		Rant r = new Rant();
		r.id = String.valueOf(++lastRantId);
		r.userId = userId;
		// "  #Fun" is stored as "Fun".
		r.hashtag = hashtag.trim().replaceFirst("^#+", ""); // stored without its '#'
		r.text = text;
		r.time = time;
		rants.put(r.id, r);
		return r;
	}

	private void addVote(Rant r, String userId, double value, String anonymous, long time) {
		Vote v = new Vote();
		v.userId = userId;
		v.value = value;
		v.anonymous = "Yes".equalsIgnoreCase(anonymous) ? "Yes" : "No";
		v.time = time;
		// Removing before putting moves the voter to the end of the LinkedHashMap. That keeps the
		// map oldest first, which voteList reverses; a plain put would keep the old position.
		r.votes.remove(userId); // a new vote replaces the old one
		r.votes.put(userId, v);
	}

	private void addComment(Rant r, String userId, String text, long time) {
		Comment c = new Comment();
		c.id = String.valueOf(++lastCommentId);
		c.userId = userId;
		c.text = text;
		c.time = time;
		r.comments.add(c);
	}

	/** Social sign-in: the network's id the first time, the returned user_id on later sign-ins. */
	private JSONObject socialSignIn(String id, String handle, String pic) throws JSONException {
		// An id matching a networkId signs in; if several match, the loop keeps the last.
		// Otherwise an id naming a social user signs in that user. Anything else creates a user,
		// so a website account's id never signs in. For example, "g123" first creates user "7",
		// and later "g123" or "7" both find it.
		if (id.length() == 0) {
			return error("Missing user id");
		}
		User found = null;
		for (User u : users.values()) {
			if (id.equals(u.networkId)) {
				found = u;
			}
		}
		if (found == null && users.containsKey(id) && users.get(id).networkId != null) {
			found = users.get(id);
		}
		if (found == null) {
			found = addUser(handle, null, "", pic);
			found.networkId = id;
			return info("User created").put("user", userJson(found));
		}
		return info("User signed in").put("user", userJson(found));
	}

	private JSONObject vote(String me, String rantId, String value, String anonymous) throws JSONException {
		Rant r = rants.get(rantId);
		double v;
		try {
			// An unparsable vote becomes 0, which the range check rejects. The checks run in a
			// fixed order: sign-in, then rant, then own rant, then the range above 0 and at most
			// 5.
			v = Double.parseDouble(value);
		} catch (NumberFormatException e) {
			v = 0;
		}
		if (!users.containsKey(me)) {
			return error("Please sign in to vote");
		} else if (r == null) {
			return error("Rant not found");
		} else if (r.userId.equals(me)) {
			return error("You can not vote on your own rant");
		} else if (v <= 0 || v > 5) {
			return error("A vote is from 1 to 5");
		}
		addVote(r, me, v, anonymous, now());
		return info("Your vote has been recorded").put("rant",
				new JSONObject().put("rant_id", r.id).put("score", score(r)).put("votes", String.valueOf(r.votes.size())));
	}

	private JSONObject commentList(String rantId) throws JSONException {
		Rant r = rants.get(rantId);
		JSONArray list = new JSONArray();
		for (int i = 0; r != null && i < r.comments.size(); i++) {
			Comment c = r.comments.get(i);
			// userJson(null) gives empty user fields when no user has the comment's user_id.
			// Comments come in the order they were added, and a rant with none, or an unknown
			// rant, gives {} with no "rants" key.
			list.put(userJson(users.get(c.userId)).put("id", c.id).put("rant_id", r.id).put("comment", c.text)
					.put("timestamp", String.valueOf(c.time)));
		}
		return list.length() == 0 ? new JSONObject() : new JSONObject().put("rants", list);
	}

	/** The votes on a rant, newest first. */
	private JSONObject voteList(String rantId) throws JSONException {
		Rant r = rants.get(rantId);
		JSONArray list = new JSONArray();
		if (r != null) {
			List<Vote> votes = new ArrayList<Vote>(r.votes.values());
			// Reversing the oldest-first map lists the newest vote first, and a replaced vote
			// counts as newest.
			Collections.reverse(votes);
			for (Vote v : votes) {
				list.put(userJson(users.get(v.userId)).put("vote", num(v.value)).put("anonymous", v.anonymous)
						.put("timestamp", String.valueOf(v.time)));
			}
		}
		return list.length() == 0 ? new JSONObject() : new JSONObject().put("votes", list);
	}

	// ---- lists

	/**
	 * Orders a list of rants or ranters (by their rants) for a list call: highest key first, ties
	 * newest rant first. The Last7days lists keep only what got comments in the window.
	 */
	private <T> List<T> ordered(List<T> in, String order) {
		// Each item's keys are [sort key, newest rant's time, newest rant's id], compared element
		// by element, higher first. rs.get(0) is the newest rant because rantsOf returns its list
		// already ordered. That inner call works on Rants, so it never reaches rantsOf again.
		final Map<T, double[]> keys = new HashMap<T, double[]>();
		List<T> list = new ArrayList<T>();
		for (T t : in) {
			List<Rant> rs = t instanceof Rant ? Collections.singletonList((Rant) t) : rantsOf((User) t);
			double key = key(order, rs);
			// Only the Last7days lists drop items, namely those with no recent comments (key 0).
			if (key > 0 || !order.endsWith("Last7days")) {
				list.add(t);
				keys.put(t, new double[] {key, rs.isEmpty() ? 0 : rs.get(0).time,
						rs.isEmpty() ? 0 : Integer.parseInt(rs.get(0).id)});
			}
		}
		Collections.sort(list, new Comparator<T>() {
			@Override
			public int compare(T a, T b) {
				double[] x = keys.get(a), y = keys.get(b);
				for (int i = 0; i < x.length; i++) {
					// Two unrated items both have negative infinity as their key, which compares
					// equal, so their tie falls through to the times.
					if (x[i] != y[i])
						return Double.compare(y[i], x[i]);
				}
				return 0;
			}
		});
		return list;
	}

	private static double key(String order, List<Rant> rs) {
		// best: an average of 4 gives 4, and an unrated item gives -infinity. worst: an average of
		// 2 gives -2, which ranks above -4 for an average of 4. The none term only affects best
		// and worst.
		double none = votes(rs) == 0 ? Double.NEGATIVE_INFINITY : 0; // unrated last
		if (order.startsWith("best"))
			return none + average(rs);
		if (order.startsWith("worst"))
			return none - average(rs);
		if (order.startsWith("popular"))
			return votes(rs);
		if (order.endsWith("Last7days"))
			return recentComments(rs);
		return 0;
	}

	private List<User> ranters() {
		List<User> list = new ArrayList<User>();
		for (User u : users.values()) {
			if (!rantsOf(u).isEmpty()) {
				list.add(u);
			}
		}
		return list;
	}

	/** A user's rants, newest first. */
	private List<Rant> rantsOf(User u) {
		List<Rant> own = new ArrayList<Rant>();
		for (Rant r : rants.values()) {
			if (r.userId.equals(u.id)) {
				own.add(r);
			}
		}
		return ordered(own, "latest");
	}

	/** {"rants":[...]} or {"users":[...]}, one page of the list. */
	private JSONObject listReply(String key, List<?> list, String me, String[] r, int at, boolean pageNumber)
			throws JSONException {
		JSONArray out = new JSONArray();
		for (Object o : page(list, r, at, pageNumber)) {
			out.put(o instanceof Rant ? rantJson((Rant) o, me) : ranterJson((User) o));
		}
		return new JSONObject().put(key, out);
	}

	/** The page named by r[at] (count) and r[at+1] (offset, or page number). */
	private static <T> List<T> page(List<T> list, String[] r, int at, boolean pageNumber) {
		// A count that is missing or not a number defaults to 12, and an offset defaults to 0.
		// With 30 items, "/12/24" gives items 24 to 29, and page 2 of a Last7days list starts at
		// 24. The offset is clamped to the list, and a negative count gives an empty page.
		int count = number(r, at, 12);
		int from = number(r, at + 1, 0) * (pageNumber ? count : 1);
		from = Math.min(Math.max(from, 0), list.size());
		return list.subList(from, Math.min(list.size(), from + Math.max(count, 0)));
	}

	private static int number(String[] r, int i, int dflt) {
		try {
			// RuntimeException covers both a missing segment (index out of bounds) and text that
			// is not a number.
			return Integer.parseInt(r[i]);
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	// ---- figures

	private static double average(List<Rant> list) {
		double sum = 0;
		int n = 0;
		for (Rant r : list) {
			for (Vote v : r.votes.values()) {
				sum += v.value;
				n++;
			}
		}
		// With no votes the average is 0, so an unrated rant or ranter shows "0".
		return n == 0 ? 0 : sum / n;
	}

	private static int votes(List<Rant> list) {
		int n = 0;
		for (Rant r : list) {
			n += r.votes.size();
		}
		return n;
	}

	private static int recentComments(List<Rant> list) {
		int n = 0;
		for (Rant r : list) {
			for (Comment c : r.comments) {
				// A comment counts only if it is strictly newer than exactly 7*24 hours before the
				// current time.
				if (c.time > now() - WEEK) {
					n++;
				}
			}
		}
		return n;
	}

	private static String score(Rant r) {
		return num(average(Collections.singletonList(r)));
	}

	/** 3.5 -> "3.5", 4.0 -> "4", one decimal at most. */
	private static String num(double d) {
		// 4.96 formats as "5.0" and is then cut to "5"; 3.333 gives "3.3".
		String s = String.format(Locale.US, "%.1f", d);
		return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
	}

	// ---- JSON

	private JSONObject rantJson(Rant r, String me) throws JSONException {
		// my_vote is "" when the caller has not voted, including when no user_id was sent.
		Vote mine = r.votes.get(me);
		return userJson(users.get(r.userId)).put("rant_id", r.id).put("rant", r.text).put("hashtag", r.hashtag)
				.put("score", score(r)).put("timestamp", String.valueOf(r.time))
				.put("votes", String.valueOf(r.votes.size())).put("comments", String.valueOf(r.comments.size()))
				.put("my_vote", mine == null ? "" : num(mine.value));
	}

	private JSONObject ranterJson(User u) throws JSONException {
		List<Rant> own = rantsOf(u);
		return userJson(u).put("votes", String.valueOf(votes(own))).put("rating", num(average(own)))
				.put("last_rant", own.isEmpty() ? "" : own.get(0).text);
	}

	private JSONObject accountJson(User u) throws JSONException {
		return userJson(u).put("user_email", u.email);
	}

	private static JSONObject userJson(User u) throws JSONException {
		JSONObject o = new JSONObject();
		// A null user gives the same keys with empty values, so every list item has user_id,
		// handle and profile_image_url.
		return u == null ? o.put("user_id", "").put("handle", "").put("profile_image_url", "")
				: o.put("user_id", u.id).put("handle", u.handle).put("profile_image_url", u.pic);
	}

	private static JSONObject info(String message) throws JSONException {
		return new JSONObject().put("info", new JSONObject().put("message", message));
	}

	private static JSONObject error(String message) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("message", message));
	}

	private User findHandle(String handle) {
		for (User u : users.values()) {
			// The first match in insertion order wins; only the argument is trimmed, and case is
			// ignored.
			if (u.handle.equalsIgnoreCase(handle.trim())) {
				return u;
			}
		}
		return null;
	}

	/** Lower case, without leading marks like '#' and surrounding blanks. */
	private static String strip(String s, String mark) {
		s = s.trim();
		// Every leading mark is removed: "  ##Fun " becomes "fun".
		while (s.startsWith(mark)) {
			s = s.substring(1);
		}
		return s.toLowerCase(Locale.US);
	}

	/**
	 * Turns a missing parameter into "", so callers can call length, trim or equals without a null
	 * check.
	 */
	private static String str(String s) {
		return s == null ? "" : s;
	}
}
