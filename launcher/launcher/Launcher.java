/*
 * Runs a JUnit test under Robolectric that goes through app start-up as a device would. It gives
 * the package a signature, sets up the splash activity, advances the main looper's clock by the
 * splash delay, and then sets up whichever activity the splash asked to start, using that Intent.
 * It then polls until a ListView with rows appears, prints the visible text of the view tree and
 * draws the decor view into a PNG; main lets the test run as a plain program.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.rantableapplication.SplashScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServers;

/**
 * Does the host's part of starting the app: Android (here Robolectric) creates the launcher
 * activity, the splash delay passes, the activity it asks for is started; then it prints what the
 * home screen shows and saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	/**
	 * Runs this class's tests through JUnitCore and prints each failure's trace; the exit status
	 * is 0 only if every test passed, so a calling script can check it.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		StubServers.start();
		// A device always signs the installed package; Robolectric leaves the signatures null.
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).signatures =
				new Signature[] { new Signature("0123456789abcdef") };

		Robolectric.buildActivity(SplashScreen.class).setup();
		// Robolectric's paused main looper runs posted work only when told to; idleFor moves its
		// clock on by SPLASHTIME, so work posted with up to that delay runs now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreen.SPLASHTIME));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();

		ListView list = null;
		// Up to 200 rounds of 50 ms, about 10 seconds: each sleep gives background loads time,
		// idle runs what they posted to the main thread, and the search is redone because the list
		// may be added late. The loop stops at the first list with a row; after the time-out the
		// screen is printed and drawn as it stands.
		for (int i = 0; i < 200 && (list == null || list.getChildCount() == 0); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			list = find(home.getWindow().getDecorView(), ListView.class);
		}
		View screen = home.getWindow().getDecorView();
		System.out.println("Screen: " + home.getClass().getSimpleName());
		print(screen, "");
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File png = new File(System.getProperty("stubs.out"), "home.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture of the home screen: " + png);
	}

	/**
	 * Searches depth-first, parent before children, so it returns the first match in layout order,
	 * the root itself if it matches, or null.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void print(View view, String indent) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			// Children of a ListView, and the children of each of its rows, get two more spaces: a
			// list reached at "" passes "  " to its rows, and each row passes "    " to its own
			// children.
			String inner = view instanceof ListView || view.getParent() instanceof ListView ? indent + "  " : indent;
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), inner);
			}
		}
	}
}
