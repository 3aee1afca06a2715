/*
 * Connects the game to the YSDK platform SDK for one Android activity, covering setup, login,
 * recharge-based payment, screenshot sharing, crash-report extras and anti-addiction prompts.
 * initWithInstance stores the activity in a static field. It then runs initSdk once: directly
 * below API 23, or after a phone-state permission check above it. Login, the pause/resume/restart
 * forwards and payment all depend on that setup. Login results arrive through OnLoginNotify or
 * quickLogin, which record the route (qq or wx) that later goes to the pay server. Payment first
 * asks the server for the balance, opens a YSDK recharge for any shortfall, and then asks the
 * server to deliver the order, either after the recharge or from a poll started on resume.
 */
package com.galrodex.thirdPlatform;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.galrodex.platform.IThirdPlatform;
import com.galrodex.platform.PlatformInterface;
import com.galrodex.thirdPlatform.util.ResourceUtils;
import com.galrodex.utilities.DodRequest;
import com.galrodex.utilities.RequestCallback;
import com.galrodex.utils.DodLog;
import com.galrodex.ysdk.R;
import com.qq.gdt.action.GDTAction;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with YSDK as the user, crash and anti-addiction listener in initSdk, and with the
 * login activity as its callback in login.
 */
public class ThirdPlatform implements IThirdPlatform,DodYSDKCallback, UserListener,          BuglyListener, AntiAddictListener {

    private String TAG = "YSDK";
    /**
     * Static so the static anti-addiction helpers can build dialogs; set only by initWithInstance,
     * and most SDK calls and every dialog here use it.
     */
    static Activity mContext;
    /**
     * Server endpoint for balance and delivery requests; set by the public doSdkPay from its
     * callback URL or by DealMessage type 17.
     */
    private String mPayUrl;
    /**
     * Login route, qq or wx, chosen from the login record's platform and sent as the route
     * parameter of every pay request; until a login sets it, "" + null sends the text null.
     */
    private String mRoute;
    public static Activity sActivity;
    private String mChannelName;
    /**
     * True when the GDTActionSetID config is non-empty; gates the START_APP action logs.
     */
    private boolean m_haveGDT= false ;
    /**
     * Token JSON kept only after a successful login the user did not start through login();
     * cleared by logouts, cancels and each user-started login result.
     */
    public static JSONObject m_cacheToken = null;
    /**
     * Set by login() so the next OnLoginNotify is handled as the answer to that request; cleared
     * when that answer or a cancel is handled.
     */
    public static boolean m_clickLogin = false;
    /**
     * True from the moment a recharge screen is opened until YSDK reports its result or a balance
     * check finds enough funds; Times keeps polling only while it is set.
     */
    private boolean is_dosdkpay= false;
    /**
     * Order id and full item price of the last recharge started, reused by the Times poll;
     * mOrderId keeps its initial value until the private doSdkPay stores an order.
     */
    private String mOrderId = "";
    private float  mPrice =0.0f;
    /**
     * Growing delay in milliseconds between Times polls; it is never reset, so it carries over
     * across polls.
     */
    private int TIME = 0;
    /**
     * Guards initSdk so SDK setup runs once; login and the pause, resume and restart forwards skip
     * YSDK until it is set.
     */
    private boolean m_inited=false;

    /**
     * Static so the static executeInstruction can see it: true while an anti-addiction dialog or
     * popup is on screen, and new instructions are dropped until it is cleared.
     */
    public static boolean mAntiAddictExecuteState = false;

    /**
     * No country information is provided; callers get null.
     */
    @Override
    public String getSdkCountryInfo(){
        return null ;
    }

