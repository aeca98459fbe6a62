/*
 * Connects an Android activity to the Facebook SDK for login, link sharing and app-event
 * activation, and reports profile changes to native code. The constructor stores itself in the
 * static field self, initializes the SDK and builds the callback manager, login callback and
 * trackers. The static methods reach the activity through self, so one instance must be
 * constructed first. The host activity must forward its result and lifecycle calls to the matching
 * instance methods. Login results then reach the callback, and profile changes are passed to the
 * two native methods.
 */
package com.ralvanix.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Facebook {
    Activity activity;
    CallbackManager callbackManager;
    AccessToken accessToken;
    FacebookCallback facebookCallback;
    AccessTokenTracker accessTokenTracker;
    ProfileTracker profileTracker;

    public Facebook(Activity _activity)
    {
        // Assigned before SDK setup so the static methods can use this instance even if a later
        // step throws.
        self = this;
        activity = _activity;
        FacebookSdk.sdkInitialize( activity );
        // An exception in any step is only logged, and the steps after it are skipped.
        try {
            createCallbackManager();
            createFacebookCallback();
            createAccessTokenTracker();
            // Runs after the manager and callback are created because it passes both; swapping the
            // order would register nulls.
            LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
            createProfileTracker();
        }catch (Exception e) {
            Log.d("FB", e.toString());
        }
    }

    public static void login(final boolean share_friends) {
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList to allow the
        // add below.
        List<String> list = new ArrayList<>(Arrays.asList("public_profile"));
        if( share_friends ) {
            list.add( "user_friends");
        }
        // Needs self set by the constructor; if no instance exists, this throws a
        // NullPointerException.
        LoginManager.getInstance().logInWithReadPermissions( self.activity, list);
    }

    public static void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Builds a link post with an image and a description, then opens the share dialog over the
     * stored activity.
     */
    public static void share( final String url, final String image_url, final String description ) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .setImageUrl(Uri.parse( image_url ))
                .setContentDescription( description)
                .build();
        ShareDialog.show(self.activity, content);
    }

    /**
     * Same as share but sets a title instead of an image.
     */
    public static void shareLink( final String url, final String title, final String description ) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .setContentTitle(title)
                .setContentDescription( description)
                .build();
        ShareDialog.show(self.activity, content);
    }

    /**
     * Only checks that the SDK holds a current token.
     */
    public static boolean isLogged() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Called from the host activity's onResume so app events are logged for this activity.
     */
    public void onResume() {
        AppEventsLogger.activateApp( activity );
    }

    public void onPause() {
        AppEventsLogger.deactivateApp( activity );
    }

    public void onDestroy() {
        // Stops the trackers created in the constructor.
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
    }

    public void onActivityResult( int requestCode, int resultCode, Intent data) {
        // Without this forwarding, login results never reach facebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private boolean createCallbackManager() {
        callbackManager = CallbackManager.Factory.create();

        return true;
    }

    private boolean createFacebookCallback() {
        facebookCallback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("FB", "onSuccess");
            }

            @Override
            public void onCancel() {
                Log.d("FB", "onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("FB", exception.toString());
            }
        };
        return true;
    }

    private boolean createAccessTokenTracker() {
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged( AccessToken oldAccessToken, AccessToken currentAccessToken) {
                Log.d("FB", "onCurrentAccessTokenChanged");
            }
        };
        // A snapshot taken at construction; the token tracker does not update this field.
        accessToken = AccessToken.getCurrentAccessToken();
        return true;
    }

    private boolean createProfileTracker() {
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                Log.d("FB", "onCurrentProfileChanged");
                // A non-null profile is treated as a login and a null profile as a logout.
                if( currentProfile != null ) {
                    nativeOnLogin(currentProfile.getFirstName(), currentProfile.getLastName(), currentProfile.getId());
                }
                else {
                    nativeOnLogout();
                }
            }
        };
        return true;
    }

    private native void nativeOnLogin( final String first_name, final String last_name, final String id);
    private native void nativeOnLogout();

    /**
     * The single shared instance used by the static methods; a later construction replaces it.
     */
    static Facebook self;
}
