/*
 * Every call the host makes on a plug-in, from start-up and sign-in to pay, game messages and each
 * Activity callback.
 */
package com.galrodex.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/** Stand-in for the game's platform layer (the host): what it calls on a third-platform plug-in. */
public interface IThirdPlatform {
    void initWithInstance(Activity activity, Bundle savedInstanceState);

    void initThirdSdk();

    String getSdkCountryInfo();

    String getChannelName();

    int login();

    boolean quickLogin();

    void GameToPlatformLogout();

    void doSdkPay(String userID, String productID, String callbackurl, int amount, float price, String orderId);

    void DealMessage(int type, String paramString);

    int exitGame();

    void preventIndulge();

    void attachBaseContext(Context newbase);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onDestroy();

    void onBackPressed();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle outState);

    void onConfigurationChanged(Configuration newConfig);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult);
}
