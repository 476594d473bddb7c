// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Play services Analytics):
// hands out trackers and keeps them; nothing is dispatched to a server.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    /** Every tracker made by newTracker, oldest first. */
    public final List<Tracker> trackers = new ArrayList<>();
    public int localDispatchPeriod = 1800;

    private GoogleAnalytics() {
    }

    /**
     * The context is ignored here, and one instance is kept for the whole JVM.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        localDispatchPeriod = dispatchPeriodInSeconds;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }
}
