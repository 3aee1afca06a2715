package com.tencent.ysdk.module.share.impl;

import android.graphics.Bitmap;

/** Stand-in for the sign-in, pay and anti-addiction SDK, which can't be had here: only what the plug-in uses. */
public interface IScreenImageCapturer {
    /** Called by the SDK, off the main thread, when the user shares a screenshot. */
    Bitmap caputureImage();
}
