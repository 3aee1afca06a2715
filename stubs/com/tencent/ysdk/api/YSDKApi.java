package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the sign-in, pay and anti-addiction SDK, which can't be had here: only what the
 * plug-in uses. login signs the user in at once with an open id and tokens it makes; recharge
 * answers unpaid unless a test's own call set it paid.
 */
public class YSDKApi {
    /** The calls that only need to reach the SDK, by name, in order. */
    public static final List<String> calls = new CopyOnWriteArrayList<String>();
    /** The amount of each recharge asked for, in order. */
    public static final List<String> recharges = new CopyOnWriteArrayList<String>();
    /** Each anti-addiction instruction reported as shown. */
    public static final List<AntiAddictRet> reported = new CopyOnWriteArrayList<AntiAddictRet>();
    public static UserListener userListener;
    public static BuglyListener buglyListener;
    public static AntiAddictListener antiAddictListener;
    /** What the SDK calls when the user shares a screenshot. */
    public static IScreenImageCapturer screenCapturer;
    private static UserLoginRet record;
    private static boolean rechargePaid;

    /** Only for a test's own call: recharges answer paid from now on. */
    public static void setRechargePaid(boolean paid) {
        rechargePaid = paid;
    }

    public static void onCreate(Activity activity) {
        calls.add("onCreate");
    }

    public static void handleIntent(Intent intent) {
        calls.add("handleIntent");
    }

    public static void init() {
        calls.add("init");
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void setScreenCapturer(IScreenImageCapturer capturer) {
        screenCapturer = capturer;
    }

    /** Signs the user in on that platform and hands a copy of the login record to the listener. */
    public static void login(ePlatform platform) {
        record = new UserLoginRet();
        record.platform = platform.val;
        record.open_id = UUID.randomUUID().toString().replace("-", "");
        record.pf = platform.name().toLowerCase();
        record.pf_key = UUID.randomUUID().toString();
        record.accessToken = UUID.randomUUID().toString();
        record.payToken = UUID.randomUUID().toString();
        UserLoginRet ret = new UserLoginRet();
        getLoginRecord(ret);
        userListener.OnLoginNotify(ret);
    }

    /** Copies the login record into ret; flag 1 when nobody is signed in. */
    public static void getLoginRecord(UserLoginRet ret) {
        if (record == null) {
            ret.flag = 1;
            return;
        }
        ret.flag = record.flag;
        ret.platform = record.platform;
        ret.open_id = record.open_id;
        ret.pf = record.pf;
        ret.pf_key = record.pf_key;
        ret.accessToken = record.accessToken;
        ret.payToken = record.payToken;
    }

    public static void logout() {
        record = null;
    }

    /** Answers on the main thread afterwards, as the SDK does once its pay screen closes. */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData, String ysdkExt, final PayListener listener) {
        // Only the amount is kept; the zone id, change flag, resource data and extension string
        // are ignored here, while the real SDK sends them with the order to its pay service.
        recharges.add(saveValue);
        final PayRet ret = new PayRet();
        ret.ret = rechargePaid ? 0 : 1;
        ret.payState = rechargePaid ? 0 : 2;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnPayNotify(ret);
            }
        });
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
        reported.add(ret);
    }

    public static void setAntiAddictGameStart() {
        calls.add("setAntiAddictGameStart");
    }

    public static void setAntiAddictGameEnd() {
        calls.add("setAntiAddictGameEnd");
    }

    public static void onResume(Activity activity) {
        calls.add("onResume");
    }

    public static void onPause(Activity activity) {
        calls.add("onPause");
    }

    public static void onStop(Activity activity) {
        calls.add("onStop");
    }

    public static void onRestart(Activity activity) {
        calls.add("onRestart");
    }

    public static void onDestroy(Activity activity) {
        calls.add("onDestroy");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        calls.add("onActivityResult");
    }
}
