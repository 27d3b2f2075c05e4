/*
 * Creates the shared Google Analytics tracker and starts its session; tracker stays null until
 * init runs.
 */
package com.alvolor.linebreaker.comunicaciones;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class GAnalytics {
	public static GoogleAnalyticsTracker tracker;
	public static void init(Context c)
	{
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-00000000-0", 5, c);
	}
}
