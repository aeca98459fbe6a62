/*
 * Builds the three helpers in onCreate, then relays each lifecycle step to those that need it:
 * Flurry gets start and stop, Facebook gets resume, pause and destroy, InApps gets destroy, and
 * InApps and Facebook both get every activity result. Helpers run after super on the way up and
 * before super on the way down, so each sees the activity while it is still in the state it had
 * set up for.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralvanix.facebook.Facebook;

/** The start: joins Flurry, InApps and Facebook, forwarding what they need. */
public class AppActivity extends Activity {
    private Flurry flurry;
    private InApps inApps;
    private Facebook facebook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flurry = new Flurry(this);
        inApps = new InApps();
        // InApps binds the store's billing service here, after its no-argument constructor;
        // AppActivityTest checks that the connection is unbound once onDestroy has run.
        inApps.onCreate(this);
        facebook = new Facebook(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        flurry.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        facebook.onResume();
    }

    @Override
    protected void onPause() {
        facebook.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        flurry.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        inApps.onDestroy();
        facebook.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        inApps.onActivityResult(requestCode, resultCode, data);
        facebook.onActivityResult(requestCode, resultCode, data);
    }
}
