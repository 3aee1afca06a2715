package com.tencent.ysdk.module.pay;

/** Stand-in for the sign-in, pay and anti-addiction SDK, which can't be had here: only what the plug-in uses. */
public class PayRet {
    /** 0: the payment went through. */
    public int ret;
    public int payState;
}