    /**
     * Sets up YSDK once, in this order: lifecycle hook, launch intent, listeners, init, config
     * reads, the screen capturer, an empty share callback and the START_APP log. Called from
     * initWithInstance below API 23; otherwise it runs once READ_PHONE_STATE is held, either
     * already granted or granted in onRequestPermissionsResult.
     */
    private void initSdk() {
        if(m_inited)
            return;
        m_inited = true;

        YSDKApi.onCreate(mContext);

        Intent intent = mContext.getIntent();
        YSDKApi.handleIntent(intent);

        YSDKApi.setUserListener(this);
        YSDKApi.setBuglyListener(this);
        YSDKApi.init();
        YSDKApi.setAntiAddictListener(this);

        // Both values come from the game's SDK config; an empty ChannelName makes getChannelName
        // fall back to ysdk.
        String id = PlatformInterface.GetDodSdkCfg("GDTActionSetID");
        mChannelName = PlatformInterface.GetDodSdkCfg("ChannelName");
        if(!TextUtils.isEmpty(id)){m_haveGDT = true;}
        // Capturer handed to YSDK for sharing: it asks the game to write a screenshot, waits for
        // the file, then fits the image into a 786 by 1152 bitmap.
        IScreenImageCapturer imageCapturer = new IScreenImageCapturer(){
            // Blocks whichever thread YSDK calls it on until a decodable file with the generated
            // name exists in the app's external files directory, so the game side must write it
            // there under the filePath it receives.
            @Override
            public Bitmap caputureImage(){
                // The name is built from the current time to the second, so two captures in the
                // same second ask for the same file.
                final String imageFileName = "jpg_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date())+".jpg";

                JSONObject param=new JSONObject();
                try
                {
                    param.put("filePath", imageFileName);
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
                // The game receives only the bare file name; below, it is resolved against the
                // external files directory.
                PlatformInterface.sendU3dMessage("DoScreenCapture", param);

                // Wait until the game has written the screenshot file
                Thread waitForFile = new Thread(new Runnable(){
                    @Override
                    public void run(){
                        // Polls every 500 ms; decodeFile returns null while the file is missing or
                        // cannot be decoded, so the loop ends only once it decodes.
                        File imageFile = new File(mContext.getExternalFilesDir(null), imageFileName);
                        while (BitmapFactory.decodeFile(imageFile.getAbsolutePath()) == null){
                            try {
                                Thread.sleep(500);
                            }
                            catch(InterruptedException e){
                                e.printStackTrace();
                            }
                        }
                    }
                });
                waitForFile.start();

                try {
                    // join blocks the capturing thread until the polling thread decodes the file, so
                    // the decode below only runs after the file is written.
                    waitForFile.join();
                }
                catch(InterruptedException e){
                    e.printStackTrace();
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decoded a second time here because the polling thread does not keep its bitmap.
                Bitmap srcBitmap = BitmapFactory.decodeFile(new File(mContext.getExternalFilesDir(null), imageFileName).getAbsolutePath(), options);

                int targetSizeW = 786;
                int targetSizeH = 1152;

                Matrix scale = new Matrix();
                // Both axes are scaled by the width ratio, so the aspect ratio is kept and the
                // width becomes about 786. For a 1080 by 1920 shot the factor is about 0.728 and
                // the height about 1397.
                scale.postScale((float)targetSizeW/srcBitmap.getWidth(), (float)targetSizeW/srcBitmap.getWidth());
                Bitmap scaledBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), scale, true);

                // Create final bitmap
                Bitmap finalBitmap = Bitmap.createBitmap(targetSizeW, targetSizeH, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(finalBitmap);
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);

                Rect dstRect;
                Rect srcRect;
                // gapH centres the scaled image vertically. With a height of 1397, gapH is (1152 -
                // 1397) / 2 = -122 after integer division, so the else branch crops source rows
                // 122 to 1274. A 1920 by 1080 shot scales to about 442 high, so gapH is 355 and
                // the image is drawn at rows 355 to 797, with the rows above and below left
                // undrawn.
                int gapH = (targetSizeH-scaledBitmap.getHeight())/2;
                if (gapH >= 0){
                    srcRect = new Rect(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
                    dstRect = new Rect(0, 0+gapH, targetSizeW, scaledBitmap.getHeight()+gapH);
                }
                else{
                    srcRect = new Rect(0, 0-gapH, scaledBitmap.getWidth(), targetSizeH-gapH);
                    dstRect = new Rect(0,0, targetSizeW, targetSizeH);
                }
                canvas.drawBitmap(scaledBitmap, srcRect, dstRect, paint);

                return finalBitmap;
            }
        };

        YSDKApi.setScreenCapturer(imageCapturer);
        // Share results are not acted on; all three callbacks are empty.
        ShareApi.getInstance().regShareCallBack(new ShareCallBack() {
            @Override
            public void onCancel(ShareRet ret) {
                // 分享取消回调接口
            }

            @Override
            public void onError(ShareRet ret) {
                // 分享错误回调接口
            }

            @Override
            public void onSuccess(ShareRet ret) {
                // 分享成功回调接口
            }
        });
        // On first init START_APP is logged here. On API 23 and above, onResume reaches initSdk
        // only through checkAndRequestPermission, where m_inited stops a repeat. Below API 23,
        // onResume logs START_APP itself on each resume.
        if(m_haveGDT) GDTAction.logAction("START_APP");
    }

    /**
     * Stores the activity, then starts SDK setup directly below API 23 or through the permission
     * check above it; a null activity throws RuntimeException. If the permission is refused, setup
     * stays undone and login returns without starting anything.
     */
    @Override
    public void initWithInstance(Activity injectActivity,Bundle savedInstanceState) {
        Log.i(DodLog.TAG,this.getChannelName()+"on init ThirdPlatform");
        mContext = null;
        if(injectActivity != null &&
                injectActivity instanceof Activity)
        {
            mContext = injectActivity;
        }
        else
        {
            throw new RuntimeException("init on ThirdPlatform should be Activity");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        } else {
            // 低于api 23，则直接调用sdk
            initSdk();
        }
    }

    //厂商sdk初始化
    @Override
    public void initThirdSdk(){
        Log.i(DodLog.TAG,this.getChannelName()+"on init third sdk");
    }

    //api login
    public int login() {
        // Returns 1 in every case, including when setup has not run; only the side effects differ.
        if(!m_inited)
            return 1;
        // Set before the login screen opens so the next OnLoginNotify is treated as this request's
        // answer.
        m_clickLogin = true;
        Log.i(DodLog.TAG,this.getChannelName()+" login");

        try {
            // Opens the custom login screen, and starts the WX login directly if that throws. The
            // callback is registered after startActivity, which returns before the new activity is
            // created.
            Intent intent = new Intent(mContext, DodYSDKLoginActivity.class);
            mContext.startActivity(intent);

            DodYSDKLoginActivity.setDodYSDKLoginCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
            YSDKApi.login(ePlatform.WX);
        }

        return 1;
    }

    //api logout
    public void GameToPlatformLogout() {
        Log.i(DodLog.TAG,this.getChannelName()+" GameToPlatformLogout");
        // Same steps as userLogout: SDK logout, drop the cached token, then tell the game.
        YSDKApi.logout();
        m_cacheToken = null;
        PlatformInterface.PlatformToGameLogout();
    }

    /**
     * getblance "0" asks the server to deliver the order. checkBalance sends "1" to only query
     * the balance. The server reply is not used.
     */
    private void requestNotify(String orderId, float ammount) {

        // Parameters come from YSDK's stored login record, so delivery is requested for whichever
        // user YSDK currently holds.
        UserLoginRet loginRet = new UserLoginRet();
        YSDKApi.getLoginRecord(loginRet);
        List<Pair<String, String>> paramList = new ArrayList<Pair<String, String>>(0);
        paramList.add(new Pair<String, String>("channel", this.getChannelName()));
        paramList.add(new Pair<String, String>("getblance","0"));
        // Only the delivery request carries the game order id; the balance query in checkBalance
        // does not.
        paramList.add(new Pair<String, String>("cpOrderid", orderId));
        paramList.add(new Pair<String, String>("worldid", PlatformInterface.getAreaID()));
        paramList.add(new Pair<String, String>("openid", loginRet.open_id));
        paramList.add(new Pair<String, String>("pf", loginRet.pf));
        paramList.add(new Pair<String, String>("pfkey", loginRet.pf_key));
        paramList.add(new Pair<String, String>("openkey", loginRet.getPayToken()));
        // amt is always the full item amount in checkBalance's units (price times 10), never the
        // recharged shortfall.
        paramList.add(new Pair<String, String>("amt", "" + ammount));
        paramList.add(new Pair<String, String>("route", "" + mRoute));

        DodRequest.request(mPayUrl, paramList, new RequestCallback() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFail(Object errInfo) {
            }
        });
    }
    /**
     * Asks the pay server for the balance and picks the next step from the reply. With ret 0, a
     * non-negative isneed means the funds suffice, so polling stops and delivery is requested. A
     * negative isneed is the shortfall, and outside check mode a recharge for it opens: amount 60
     * with isneed -20 opens a recharge of 20 and keeps 60 as the item price. In check mode a
     * negative isneed does nothing, but a nonzero ret, a parse error, a null reply or a failed
     * request still opens a recharge for the full amount.
     */
    private void checkBalance(final String orderId, final float ammount, final boolean checkmode) {
        UserLoginRet loginRet = new UserLoginRet();
        YSDKApi.getLoginRecord(loginRet);
        List<Pair<String, String>> paramList = new ArrayList<Pair<String, String>>(0);
        paramList.add(new Pair<String, String>("channel", this.getChannelName()));
        paramList.add(new Pair<String, String>("getblance","1"));
        paramList.add(new Pair<String, String>("worldid", PlatformInterface.getAreaID()));
        paramList.add(new Pair<String, String>("openid", loginRet.open_id));
        paramList.add(new Pair<String, String>("pf", loginRet.pf));
        paramList.add(new Pair<String, String>("pfkey", loginRet.pf_key));
        paramList.add(new Pair<String, String>("openkey", loginRet.getPayToken()));
        paramList.add(new Pair<String, String>("amt", "" + ammount));
        paramList.add(new Pair<String, String>("route", "" + mRoute));

        DodRequest.request(mPayUrl, paramList, new RequestCallback() {
            @Override
            public void onSuccess(Object result) {

                if (result != null)
                {
                    // The reply is cast to JSONObject; another type throws ClassCastException,
                    // which the catch below turns into a full-amount recharge.
                    final JSONObject r = (JSONObject) result;
                    try {
                        int retcode = r.getInt("ret");
                        if (retcode == 0) {
                            double isneed = r.getDouble("isneed");
                            Log.e("Unity", "need amount is " + isneed);
                            if(isneed>=0){
                                // Cleared before delivery so a running Times poll stops at its
                                // next decision.
                                is_dosdkpay = false;
                                requestNotify(orderId,ammount);
                            } else if(!checkmode){
                                float newammount = (float)(-isneed);
                                doSdkPay(orderId,newammount,ammount);
                            }
                        }else{
                            Log.e("Unity", "check banlance failed " + retcode);
                            doSdkPay(orderId,ammount,ammount);
                        }
                    } catch (Exception e) {
                        Log.e("Unity", "check banlance exception " + e);
                        doSdkPay(orderId,ammount,ammount);
                    }
                }
                else {
                    Log.e("Unity", "check banlance null ");
                    doSdkPay(orderId, ammount, ammount);
                }

            }

            @Override
            public void onFail(Object errInfo) {

                Log.e("Unity", "check blanance error " + errInfo);
                doSdkPay(orderId,ammount,ammount);
            }
        });

    }
    /**
     * Opens the YSDK recharge on the UI thread for ammount, while itemprice is what delivery and
     * later polls use. The state fields are set inside the runnable, so they change only once the
     * UI thread runs it.
     */
    private void doSdkPay(final String orderId,final float ammount,final float itemprice){

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                is_dosdkpay = true;
                mOrderId = orderId;
                mPrice = itemprice;
                //支付逻辑
                Resources resources = mContext.getResources();
                // The currency icon is looked up by name in the app package and passed to the
                // recharge as PNG bytes.
                int resourceId = resources.getIdentifier("dod_ysdk_yuanbao", "drawable", mContext.getPackageName());
                Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);
                ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outstr);
                byte[] unit = outstr.toByteArray();

                // The recharge amount is truncated to a whole number, so a shortfall of 20.7
                // requests 20.
                YSDKApi.recharge(PlatformInterface.getAreaID(), "" + (int)(ammount), false, unit, "ysdkExt", new PayListener() {
                    @Override
                    public void OnPayNotify(PayRet ret) {
                        // Cleared on every result, so the Times poll stops at its next decision
                        // even when the recharge failed.
                        is_dosdkpay = false;
                        // 支付回调
                        if (ret.ret == 0) {
                            // 支付成功，处理自己的业务逻辑
                            switch (ret.payState){
                                // payState -1 and 0 both lead to a delivery request for the full
                                // item price; other states and a nonzero ret request nothing.
                                case -1:
                                    requestNotify(orderId,itemprice);
                                    break;
                                case 0:
                                    requestNotify(orderId,itemprice);
                                    break;
                                default:
                                    break;
                            }

                        } else {
                            // 支付失败，不做处理
                        }
                    }
                });
            }
        });

    }

    //api pay
    public void doSdkPay(String userID, String productID, final String callbackurl, int amount, float price, final String orderId) {
        // Game entry point for paying. The callback URL becomes the pay endpoint for this and
        // later requests, and an empty order id or URL is reported to the game as a cancel with
        // -1. The amount checked is price times 10, so 6.0 gives 60.0. Exceptions are swallowed,
        // so no error reaches the game from here.
        Log.i(DodLog.TAG,this.getChannelName()+" pay");
        mPayUrl = callbackurl;
        try{
            if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(mPayUrl))
            {
                PlatformInterface.onPayCancel(-1);
                return;
            }
            float ammount = price * 10;
            checkBalance(orderId, ammount , false);
        }catch (Exception e){

        }



    }

    //api name
    public String getChannelName(){

        // Config value when non-empty, otherwise ysdk; used as the log prefix and as the channel
        // parameter of pay requests.
        if(!TextUtils.isEmpty(mChannelName)){
            return mChannelName;
        }

        return "ysdk";
    }

    //ysdk stop
    @Override
    public void onStop() {
        // Forwarded without the m_inited check that pause, resume and restart use.
        YSDKApi.onStop(mContext);
    }

    @Override
    public void onStart() {

    }

    //ysdk Destroy
    @Override
    public void onDestroy() {
        YSDKApi.onDestroy(mContext);
    }
    @Override
    public void preventIndulge() {
    }
    //ysdk resume
    @Override
    public void onResume() {
        // Forwards resume once setup has run. When GDT is configured on API 23 and above, it then
        // repeats the permission check, which either requests the permission again or calls
        // initSdk, where m_inited makes the call do nothing.
        Log.i(TAG, "onResume");
        if(m_inited)
            YSDKApi.onResume(mContext);
        if(m_haveGDT){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkAndRequestPermission();
            } else {
                GDTAction.logAction("START_APP");
            }
        }
        // A stored order means a recharge was started; Times polls the balance only while that
        // recharge is still marked in progress.
        if (mOrderId!="")
        {
            Times();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        // Only READ_PHONE_STATE is checked. The SDK is set up now if it is held; otherwise it is
        // requested with code 1024, which onRequestPermissionsResult matches.
        List<String> lackedPermission = new ArrayList<String>();
        if (!(mContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        // 权限都已经有了，那么直接调用sdk
        if (lackedPermission.size() == 0) {
            initSdk();
        } else {
            // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限，如果获得权限就可以调用sdk，否则不要调用sdk。
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            mContext.requestPermissions(requestPermissions, 1024);
        }
    }

    // 定时器
    //模拟定时器
    public void Times() {
        //定时器操作
        if(is_dosdkpay){
            // The Handler uses the looper of the calling thread, so Times must be called on a
            // thread that has one.
            Handler handler = new Handler();

            handler.postDelayed(new Runnable(){
                @Override
                public void run() {

                    TIME = TIME+5000;

                    checkBalance(mOrderId,mPrice,true);

                    // is_dosdkpay is read right after checkBalance sends its request, so the reply
                    // to this check can only stop a later run.
                    if(TIME > 60000 ||!is_dosdkpay) {
                        System.out.println("定时器停止了源");
                        handler.removeCallbacks(this);
                    } else {
                        handler.postDelayed(this, TIME);
                    }
                }
            }, 1000);
        }

    }

    /**
     * An empty array yields true, so an empty result for code 1024 still starts setup.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        if(m_inited)
            YSDKApi.onPause(mContext);
    }

    @Override
    public void onRestart() {

        if(m_inited)
            YSDKApi.onRestart(mContext);
        Log.i(TAG, "onRestart");
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.i(DodLog.TAG,this.getChannelName()+"onNewIntent");
        YSDKApi.handleIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(DodLog.TAG,this.getChannelName()+"onActivityResult");
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i(DodLog.TAG,this.getChannelName()+"on save instance state");

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(DodLog.TAG,this.getChannelName()+" on configuration");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResult) {

        // Any other request code, or any denial, leaves the SDK uninitialised until a later
        // permission check succeeds.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResult)) {
            initSdk();
        }
    }

    @Override
    public void DealMessage(int type,String paramString) {
        Log.i(DodLog.TAG,this.getChannelName()+" DealMessage type:"+type);


        // Type 12 and 16 forward anti-addiction game start and end, 17 replaces the pay endpoint,
        // and 18 logs a GDT PURCHASE whose value is Price times 100, so a Price of 6 becomes
        // 600.0; unlike START_APP, type 18 is not gated by m_haveGDT, and other types are ignored.
        switch (type) {
            case 12:
                YSDKApi.setAntiAddictGameStart();
                break;
            case 16:
                YSDKApi.setAntiAddictGameEnd();
                break;
            case 17:
                this.mPayUrl = paramString;
                break;
            case 18:
                try {
                    JSONObject objs = new JSONObject(paramString);
                    // Price is read through getString and parsed as a float; a missing field or an
                    // unparsable value is caught and nothing is logged.
                    float price = Float.parseFloat(objs.getString("Price"));
                    objs.put("value", price*100);

                    GDTAction.logAction("PURCHASE",objs);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }
    @Override
    public int exitGame() {
        // Reports exit to the game with true and returns 1, without showing any SDK dialog.
        DodLog.i(DodLog.TAG,this.getChannelName()+" exitGame");
        PlatformInterface.OnPlatformExit(true);
        return  1;
    }
    @Override
    public boolean quickLogin() {
        // Restores a session from YSDK's stored login record without UI. Flag 0 reports success to
        // the game and returns true; any other flag returns false and reports nothing. Unlike
        // OnLoginNotify, it neither caches the token nor consults LOGINFLAG.
        Log.e(TAG, "quickLogin");
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        // The route is reset to wx first, so a platform value other than 1 or 2 keeps wx.
        mRoute = "wx";
        Log.d(DodLog.TAG, "quickLogin>>>>>ret.flag:" + ret.flag);
        // flag 0: logged in
        if (ret.flag == 0) {
            String openId = ret.open_id;
            JSONObject tokenObj = new JSONObject();
            try {
                // platform 1: QQ, 2: WeChat
                if (1 == ret.platform) {
                    mRoute = "qq";
                } else if (2 == ret.platform) {
                    mRoute = "wx";
                }
                tokenObj.put("openid", "" + openId);
                tokenObj.put("openkey", "" + ret.getAccessToken());
                tokenObj.put("route", "" + mRoute);
            } catch (Exception e) {
                e.printStackTrace();
            }

            PlatformInterface.onLoginSuccess(tokenObj);
            return true;
        }
        return false;
    }

    /**
     * Starts the SDK login for the WX platform; the result arrives in OnLoginNotify.
     */
    public void dodWXLogin(){
        //微信
        Log.d(TAG, "dodWXLogin");
        YSDKApi.login(ePlatform.WX);
    }

    /**
     * Starts the SDK login for the QQ platform; the result arrives in OnLoginNotify.
     */
    public void dodQQLogin(){
        //ＱＱ
        Log.d(TAG, "dodQQLogin");
        YSDKApi.login(ePlatform.QQ);
    }

    /**
     * Handles each YSDK login result in one of two modes, chosen by m_clickLogin. With no login()
     * request pending, only flag 0 is acted on: the login screen closes, success is reported and
     * the token is cached, while other flags are ignored. After login(), the pending mark and
     * cache are cleared first; flag 0 then reports success without caching, flag 2000 shows a
     * toast and cancels, and any other flag cancels.
     */
    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        Log.d(TAG, "OnLoginNotify ret.flag:" + ret.flag);
        if(!m_clickLogin){
            if (ret.flag == 0) {
                mRoute = "wx";
                if (ret.flag == 0) {
                    DodYSDKLoginActivity.finishActivity();
                    String openId = ret.open_id;
                    JSONObject tokenObj = new JSONObject();
                    try {
                        // Route rule shared with the clicked branch: platform 1 gives qq, 2 gives
                        // wx, otherwise the login screen's LOGINFLAG when set, else the wx
                        // default.
                        if (1 == ret.platform) {
                            mRoute = "qq";
                        } else if (2 == ret.platform) {
                            mRoute = "wx";
                        } else if (DodYSDKLoginActivity.LOGINFLAG != null) {
                            mRoute = DodYSDKLoginActivity.LOGINFLAG;
                        }
                        tokenObj.put("openid", "" + openId);
                        tokenObj.put("openkey", "" + ret.getAccessToken());
                        tokenObj.put("route", "" + mRoute);
                        PlatformInterface.onLoginSuccess(tokenObj);
                        m_cacheToken = tokenObj;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return;
        }
        m_cacheToken = null;
        m_clickLogin = false;
        mRoute = "wx";
        switch (ret.flag) {
            case 0:
                DodYSDKLoginActivity.finishActivity();
                String openId = ret.open_id;
                JSONObject tokenObj = new JSONObject();
                try {
                    if (1 == ret.platform) {
                        mRoute = "qq";
                    } else if (2 == ret.platform) {
                        mRoute = "wx";
                    } else if (DodYSDKLoginActivity.LOGINFLAG != null) {
                        mRoute = DodYSDKLoginActivity.LOGINFLAG;
                    }
                    tokenObj.put("openid", "" + openId);
                    tokenObj.put("openkey", "" + ret.getAccessToken());
                    tokenObj.put("route", "" + mRoute);
                } catch (Exception e) {
                    e.printStackTrace();
                    onLoginCancel(-ret.flag);
                }
                PlatformInterface.onLoginSuccess(tokenObj);
                break;
            // WeChat not installed
            case 2000:
                Toast.makeText(mContext, ResourceUtils.getStringId(mContext, "dod_wx_not_installed"), Toast.LENGTH_SHORT).show();
                // The cancel code is the negated flag, so flag 2000 reaches the game as -2000.
                onLoginCancel(-ret.flag);
                break;
            default:
                onLoginCancel(-ret.flag);
                break;
        }
    }


    /**
     * Static so it can be called without an instance; clears the token and the pending mark before
     * reporting the code to the game.
     */
    public static void onLoginCancel(int paramInt)
    {
        m_cacheToken = null;
        m_clickLogin = false;
        JSONObject params = new JSONObject();
        try {
            params.put("code", paramInt);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        PlatformInterface.onLoginCancel(params);
    }
    @Override
    public void OnRelationNotify(UserRelationRet ret) {
    }

    @Override
    public void OnWakeupNotify(WakeupRet ret){
        // Only logs the wakeup result; no login or route change follows.
        Log.d(TAG, "called");
        Log.d(TAG, "flag:" + ret.flag);
        Log.d(TAG, "msg:" + ret.msg);
        Log.d(TAG, "platform:" + ret.platform);
    }

    @Override
    public String OnCrashExtMessageNotify() {
        // 此处游戏添加上报的自定义信息
        Log.d(TAG, String.format(Locale.CHINA, "OnCrashExtMessageNotify called"));

        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        return "new Upload extra crashing message for bugly on " + simpleDateFormat.format(date);
    }

    @Override
    public byte[] OnCrashExtDataNotify() {
        // 此处游戏添加上报的自定义二进制信息
        return null;
    }

    @Override
    public void attachBaseContext(Context newbase) {
    }

    @Override
    public void onBackPressed() {
    }

    // 反防沉迷回调
    @Override
    public void onTimeLimitNotify(AntiAddictRet ret) {
        // Acts only when ret is 0. Every rule family, including unknown ones, goes to
        // executeInstruction, so the cases only label the families.
        Log.i(TAG, "onTimeLimitNotify --- ret" + ret.ruleFamily);

        if (0 == ret.ret) {
            switch (ret.ruleFamily) {
                // 工作日未成年限制
                case "xg_work_tip":
                    executeInstruction(ret);
                    break;
                // 工作日游戏禁玩
                case "xg_work_noplay":
                    executeInstruction(ret);
                    break;
                // 节假日未成年限制
                case "xg_holiday_tip":
                    executeInstruction(ret);
                    break;
                // 节假日游戏禁玩
                case "xg_holiday_noplay":
                    executeInstruction(ret);
                    break;
                // 未成年游戏总时间限制
                case "xg_alltime_noplaytime":
                    executeInstruction(ret);
                    break;
                // 云控/宵禁限制
                default:
                    executeInstruction(ret);
                    break;
            }
        }
    }

    @Override
    public void onLoginLimitNotify(AntiAddictRet ret) {
        // Same dispatch as onTimeLimitNotify, for login-time limits.
        Log.i(TAG, "onLoginLimitNotify --- ret" + ret.ruleFamily);

        if (0 == ret.ret) {
            switch (ret.ruleFamily) {
                // 工作日未成年限制
                case "xg_work_tip":
                    executeInstruction(ret);
                    break;
                // 工作日游戏禁玩
                case "xg_work_noplay":
                    executeInstruction(ret);
                    break;
                // 节假日未成年限制
                case "xg_holiday_tip":
                    executeInstruction(ret);
                    break;
                // 节假日游戏禁玩
                case "xg_holiday_noplay":
                    executeInstruction(ret);
                    break;
                // 未成年游戏总时间限制
                case "xg_alltime_noplaytime":
                    executeInstruction(ret);
                    break;
                // 云控/宵禁限制
                default:
                    executeInstruction(ret);
                    break;
            }
        }
    }

    /**
     * Shows the prompt type the SDK asked for: 1 a plain dialog, 2 a dialog that logs out when
     * modal is 1, 3 a web page in a popup with the same modal rule; other types do nothing.
     * mAntiAddictExecuteState is set before showing and cleared by the button, so an instruction
     * arriving while a prompt is open is dropped, report included. The report is sent right after
     * showing, not on dismissal.
     */
    public static void executeInstruction(AntiAddictRet ret) {
        final int type = ret.type;
        final int modal = ret.modal;
        switch (type) {
            // 使用提示框提示
            case 1: {
                // 判断是否已经弹窗
                if (!mAntiAddictExecuteState) {
                    // 设置已经弹窗
                    changeExecuteState(true);
                    // Built from the static mContext, so it appears over the activity passed to
                    // initWithInstance.
                    new AlertDialog.Builder(mContext).setTitle(ret.title).setMessage(ret.content).setPositiveButton(
                            "知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Log.i("executeInstruction", "TYPE_TIPS 点击同意了 mAntiAddictExecuteState ：" + mAntiAddictExecuteState + " model :" + modal);
                                    // 设置未弹窗
                                    changeExecuteState(false);
                                }
                            }).create().show();
                    // 上报日志
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                }
                break;
            }
            // 使用登出框提示
            case 2: {
                // 判断是否已经弹窗
                if (!mAntiAddictExecuteState) {
                    // 设置已经弹窗
                    changeExecuteState(true);
                    new AlertDialog.Builder(mContext).setTitle(ret.title).setMessage(ret.content).setPositiveButton(
                            "知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // When modal is 1, pressing the button logs the user out;
                                    // otherwise it only closes the dialog.
                                    if (modal == 1) {
                                        Log.i("executeInstruction", " TYPE_LOGOUT 点击同意了 mAntiAddictExecuteState ：" + mAntiAddictExecuteState);
                                        // 此处游戏登出游戏帐号操作
                                        userLogout();
                                    }
                                    Log.i("executeInstruction", "modal ---" + modal);
                                    // 设置未弹窗
                                    changeExecuteState(false);
                                }
                            }).create().show();
                    // 上报日志
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                }
                break;
            }
            // 使用Web弹框体提示
            case 3: {
                // 判断是否已经弹窗
                if (!mAntiAddictExecuteState) {
                    // 设置已经弹窗
                    changeExecuteState(true);
                    // 弹窗业务逻辑 —— 弹出PopupWindow
                    View contentView = View.inflate(mContext, R.layout.pop_window_web_layout, null);
                    WebView webView = contentView.findViewById(R.id.pop_window_webview);
                    Button closeButton = contentView.findViewById(R.id.pop_window_close);
                    WebSettings setting = webView.getSettings();
                    // JavaScript is enabled for the page at ret.url, and the plain WebViewClient
                    // keeps link navigation inside this WebView.
                    setting.setJavaScriptEnabled(true);
                    webView.setWebViewClient(new WebViewClient());
                    webView.loadUrl(ret.url);
                    // Fixed 1000 by 1000 pixel popup; touches outside it do not dismiss it.
                    final PopupWindow popupWindow = new PopupWindow(contentView, 1000, 1000);
                    // 可点击
                    popupWindow.setTouchable(true);
                    // 不可点击外部
                    popupWindow.setOutsideTouchable(false);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    // 关闭事件
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (modal == 1) {
                                // 此处游戏登出游戏帐号操作
                                userLogout();
                            }
                            popupWindow.dismiss();
                            // 设置未弹窗
                            changeExecuteState(false);
                        }
                    });
                    popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
                    // 上报日志
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Same steps as GameToPlatformLogout, static so the anti-addiction prompts can call it.
     */
    private static void userLogout() {
        // 此处游戏登出游戏帐号操作
        YSDKApi.logout();
        m_cacheToken = null;
        PlatformInterface.PlatformToGameLogout();
    }

    private static void changeExecuteState(boolean state) {
        mAntiAddictExecuteState = state;
    }
}
