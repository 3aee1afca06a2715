/*
 * Runs one scripted player session against the plug-in under Robolectric and prints what the game,
 * the ad tracker and the pay server received, without asserting anything. GameActivity plays the
 * host: it owns one IThirdPlatform, builds it as a ThirdPlatform and forwards each lifecycle,
 * intent, activity-result and permission callback to it, so the plug-in learns of these events
 * only through the overrides. session() first puts the configuration and area id into
 * PlatformInterface and then starts the activity and grants the phone-state permission. It then
 * drives login through the login screen, a quick login, a pay against a local PayServer, a price
 * message, logout and exit, tears everything down and prints the records.
 */
package com.galrodex.example;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.galrodex.payserver.PayServer;
import com.galrodex.platform.IThirdPlatform;
import com.galrodex.platform.PlatformInterface;
import com.galrodex.thirdPlatform.DodYSDKLoginActivity;
import com.galrodex.thirdPlatform.ThirdPlatform;
import com.galrodex.ysdk.R;
import com.qq.gdt.action.GDTAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The example host: a game's Activity that loads the plug-in, and one session of a player under
 * Robolectric, printed. It is no test and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /** Stands in for the game's Activity: it does the host's part and no more. */
    public static class GameActivity extends Activity {
        /**
         * Created along with the activity object, so it already exists when onCreate hands it the
         * activity.
         */
        final IThirdPlatform platform = new ThirdPlatform();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Hands the plug-in this activity only after the base Activity is created; session()
            // then reads the permission the plug-in asked for here.
            platform.initWithInstance(this, savedInstanceState);
        }

        @Override
        protected void onResume() {
            super.onResume();
            platform.onResume();
        }

        @Override
        protected void onPause() {
            super.onPause();
            platform.onPause();
        }

        @Override
        protected void onStop() {
            super.onStop();
            platform.onStop();
        }

        @Override
        protected void onRestart() {
            super.onRestart();
            platform.onRestart();
        }

        @Override
        protected void onDestroy() {
            // Unlike the other callbacks, the plug-in is told before super, so its teardown runs
            // while the activity is not yet destroyed.
            platform.onDestroy();
            super.onDestroy();
        }

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            platform.onNewIntent(intent);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            platform.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // super is not called; the result goes only to the plug-in, and this is the path by
            // which the permission grant reaches it.
            platform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Test
    public void session() throws Exception {
        // Set before the activity is built, since building it starts the plug-in; the tests show
        // the channel name comes from this setting only once the plug-in has started.
        PlatformInterface.setDodSdkCfg("ChannelName", "ysdk_example");
        PlatformInterface.setDodSdkCfg("GDTActionSetID", "1100");
        PlatformInterface.setAreaID("1");
        // Every openid starts with 100 coins here, so the order below, which the server is asked
        // as 60 for a 6.0 price, is covered and is delivered without a recharge.
        PayServer payServer = new PayServer(100);

        // setup() runs create, start and resume, so the plug-in has already asked for its
        // permission by the next line.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = game.get();
        System.out.println("asked for " + shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Granting in the shadow application makes later permission checks pass, but Robolectric
        // never answers a request on its own, so the result is delivered by the next line.
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
        // 1024 matches the code the plug-in asked with; the tests show that a denial or another
        // code leaves the SDK unstarted.
        activity.onRequestPermissionsResult(1024, new String[]{READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});

        ThirdPlatform platform = (ThirdPlatform) activity.platform;
        // login() only starts the login screen, and Robolectric records started activities without
        // launching them, so the intent is taken from the shadow and the screen is built by hand.
        platform.login();
        Intent loginScreen = shadowOf(activity).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(DodYSDKLoginActivity.class, loginScreen).setup().get();
        // The WeChat tap sets the route flag to wx and runs the plug-in's callback; the next line
        // shows whether the login closed the screen.
        screen.findViewById(R.id.dod_login_wx).performClick();
        System.out.println("login screen closed: " + screen.isFinishing());

        System.out.println("quickLogin: " + platform.quickLogin());
        platform.doSdkPay("player1", "gem60", payServer.url(), 1, 6f, "order-1");
        // The pay request runs on DodRequest's own thread, so this polls up to 250 × 20 ms = 5 s
        // for the server's check and delivery lines, and goes on quietly if they never come.
        for (int i = 0; i < 250 && payServer.log.size() < 2; i++) Thread.sleep(20);
        // The tests show message 18 with a price turning into a PURCHASE action for the ad
        // tracker.
        platform.DealMessage(18, "{\"Price\":\"6\"}");
        platform.GameToPlatformLogout();
        platform.exitGame();
        // Pause, stop and destroy run through the forwarding overrides, so the plug-in also sees
        // the activity end.
        game.pause().stop().destroy();
        payServer.stop();

        System.out.println("channel: " + platform.getChannelName());
        System.out.println("the game received:");
        // messages is static and is never cleared here, so it holds everything sent since the
        // class was loaded.
        for (String message : PlatformInterface.messages) System.out.println("  " + message);
        System.out.println("the ad tracker logged: " + GDTAction.actions);
        System.out.println("the pay server:");
        for (String line : payServer.log) System.out.println("  " + line);
    }
}
