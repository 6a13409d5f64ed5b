// Stand-in for the Facebook Android SDK 3.x AppEventsLogger (app-event analytics, not rebuilt): nothing is reported here.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

	public static void activateApp(Context context) {
	}
}
