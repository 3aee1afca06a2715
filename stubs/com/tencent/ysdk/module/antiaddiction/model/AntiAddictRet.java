package com.tencent.ysdk.module.antiaddiction.model;

/** Stand-in for the sign-in, pay and anti-addiction SDK, which can't be had here: only what the plug-in uses. */
public class AntiAddictRet {
    public int ret;
    public String ruleFamily;
    /** 1 tip dialog, 2 logout dialog, 3 web popup. */
    public int type;
    public int modal;
    public String title;
    public String content;
    public String url;
}
