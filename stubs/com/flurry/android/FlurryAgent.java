// Stand-in for the Flurry service: it keeps whether a session runs and logs what it would send.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Unlike Flurry's SDK, which sends to its servers, these methods only write to the Android log.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled;
    private static boolean sessionActive;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String apiKey) {
        if (logEnabled) {
            Log.d(TAG, "init " + apiKey);
        }
    }

    public static void onStartSession(Context context, String apiKey) {
        sessionActive = true;
        Log.i(TAG, "session start " + apiKey);
    }

    public static void onEndSession(Context context) {
        if (sessionActive) {
            sessionActive = false;
            Log.i(TAG, "session end");
        }
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "event " + eventId + " " + parameters);
    }
}
