/*
 * Answers the OAuth 1.0a sign-in and status-posting calls of twitter4j over an HttpServer handler.
 * A request token records its callback, and approving on the authorize page issues a verifier and
 * redirects. A matching verifier then trades the request token for an access token, which every
 * later API path must carry. handle is synchronized, so the token maps and the tweet counter are
 * shared under one lock.
 */
package stubs;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for Twitter's service (api.twitter.com, upload.twitter.com): a plain sign-in and posting
 * stand-in answering the calls twitter4j 4.0.7 makes for util.TwitterAPI, not a rebuild. It signs in
 * as the local account (twitter.id, twitter.name in ${stubs.accounts}) and keeps each posted status
 * in ${stubs.out}/twitter/tweets.log ("n<TAB>text") with its picture as media-n.png.
 * OAuth signatures are not checked; the request token -> verifier -> access token chain is.
 */
public class TwitterStandIn implements HttpHandler {

	private static final String PROFILE_IMAGE = "https://api.twitter.com/stub/profile.png";
	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final SecureRandom random = new SecureRandom();

	// request token -> {callback, verifier (once approved)}
	private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
	private final Set<String> accessTokens = new HashSet<String>();
	private int tweets = 0;

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = StubServers.parseForm(ex.getRequestURI().getRawQuery());
		byte[] body = StubServers.readBody(ex);
		// the OAuth values: twitter4j sends some in the header, others (callback, verifier) in the form body
		Map<String, String> oauth = oauthParams(ex.getRequestHeaders().getFirst("Authorization"));
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			oauth.putAll(StubServers.parseForm(new String(body, "UTF-8")));
		}
		try {
			if (path.equals("/oauth/request_token")) {
				String callback = oauth.get("oauth_callback");
				if (callback == null) {
					send(ex, 401, "text/plain", "Callback URL required");
					return;
				}
				String token = newToken();
				requestTokens.put(token, new String[] {callback, null});
				send(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + newToken()
						+ "&oauth_callback_confirmed=true");
			} else if (path.equals("/oauth/authorize")) {
				authorize(ex, query.get("oauth_token"), "1".equals(query.get("approve")));
			} else if (path.equals("/oauth/access_token")) {
				String verifier = oauth.get("oauth_verifier");
				String[] request = requestTokens.get(oauth.get("oauth_token"));
				if (request == null || request[1] == null || !request[1].equals(verifier)) {
					send(ex, 401, "text/plain", "Invalid request token or verifier");
					return;
				}
				requestTokens.remove(oauth.get("oauth_token"));
				String token = account("twitter.id") + "-" + newToken();
				accessTokens.add(token);
				send(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + newToken()
						+ "&user_id=" + account("twitter.id") + "&screen_name=" + account("twitter.name"));
			} else if (path.equals("/stub/profile.png")) {
				BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
				for (int x = 0; x < 48; x++) {
					for (int y = 0; y < 48; y++) {
						image.setRGB(x, y, new Color(29, 161, 242).getRGB());
					}
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				send(ex, 200, "image/png", png.toByteArray());
			} else if (!accessTokens.contains(oauth.get("oauth_token"))) {
				send(ex, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
			} else if (path.equals("/1.1/account/verify_credentials.json")) {
				send(ex, 200, "application/json", user().toString());
			} else if (path.equals("/1.1/statuses/update_with_media.json")) {
				updateWithMedia(ex, body);
			} else {
				send(ex, 404, "application/json", "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}");
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	// The sign-in page shown in the app's WebView; its approve link redirects to the app's callback.
	private void authorize(HttpExchange ex, String token, boolean approve) throws IOException {
		String[] request = requestTokens.get(token);
		if (request == null) {
			send(ex, 401, "text/html", "<html><body>This request token is invalid or expired.</body></html>");
		} else if (approve) {
			request[1] = newToken();
			String sep = request[0].contains("?") ? "&" : "?";
			ex.getResponseHeaders().set("Location", request[0] + sep + "oauth_token=" + token + "&oauth_verifier=" + request[1]);
			ex.sendResponseHeaders(302, -1);
			ex.close();
		} else {
			send(ex, 200, "text/html", "<html><body><p>Sign in to Twitter as @" + account("twitter.name")
					+ "?</p><a href=\"/oauth/authorize?oauth_token=" + token + "&approve=1\">Authorize app</a></body></html>");
		}
	}

	private void updateWithMedia(HttpExchange ex, byte[] body) throws IOException, JSONException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, byte[]> parts = multipart(body, type.substring(type.indexOf("boundary=") + 9));
		if (parts.get("status") == null) {
			send(ex, 400, "application/json", "{\"errors\":[{\"code\":170,\"message\":\"Missing required parameter: status.\"}]}");
			return;
		}
		String text = new String(parts.get("status"), "UTF-8");
		int n = ++tweets;
		File dir = new File(System.getProperty("stubs.out"), "twitter");
		dir.mkdirs();
		for (Map.Entry<String, byte[]> part : parts.entrySet()) {
			if (part.getKey().startsWith("media")) {
				OutputStream out = new FileOutputStream(new File(dir, "media-" + n + ".png"));
				out.write(part.getValue());
				out.close();
			}
		}
		Writer log = new OutputStreamWriter(new FileOutputStream(new File(dir, "tweets.log"), true), "UTF-8");
		log.write(n + "\t" + text.replace("\n", " ") + "\n");
		log.close();

		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		JSONObject status = new JSONObject();
		// Ids are 1000000000 plus the counter, so the first status gets 1000000001, unlike
		// Twitter's large snowflake ids. The counter starts at zero for each new handler, so the
		// numbers restart with it.
		status.put("id", 1000000000L + n);
		status.put("id_str", String.valueOf(1000000000L + n));
		status.put("text", text);
		status.put("created_at", format.format(new Date()));
		status.put("user", user());
		send(ex, 200, "application/json", status.toString());
	}

	private JSONObject user() throws IOException, JSONException {
		JSONObject user = new JSONObject();
		user.put("id", Long.parseLong(account("twitter.id")));
		user.put("id_str", account("twitter.id"));
		user.put("name", account("twitter.name"));
		// Both fields take twitter.name, whereas Twitter keeps a separate display name and handle.
		user.put("screen_name", account("twitter.name"));
		user.put("profile_image_url", PROFILE_IMAGE.replace("https:", "http:"));
		user.put("profile_image_url_https", PROFILE_IMAGE);
		return user;
	}

	private static String account(String key) throws IOException {
		Properties accounts = new Properties();
		InputStream in = new FileInputStream(System.getProperty("stubs.accounts"));
		try {
			accounts.load(in);
		} finally {
			in.close();
		}
		return accounts.getProperty(key);
	}

	// The oauth_* values of an "Authorization: OAuth k="v", ..." header.
	private static Map<String, String> oauthParams(String header) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (header != null) {
			Matcher m = OAUTH_PARAM.matcher(header);
			while (m.find()) {
				params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
			}
		}
		return params;
	}

	// The parts of a multipart/form-data body by their field name.
	private static Map<String, byte[]> multipart(byte[] body, String boundary) throws IOException {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String text = new String(body, "ISO-8859-1"); // one char per byte
		String delimiter = "--" + boundary.replace("\"", "");
		int start = text.indexOf(delimiter);
		while (start >= 0) {
			int headersStart = start + delimiter.length() + 2;
			int headersEnd = text.indexOf("\r\n\r\n", headersStart);
			int next = text.indexOf("\r\n" + delimiter, headersStart);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(text.substring(headersStart, headersEnd));
			if (name.find()) {
				parts.put(name.group(1), text.substring(headersEnd + 4, next).getBytes("ISO-8859-1"));
			}
			start = next + 2;
		}
		return parts;
	}

	private static String newToken() {
		return new java.math.BigInteger(130, random).toString(36);
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		send(ex, status, type + "; charset=utf-8", text.getBytes("UTF-8"));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
