package com.tencent.ysdk.module.pay;

/** Stand-in for the sign-in, pay and anti-addiction SDK, which can't be had here: only what the plug-in uses. */
public interface PayListener {
    void OnPayNotify(PayRet ret);
}
