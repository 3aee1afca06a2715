/*
 * The two choices the login screen passes on, to the one callback given through
 * setDodYSDKLoginCallback.
 */
package com.galrodex.thirdPlatform;

/** What the login screen calls when the user taps WeChat or QQ. */
public interface DodYSDKCallback {
    void dodWXLogin();

    void dodQQLogin();
}
