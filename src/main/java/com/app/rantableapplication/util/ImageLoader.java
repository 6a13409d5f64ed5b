/*
 * Loads pictures for ImageViews. A cached bitmap is shown at once; otherwise a placeholder is set,
 * and one of three worker threads downloads and decodes the picture, caches it and posts it back
 * to the main thread. viewUrls records the latest URL asked for each view, so a picture that
 * arrives after its view was reused for another URL is not shown. displayImage must be called on
 * the main thread, since it touches the views and the map that the posted callbacks read.
 */
package com.app.rantableapplication.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.app.rantableapplication.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures from URLs in ImageViews: placeholder first, then the picture loaded off the
 * main thread and kept in a memory cache.
 */
public class ImageLoader {

	private static ImageLoader instance;

	private final LruCache<String, Bitmap> cache;
	// The url each view should show now (the views' tags belong to the adapters).
	private final Map<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ImageLoader() {
		// An eighth of the heap limit, counted in bytes through sizeOf; with a 256 MB limit the
		// cache holds up to 32 MB of bitmaps and drops the least recently used ones past that.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public void displayImage(String url, ImageView imageView) {
		displayImage(url, imageView, R.drawable.placeholder);
	}

	public void displayImage(final String url, final ImageView imageView, int placeholderResId) {
		viewUrls.put(imageView, url);
		// Because the URL is recorded first, an empty URL also stops any download still pending
		// for this view from being shown.
		if (url == null || url.length() == 0) {
			imageView.setImageResource(placeholderResId);
			return;
		}
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(placeholderResId);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(url);
				// A failed download is not cached and the placeholder stays; the next request for
				// that URL tries again.
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(viewUrls.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap loadBitmap(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			// decodeStream returns null for data that isn't a picture, which the caller treats
			// like a failed download.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
