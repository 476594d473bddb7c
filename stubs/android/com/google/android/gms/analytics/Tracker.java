// Stand-in for com.google.android.gms.analytics.Tracker (Google Play services Analytics):
// keeps every sent hit, merged with the tracker's own fields, instead of dispatching it.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    public final String trackingId;
    public boolean advertisingIdCollection;
    public String screenName;
    /** The sent hits in order, each with "&tid" and, once set, "&cd" (screen name). */
    public final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<>());

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * Only the flag is kept here. The real call makes the tracker collect the advertising id,
     * while this flag changes nothing in the sent hits.
     */
    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>();
        hit.put("&tid", trackingId);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        hit.putAll(params);
        sentHits.add(hit);
    }
}
