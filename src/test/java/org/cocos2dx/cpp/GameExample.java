/*
 * Plays the host process and the game's native side so AppActivity can run under Robolectric. The
 * shadow classes take the place of InApps' and Facebook's native callbacks and record each call in
 * nativeCalls. host wires a fresh billing store into the application's service binding and returns
 * an activity that is built but not started. answerPurchase, signIn and opened then play the
 * store's screen, Facebook's servers and the screens the app opens. The play test drives every
 * helper in turn and prints what native code would receive.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.android.vending.billing.BillingServiceStandIn;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.ralvanix.facebook.Facebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Plays the host and the game's native side (the shadows, named in robolectric.properties). */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Static and never cleared here, so it is shared by all tests in the JVM; AppActivityTest's
     * launch clears it after setup, leaving only the calls made in the test body.
     */
    static final List<String> nativeCalls = new ArrayList<>();
    /**
     * Replaced on each host call, so a test that marks a product owned must do it after host and
     * before the store is queried, as AppActivityTest does before launch.
     */
    static BillingServiceStandIn store;

    @Implements(InApps.class)
    public static class NativeInApps {
        /**
         * The result text is recorded unchanged, for example
         * nativeResultPurchase(result:fail,errorcode:1) after the purchase screen cancels.
         */
        @Implementation protected static void nativeResultDetails(String result) { arrive("nativeResultDetails(" + result + ")"); }
        @Implementation protected static void nativeResultPurchase(String result) { arrive("nativeResultPurchase(" + result + ")"); }
    }

    @Implements(Facebook.class)
    public static class NativeFacebook {
        /**
         * The id is the Facebook user id, so after signIn this records nativeOnLogin(Ada,
         * Lovelace, 1001).
         */
        @Implementation protected void nativeOnLogin(String firstName, String lastName, String id) {
            arrive("nativeOnLogin(" + firstName + ", " + lastName + ", " + id + ")");
        }
        @Implementation protected void nativeOnLogout() { arrive("nativeOnLogout()"); }
    }

    static void arrive(String call) {
        System.out.println("  native <- " + call);
        nativeCalls.add(call);
    }

    /** The store bound, INTERNET granted; AppActivity to launch. */
    static ActivityController<AppActivity> host() throws Exception {
        // A new store on each call keeps products and owned items from an earlier test or relaunch
        // out of this one.
        Application application = RuntimeEnvironment.getApplication();
        store = new BillingServiceStandIn(application);
        store.addProduct("gold_coins", "Gold", "1,000 coins", "EUR", 1990000, "1,99 EUR");
        store.addProduct("no_ads", "No ads", "Removes the ads", "EUR", 2990000, "2,99 EUR");
        // Any bindService call with the Play billing action and package now connects to this
        // store.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(new Intent(
                "com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), null, store);
        shadowOf(application).grantPermissions("android.permission.INTERNET");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the billing library's background task, at once
        // Only built, so callers choose how far to drive the lifecycle, for example setup() or
        // create() alone.
        return Robolectric.buildActivity(AppActivity.class);
    }

    /** The store's purchase screen answers the activity. */
    static void answerPurchase(AppActivity activity) {
        // The buy intent was started for a result; its request code is passed back unchanged so
        // the answer is matched to that request.
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Robolectric does not run the started screen, so it is created by hand; it finishes at
        // once with RESULT_CANCELED and RESPONSE_CODE 1, which reaches native code as
        // result:fail,errorcode:1.
        Activity screen = Robolectric.buildActivity(BillingServiceStandIn.PurchaseScreen.class, intent).create().get();
        activity.onActivityResult(requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** What Facebook's servers answer to a login. */
    static void signIn() {
        // Setting the current token and profile is how the SDK learns of a login; idling the main
        // looper then delivers the callbacks that lead to nativeOnLogin.
        AccessToken.setCurrentAccessToken(
                new AccessToken("token", FacebookSdk.getApplicationId(), "1001", null, null, null, null, null, null));
        Profile.setCurrentProfile(new Profile("1001", "Ada", null, "Lovelace", "Ada Lovelace", null));
        ShadowLooper.idleMainLooper();
    }

    static Intent opened(AppActivity activity) {
        // Takes the next activity started for a result, so each call uses up one launch; if none
        // was started, getNextStartedActivityForResult gives null and this throws a
        // NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        System.out.println("  opened " + intent);
        return intent;
    }

    @Test
    public void play() throws Exception {
        // Sends Robolectric's log, including the FlurryAgent and Facebook tags, to the console, so
        // the run reads as a trace.
        ShadowLog.stream = System.out;
        // setup runs create, start and resume, so the Flurry start and the billing binding happen
        // before the calls below.
        ActivityController<AppActivity> controller = host().setup();
        AppActivity activity = controller.get();
        System.out.println("-- Flurry");
        // Coming after start, this also opens the session that start left pending, logging init
        // KEY and then session start KEY.
        Flurry.initialization("KEY");
        Flurry.logEvent("event:level_done,level:3,score:120");
        System.out.println("-- InApps");
        InApps.requestDetails("gold_coins");
        InApps.requestDetails("unknown");
        InApps.purchase("no_ads");
        answerPurchase(activity);
        InApps.consume("no_ads");
        System.out.println("-- Facebook");
        Facebook.login(true);
        opened(activity);
        signIn();
        System.out.println("  isLogged: " + Facebook.isLogged());
        Facebook.share("https://example.com/game", "https://example.com/icon.png", "My score");
        opened(activity);
        Facebook.shareLink("https://example.com/game", "The game", "Play it");
        opened(activity);
        // nativeOnLogout arrives only once the looper below is idled.
        Facebook.logout();
        ShadowLooper.idleMainLooper();
        // Stopping ends the Flurry session and destroying unbinds the billing store.
        controller.pause().stop().destroy();
    }
}
