// Stand-in for the Facebook Android SDK 3.x Request (Graph API service, not rebuilt): the me-request answers the local account; a "me/photos" POST keeps the picture and its message under ${stubs.out}/facebook.
package com.facebook;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Date;

import android.os.Bundle;
import android.util.Log;

import com.facebook.model.GraphUser;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback, String version) {
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	// Answers the local account on a background thread.
	public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String id = Session.account("facebook.id");
				final String name = Session.account("facebook.name");
				callback.onCompleted(new GraphUser() {
					@Override
					public String getId() {
						return id;
					}

					@Override
					public String getName() {
						return name;
					}
				}, new Response());
			}
		}).start();
	}

	// Does the request's work off the main thread; only a photo post has any.
	Response run() {
		if ("me/photos".equals(graphPath) && httpMethod == HttpMethod.POST) {
			try {
				savePhoto(parameters.getByteArray("picture"), parameters.getString("message"));
			} catch (IOException e) {
				Log.e("Request", "photo not kept", e);
			}
		}
		return new Response();
	}

	private static synchronized void savePhoto(byte[] picture, String message) throws IOException {
		File dir = new File(System.getProperty("stubs.out"), "facebook");
		dir.mkdirs();
		int n = 1;
		while (new File(dir, "photo-" + n + ".png").exists()) {
			n++;
		}
		File photo = new File(dir, "photo-" + n + ".png");
		OutputStream out = new FileOutputStream(photo);
		try {
			out.write(picture);
		} finally {
			out.close();
		}
		Writer log = new FileWriter(new File(dir, "posts.log"), true);
		try {
			log.write(new Date() + " " + Session.account("facebook.id") + " " + photo.getName() + " " + picture.length + " bytes\t" + message + "\n");
		} finally {
			log.close();
		}
	}
}
