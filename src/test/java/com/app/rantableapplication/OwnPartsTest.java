/*
 * Checks two picture helpers with real pixels: Robolectric's NATIVE graphics mode decodes real
 * JPEG data, so sizes and Bitmap identity are genuine. ImageProcessing.scaleImage is given a large
 * picture and a text file. ImageLoader is given an uploaded photo shown in three ImageViews, one
 * of which is rebound before its download ends.
 */
package com.app.rantableapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.app.rantableapplication.util.AppConstants;
import com.app.rantableapplication.util.ImageLoader;
import com.app.rantablesettings.ImageProcessing;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The picture parts the profile and list screens rest on, with real pixels. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OwnPartsTest extends AppTestBase {

	/**
	 * Every file goes to this application's cache directory, and the helpers that need a Context
	 * use it.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void scaleImageShrinksALargePictureAndRefusesOtherFiles() throws Exception {
		File big = picture("big.jpg", 1800, 900);
		byte[] jpeg = ImageProcessing.scaleImage(app, Uri.fromFile(big), big.getPath());
		Bitmap scaled = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// 1800 x 900 comes back as 600 x 300. Both sides shrink by the same factor of 3, so the
		// 2:1 shape is kept.
		assertEquals(600, scaled.getWidth());
		assertEquals(300, scaled.getHeight());

		File text = new File(app.getCacheDir(), "note.txt");
		FileOutputStream out = new FileOutputStream(text);
		out.write("not a picture".getBytes("UTF-8"));
		out.close();
		try {
			// Bytes that do not decode as a picture must raise IOException; returning normally
			// fails the test.
			ImageProcessing.scaleImage(app, Uri.fromFile(text), text.getPath());
			fail("a text file was scaled");
		} catch (IOException expected) {
		}
	}

	@Test
	public void imageLoaderShowsWhatAViewWantsNowAndCachesPictures() throws Exception {
		File photo = picture("face.jpg", 40, 30);
		String url = AppConstants.uploadOnAmazon("face" + System.nanoTime() + ".jpg", photo.getPath());
		ImageLoader loader = ImageLoader.getInstance(app);
		final ImageView recycled = new ImageView(app), first = new ImageView(app), second = new ImageView(app);
		loader.displayImage(url, recycled);
		// The row is bound again to a user without a picture before the download ends.
		loader.displayImage("", recycled);
		Bitmap placeholder = bitmap(recycled);
		loader.displayImage(url, first);
		// The picture is 40 pixels wide, so a width of 40 means the downloaded bitmap, not the
		// placeholder.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return bitmap(first).getWidth() == 40;
			}
		});
		loader.displayImage(url, second);
		// assertSame needs the second view to get the very same Bitmap object, which shows it came
		// from the cache and not from a new decode.
		assertSame(bitmap(first), bitmap(second));
		idle();
		// After the pending work has run, the recycled view still holds the placeholder, so the
		// earlier download did not overwrite it.
		assertSame(placeholder, bitmap(recycled));
	}

	private File picture(String name, int width, int height) throws Exception {
		File file = new File(app.getCacheDir(), name);
		// A new TYPE_INT_RGB image starts with all pixels zero. Only its size matters here.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	private static Bitmap bitmap(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}
}
