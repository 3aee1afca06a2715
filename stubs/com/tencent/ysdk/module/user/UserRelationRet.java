package com.tencent.ysdk.module.user;

/** Stand-in for the sign-in, pay and anti-addiction SDK, which can't be had here: only what the plug-in uses. */
public class UserRelationRet {
}
