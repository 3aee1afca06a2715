/*
 * Keeps configuration and messages in static fields that last across tests until cleared; every
 * message passes through toGame.
 */
package com.galrodex.platform;

import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's platform layer (the host): the static bridge back to the game. It keeps
 * the configuration and area id that the host gives it, and logs and records each message sent to
 * the game, in order, as "name values".
 */
public class PlatformInterface {
    public static final List<String> messages = new CopyOnWriteArrayList<String>();
    private static final Map<String, String> sdkCfg = new HashMap<String, String>();
    private static String areaID;

    public static void setDodSdkCfg(String key, String value) {
        sdkCfg.put(key, value);
    }

    public static String GetDodSdkCfg(String key) {
        return sdkCfg.get(key);
    }

    public static void setAreaID(String id) {
        areaID = id;
    }

    public static String getAreaID() {
        return areaID;
    }

    public static void sendU3dMessage(String name, JSONObject params) {
        toGame(name + " " + params);
    }

    public static void onLoginSuccess(JSONObject token) {
        toGame("onLoginSuccess " + token);
    }

    public static void onLoginCancel(JSONObject params) {
        toGame("onLoginCancel " + params);
    }

    public static void onPayCancel(int code) {
        toGame("onPayCancel " + code);
    }

    public static void PlatformToGameLogout() {
        toGame("PlatformToGameLogout");
    }

    public static void OnPlatformExit(boolean exit) {
        toGame("OnPlatformExit " + exit);
    }

    private static void toGame(String message) {
        Log.i("PlatformInterface", message);
        messages.add(message);
    }
}
