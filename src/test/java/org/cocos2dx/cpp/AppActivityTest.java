package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.GameExample.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.NativeProtocol;
import com.facebook.login.LoginManager;
import com.ralvanix.facebook.Facebook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private ActivityController<AppActivity> controller;

    @Before
    public void newProcess() throws Exception {
        // Flurry's static flags outlive a test.
        for (String flag : Arrays.asList("initialized", "started")) {
            Field field = Flurry.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
        controller = host();
    }

    @After
    public void destroy() {
        if (!controller.get().isDestroyed()) {
            controller.destroy();
        }
    }

    private void launch() {
        controller.setup();
        LoginManager.getInstance().logOut();
        ShadowLooper.idleMainLooper();
        nativeCalls.clear();
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private Intent facebookActivityStarted() {
        Intent intent = opened(controller.get());
        assertEquals("com.facebook.FacebookActivity", intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void theHostRunsTheActivityThroughItsLifecycleWithTheThreePartsJoined() {
        controller.create();
        Flurry.initialization("KEY");
        controller.start().resume();
        ShadowLooper.idleMainLooper();
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("init KEY", "session start KEY", "session end"), logs("FlurryAgent"));
        List<String> appEvents = logs("com.facebook.appevents.AppEventsLogger");
        assertTrue(appEvents.get(0).startsWith("activateApp") && appEvents.get(1).startsWith("deactivateApp"));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void flurryStartedBeforeInitializationStartsTheSessionThenLogsEventsWithTheWholeParsedMap() {
        controller.setup();
        Flurry.logEvent("event:early");
        Flurry.initialization("KEY");
        Flurry.logEvent("event:level_done,level:3,time:1:05");
        assertEquals(Arrays.asList("init KEY", "session start KEY", "event level_done {event=level_done, level=3, time=1:05}"),
                logs("FlurryAgent"));
    }

    @Test
    public void storeAnswersReachNativeCode() {
        launch();
        InApps.requestDetails("gold_coins");
        InApps.requestDetails("unknown");
        InApps.purchase("no_ads");
        answerPurchase(controller.get());
        assertEquals(Arrays.asList("nativeResultDetails(result:ok,id:gold_coins,title:Gold,description:1\u0001000 coins,"
                + "currency:EUR,pricevalue:1.99,pricetext:1\u000199 EUR)", "nativeResultDetails(result:fail)",
                "nativeResultPurchase(result:fail,errorcode:1)"), nativeCalls);
    }

    @Test
    public void purchasingAnOwnedProductIsRefusedByTheLicenceCheckAndConsumingItLeavesTheStoreWithoutIt() throws Exception {
        store.markOwned("no_ads");
        launch();
        InApps.purchase("no_ads");
        assertEquals(Arrays.asList("nativeResultPurchase(result:fail)"), nativeCalls);
        InApps.consume("no_ads");
        InApps.purchase("no_ads"); // not owned now: the purchase screen opens
        assertNotNull(shadowOf(controller.get()).getLastIntentSenderRequest());
    }

    @Test
    public void loginAsksForItsPermissionsAndACanceledResultReachesTheLoginCallback() throws Exception {
        launch();
        Facebook.login(false);
        assertEquals(new HashSet<>(Arrays.asList("public_profile")), permissions(facebookActivityStarted()));
        Facebook.login(true);
        Intent login = facebookActivityStarted();
        assertEquals(new HashSet<>(Arrays.asList("public_profile", "user_friends")), permissions(login));
        shadowOf(controller.get()).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(logs("FB").contains("onCancel"));
    }

    private static Object permissions(Intent login) throws Exception {
        Object request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Method getPermissions = request.getClass().getDeclaredMethod("getPermissions");
        getPermissions.setAccessible(true);
        return getPermissions.invoke(request);
    }

    @Test
    public void afterARelaunchSignInAndLogoutReachNativeCodeOnceAndIsLoggedFollowsTheToken() throws Exception {
        launch();
        controller.destroy();
        controller = host();
        launch();
        signIn();
        assertTrue(Facebook.isLogged());
        Facebook.logout();
        ShadowLooper.idleMainLooper();
        assertFalse(Facebook.isLogged());
        assertEquals(Arrays.asList("nativeOnLogin(Ada, Lovelace, 1001)", "nativeOnLogout()"), nativeCalls);
    }

    @Test
    public void shareAndShareLinkOpenTheShareDialogForTheirLink() {
        launch();
        Facebook.share("https://example.com/a", "https://example.com/a.png", "A");
        assertEquals("https://example.com/a", sharedLink());
        Facebook.shareLink("https://example.com/b", "B", "Bee");
        assertEquals("https://example.com/b", sharedLink());
    }

    private String sharedLink() {
        return facebookActivityStarted().getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_ARGS)
                .getBundle(NativeProtocol.WEB_DIALOG_PARAMS).getString("link");
    }
}
