/*
 * Process-wide static state and helpers: the signed-in user's id, name and picture, and a stack
 * through which the Google+ sign-in reaches its waiting client. It also holds lazily created
 * fonts, toast and keyboard helpers, a blocking form POST that returns the reply as text, and a
 * blocking upload to Amazon S3. None of this is tied to one screen, so whatever a screen sets here
 * stays for the life of the process.
 */
package com.app.rantableapplication.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Stack;

/**
 * The signed-in user, fonts and small helpers shared by the screens.
 */
public class AppConstants {

	/**
	 * Empty strings here mean no user is signed in; the tests reset the fields to that before each
	 * run.
	 */
	public static String LOGGED_IN_USERID = "";
	public static String LOGGED_IN_USERNAME = "";
	public static String LOGGED_IN_USER_PIC = "";

	// The Google+ login pops the waiting UpdatePlusClient from here.
	public static Stack<Object> mStack = new Stack<Object>();

	private static final String S3_BUCKET = "rantable-uploads";
	private static final String S3_ACCESS_KEY = "YOUR_AWS_ACCESS_KEY";
	private static final String S3_SECRET_KEY = "YOUR_AWS_SECRET_KEY";

	private static Typeface leagueGothic;
	private static Typeface magraRegular;
	private static Typeface magraBold;

	/**
	 * Each typeface is created on first request from the caller's assets and then reused for the
	 * life of the process.
	 */
	public static Typeface getLeagueGothicFont(AssetManager assets) {
		if (leagueGothic == null) {
			leagueGothic = Typeface.createFromAsset(assets, "LeagueGothic.otf");
		}
		return leagueGothic;
	}

	public static Typeface getMagraRegularFont(AssetManager assets) {
		if (magraRegular == null) {
			magraRegular = Typeface.createFromAsset(assets, "Magra-Regular.ttf");
		}
		return magraRegular;
	}

	public static Typeface getMagraBoldFont(AssetManager assets) {
		if (magraBold == null) {
			magraBold = Typeface.createFromAsset(assets, "Magra-Bold.ttf");
		}
		return magraBold;
	}

	public static void displayToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void hideSoftInput(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	// Base64 for the Basic auth headers.
	public static String encodeString(String text) {
		// NO_WRAP keeps the output on one line, since a line break inside a header value would
		// break the header; for example, "a:b" gives "YTpi".
		return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}

	public static boolean isValidEmail(String email) {
		// A null address is rejected without calling the matcher; otherwise the whole string must
		// match Android's e-mail pattern.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	// The app's settings (the anonymous-voting toggle).
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("com.app.rantableapplication", Context.MODE_PRIVATE);
	}

	/**
	 * POSTs the form body to the url and returns the reply's text, or "fail".
	 */
	public static String sendRequestViaPost(String url, String body) {
		HttpURLConnection connection = null;
		try {
			// Blocks until the reply is read, so it must run off the main thread, as it does in
			// the tasks that call it.
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();

			// For status 400 and above, the body comes from the error stream, so the caller gets
			// the server's error page as the result (for example an HTML 502 page) rather than an
			// exception; if that stream is null, the result is the empty string.
			InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					reply.write(buffer, 0, read);
				}
				in.close();
			}
			return reply.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while connecting, sending or reading gives the literal "fail", which
			// is not JSON, so callers that parse the result treat it as an error.
			return "fail";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Puts the file into the S3 bucket under fileName (public-read) and returns its URL.
	 */
	public static String uploadOnAmazon(String fileName, String filePath) {
		AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials(S3_ACCESS_KEY, S3_SECRET_KEY));
		PutObjectRequest request = new PutObjectRequest(S3_BUCKET, fileName, new File(filePath));
		// Public-read lets anyone fetch the returned URL without signing the request; putObject
		// blocks, and its exceptions pass to the caller.
		request.setCannedAcl(CannedAccessControlList.PublicRead);
		s3Client.putObject(request);
		return "https://" + S3_BUCKET + ".s3.amazonaws.com/" + fileName;
	}
}
