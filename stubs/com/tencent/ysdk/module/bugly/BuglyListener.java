package com.tencent.ysdk.module.bugly;

/** Stand-in for the sign-in, pay and anti-addiction SDK, which can't be had here: only what the plug-in uses. */
public interface BuglyListener {
    String OnCrashExtMessageNotify();

    byte[] OnCrashExtDataNotify();
}
