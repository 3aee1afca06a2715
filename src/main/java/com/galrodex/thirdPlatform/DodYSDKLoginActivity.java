/*
 * Shows the login layout and turns a tap on either button into a route flag plus a call to the
 * static callback. Static state links the screen to its caller: the callback must be set before
 * any tap, and sShowing lets finishActivity close whichever screen is up without the caller
 * holding a reference to it.
 */
package com.galrodex.thirdPlatform;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.galrodex.ysdk.R;

/**
 * The login screen: the user chooses WeChat or QQ. LOGINFLAG keeps the route of the last choice,
 * "wx" or "qq".
 */
public class DodYSDKLoginActivity extends Activity {
    public static String LOGINFLAG = null;
    private static DodYSDKCallback sCallback;
    private static DodYSDKLoginActivity sShowing;

    public static void setDodYSDKLoginCallback(DodYSDKCallback callback) {
        sCallback = callback;
    }

    /** Closes the login screen that is showing; does nothing when none is. */
    public static void finishActivity() {
        if (sShowing != null) {
            sShowing.finish();
            sShowing = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dod_ysdk_login);
        sShowing = this;
        findViewById(R.id.dod_login_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the callback runs, so the callback can already read which
                // route was chosen.
                LOGINFLAG = "wx";
                sCallback.dodWXLogin();
            }
        });
        findViewById(R.id.dod_login_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOGINFLAG = "qq";
                sCallback.dodQQLogin();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The reference is cleared only while it still points here, so an older screen being
        // destroyed leaves a newer screen's reference in place.
        if (sShowing == this) sShowing = null;
        super.onDestroy();
    }
}
