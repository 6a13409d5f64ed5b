/*
 * Reads a picture file in passes. It first reads only the size, then decodes with a power-of-two
 * subsample, then scales exactly so the longer side is at most MAX_SIDE. The result is returned as
 * JPEG at quality 80.
 */
package com.app.rantablesettings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Scales a picture down for upload.
 */
public class ImageProcessing {

	private static final int MAX_SIDE = 600;

	/**
	 * Returns the picture at path, its longer side at most MAX_SIDE pixels, as JPEG bytes.
	 */
	public static byte[] scaleImage(Context context, Uri uri, String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		// A file BitmapFactory can't read reports no size, so it fails here before any pixels are
		// decoded.
		if (longer <= 0) {
			throw new IOException("Can't decode the picture " + path);
		}

		int sampleSize = 1;
		// Doubles the sample size while the halved result would still be at least MAX_SIDE, so the
		// decode stays at or above it: for 4000 px the loop tries 2000, then 1000, and stops at a
		// sample size of 4, so about 1000 px are decoded.
		while (longer / (sampleSize * 2) >= MAX_SIDE) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("Can't decode the picture " + path);
		}

		longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer > MAX_SIDE) {
			// For example, 1000x750 becomes 600x450; a picture already within 600 px keeps its
			// size.
			float scale = (float) MAX_SIDE / longer;
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}
}
