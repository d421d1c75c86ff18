// Stand-in for Google Analytics' old Android SDK, which no registry here serves: it logs the start
// and stop of tracking and sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {
	private static final String TAG = "EasyTracker";
	private static EasyTracker instance;

	/**
	 * The context is ignored here, unlike the real EasyTracker, which reads its tracking settings
	 * through it.
	 */
	public static EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.i(TAG, "tracking started for " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.i(TAG, "tracking stopped for " + activity.getClass().getSimpleName());
	}
}
