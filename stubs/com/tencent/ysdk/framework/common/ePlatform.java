package com.tencent.ysdk.framework.common;

/** Stand-in for the sign-in, pay and anti-addiction SDK, which can't be had here: only what the plug-in uses. */
public enum ePlatform {
    QQ(1), WX(2);

    /** The platform number in a login record: 1 QQ, 2 WeChat. */
    public final int val;

    ePlatform(int val) {
        this.val = val;
    }
}
