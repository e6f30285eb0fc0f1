/*
 * newTracker reads only the ga_trackingId string of the configuration XML and ignores every other
 * setting. A resource that cannot be read gives a tracker with a null ID.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

/**
 * Stand-in for Google Analytics v3 of play-services-analytics (not served here): trackers reach
 * no service.
 */
public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    /** The tracker for the configuration in the given XML resource (its ga_trackingId string). */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        try (XmlResourceParser parser = context.getResources().getXml(configResId)) {
            boolean inTrackingId = false;
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlResourceParser.START_TAG) {
                    inTrackingId = "string".equals(parser.getName())
                            && "ga_trackingId".equals(parser.getAttributeValue(null, "name"));
                } else if (event == XmlResourceParser.TEXT && inTrackingId) {
                    trackingId = parser.getText().trim();
                }
            }
        } catch (Exception e) {
            Log.e("GAv4", "Could not read the tracker configuration " + configResId, e);
        }
        return new Tracker(trackingId);
    }
}
