/*
 * Stand-in for the analytics tracker, a service that cannot be had here. It only writes each hit
 * of the running session to the log; nothing goes to the network.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
	private static GoogleAnalyticsTracker instance;
	private String account;

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null)
			instance = new GoogleAnalyticsTracker();
		return instance;
	}

	public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
		account = accountId;
	}

	public synchronized void trackPageView(String page) {
		Log.i("GoogleAnalyticsTracker", account + " page " + page);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		Log.i("GoogleAnalyticsTracker", account + " event " + category + "/" + action + "/" + label + "=" + value);
	}

	/** Hits are logged as they come, so nothing is left to send. */
	public synchronized boolean dispatch() {
		return true;
	}

	public synchronized void stopSession() {
		account = null;
	}
}
