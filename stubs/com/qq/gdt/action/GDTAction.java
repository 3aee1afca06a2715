package com.qq.gdt.action;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the ad action tracker, which can't be had here: it keeps the logged actions in order. */
public class GDTAction {
    public static final List<String> actions = new CopyOnWriteArrayList<String>();

    public static void logAction(String action) {
        actions.add(action);
    }

    public static void logAction(String action, JSONObject params) {
        // Keeps the action and the params' JSON text as one string in the list and sends nothing,
        // whereas the real tracker reports each action to the ad platform.
        actions.add(action + " " + params);
    }
}
