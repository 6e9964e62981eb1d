package com.google.firebase.crash;

import android.util.Log;

/**
 * Stand-in for the crash reporting service, which can't be had here: messages and reports go to
 * the device log instead of the service.
 */
public class FirebaseCrash {
	private static final String TAG = "FirebaseCrash";

	public static void log(String message) {
		Log.i(TAG, message);
	}

	public static void report(Throwable throwable) {
		Log.e(TAG, "report", throwable);
	}
}
