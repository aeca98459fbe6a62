/*
 * Starts a Flurry analytics session only after both initialization and onStart have run, in either
 * order, and logs events once it is initialized. All state is static, so the constructor must
 * store the activity before initialization uses it.
 */
package org.cocos2dx.cpp;

import com.flurry.android.FlurryAgent;

public class Flurry {
    public Flurry(AppActivity _app)
    {
        app = _app;
    }

    public static void initialization( String _appID ) {
        appID = _appID;
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.init(app, appID);
        initialized = true;
        // This covers onStart running first. It sets started, and the session opens here once the
        // app id arrives.
        if( started ) {
            FlurryAgent.onStartSession(app, appID);
        }
    }

    protected void onStart() {
        started = true;
        if( initialized ) {
            FlurryAgent.onStartSession(app, appID);
        }
    }

    protected void onStop() {
        if( initialized ) {
            FlurryAgent.onEndSession(app);
        }
    }

    /**
     * Unpacks an encoded string, takes its "event" value as the name and its map as parameters.
     * Before initialization, events are dropped.
     */
    public static void logEvent( String _event )
    {
        if( initialized ) {
            ParamCollection pc = new ParamCollection();
            pc.fromString( _event );
            final String event = pc.value("event");

            FlurryAgent.logEvent(event, pc.Map());
        }
    }
    private static AppActivity app;
    private static boolean initialized = false;
    private static boolean started = false;
    private static String appID;
}
