/*
 * Checks ThirdPlatform under Robolectric against YSDKApi, GDTAction and PlatformInterface, whose
 * static lists record what they were asked. Because those records are static, setUp clears them
 * and resets the plug-in's static login, click and anti-addiction flags before each test, and
 * tearDown stops every PayServer made through server(). Most tests start the plug-in through
 * start(), which plays the host's permission grant, then call its callbacks directly and read the
 * results from the message list, the SDK call list and the pay server's log. Work the plug-in
 * posts to the main looper runs only when a test idles or steps that looper, which the pay tests
 * do by hand.
 */
package com.galrodex.thirdPlatform;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.galrodex.payserver.PayServer;
import com.galrodex.platform.PlatformInterface;
import com.galrodex.ysdk.R;
import com.qq.gdt.action.GDTAction;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ThirdPlatformTest {
    /**
     * Every PayServer a test makes, kept so that tearDown can stop it even when the test fails
     * partway through.
     */
    private final List<PayServer> servers = new ArrayList<PayServer>();
    private Activity activity;
    private ThirdPlatform platform;

    @Before
    public void setUp() {
        PlatformInterface.messages.clear();
        GDTAction.actions.clear();
        YSDKApi.calls.clear();
        YSDKApi.recharges.clear();
        YSDKApi.reported.clear();
        // Each test starts with recharges not marked as paid and with no one signed in.
        YSDKApi.setRechargePaid(false);
        YSDKApi.logout();
        ThirdPlatform.m_clickLogin = false;
        ThirdPlatform.mAntiAddictExecuteState = false;
        PlatformInterface.setDodSdkCfg("ChannelName", "ysdk_test");
        PlatformInterface.setDodSdkCfg("GDTActionSetID", "1100");
        PlatformInterface.setAreaID("7");
        // A plain Activity is enough, because the tests call the plug-in's lifecycle methods
        // themselves rather than through a host.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        platform = new ThirdPlatform();
    }

    @After
    public void tearDown() {
        for (PayServer server : servers) server.stop();
    }

    /** Starts the plug-in as the host does, the user granting READ_PHONE_STATE. */
    private void start() {
        platform.initWithInstance(activity, null);
        // Both the request code 1024 and a granted result are needed before the SDK starts, as
        // startNeedsTheGrantAndLogsStartAppOnlyWithGdtId shows.
        platform.onRequestPermissionsResult(1024, new String[]{READ_PHONE_STATE}, new int[]{PERMISSION_GRANTED});
    }

    private PayServer server(double openingBalance) throws Exception {
        PayServer server = new PayServer(openingBalance);
        servers.add(server);
        return server;
    }

    /** A started plug-in, a signed-in player and a pay server holding that balance for him. */
    private PayServer playerWithBalance(double balance) throws Exception {
        start();
        YSDKApi.login(ePlatform.WX);
        return server(balance);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 × 20 ms, about 10 s, then checks once more, so a timeout fails with
        // "timed out" instead of passing.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits until the pay answer's work reaches the main thread and runs it. */
    private static void runPostedPay() throws InterruptedException {
        // The pay answer arrives on DodRequest's thread, and the main looper stops being idle only
        // once that thread posts to it, so this waits for the post and runs just that one task.
        waitFor(() -> !shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    private static JSONObject lastMessage(String name) throws Exception {
        // Only the last message is read; it must start with the name and a space, and the rest is
        // parsed as the JSON that PlatformInterface appended. An empty list throws here.
        String last = PlatformInterface.messages.get(PlatformInterface.messages.size() - 1);
        assertTrue(last, last.startsWith(name + " "));
        return new JSONObject(last.substring(name.length() + 1));
    }

    private static UserLoginRet loginRecord() {
        UserLoginRet ret = new UserLoginRet();
        // getLoginRecord fills the object it is given, so each call returns a fresh copy of the
        // stored login.
        YSDKApi.getLoginRecord(ret);
        return ret;
    }

    @Test
    public void startAsksForPermissionThenStartsSdkOnce() {
        // Before start the channel is "ysdk"; it takes the ChannelName setting only once the SDK
        // has started.
        assertEquals("ysdk", platform.getChannelName());
        platform.initWithInstance(activity, null);
        // initWithInstance only asks for the permission, and nothing reaches the SDK until the
        // result comes in.
        assertEquals(1024, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(YSDKApi.calls.isEmpty());

        platform.onRequestPermissionsResult(1024, new String[]{READ_PHONE_STATE}, new int[]{PERMISSION_GRANTED});
        // The grant is delivered twice, but the SDK must start once: three calls and one
        // START_APP.
        platform.onRequestPermissionsResult(1024, new String[]{READ_PHONE_STATE}, new int[]{PERMISSION_GRANTED});
        assertEquals(Arrays.asList("onCreate", "handleIntent", "init"), YSDKApi.calls);
        assertSame(platform, YSDKApi.userListener);
        assertSame(platform, YSDKApi.antiAddictListener);
        assertEquals(Arrays.asList("START_APP"), GDTAction.actions);
        assertEquals("ysdk_test", platform.getChannelName());
    }

    @Test
    public void startNeedsTheGrantAndLogsStartAppOnlyWithGdtId() {
        PlatformInterface.setDodSdkCfg("GDTActionSetID", "");
        platform.initWithInstance(activity, null);
        // A denial under 1024 and a grant under another code both leave the SDK unstarted.
        platform.onRequestPermissionsResult(1024, new String[]{READ_PHONE_STATE}, new int[]{PERMISSION_DENIED});
        platform.onRequestPermissionsResult(99, new String[]{READ_PHONE_STATE}, new int[]{PERMISSION_GRANTED});
        assertTrue(YSDKApi.calls.isEmpty());

        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
        // onResume does not check the permission again; once it is granted, a new ThirdPlatform
        // starts the SDK straight from initWithInstance, with init at index 2 after onCreate and
        // handleIntent.
        platform.onResume();
        assertTrue(YSDKApi.calls.isEmpty());
        new ThirdPlatform().initWithInstance(activity, null);
        assertEquals("init", YSDKApi.calls.get(2));
        // With an empty GDTActionSetID, START_APP is never logged.
        assertTrue(GDTAction.actions.isEmpty());
    }

    @Test
    public void loginOnTheLoginScreenIsReportedAndClosesIt() throws Exception {
        start();
        platform.login();
        // Robolectric records the started screen without launching it; building the screen from
        // the intent runs its onCreate, which wires up the buttons.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DodYSDKLoginActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(DodYSDKLoginActivity.class, intent).setup().get();
        screen.findViewById(R.id.dod_login_qq).performClick();

        // The tap goes through the login callback to the SDK and back to the plug-in, which
        // reports openid, openkey and the route from the screen's flag.
        JSONObject token = lastMessage("onLoginSuccess");
        assertEquals(loginRecord().open_id, token.getString("openid"));
        assertEquals(loginRecord().getAccessToken(), token.getString("openkey"));
        assertEquals("qq", token.getString("route"));
        // The successful login also closed the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginBeforeStartDoesNothing() {
        platform.initWithInstance(activity, null);
        shadowOf(activity).getNextStartedActivity(); // the permission request
        // With the SDK not started, login returns 1 and starts nothing, so the next started
        // activity is null.
        assertEquals(1, platform.login());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedLoginIsCancelledWithTheNegatedFlag() throws Exception {
        start();
        UserLoginRet ret = new UserLoginRet();
        // Flag 2000 shows the dod_wx_not_installed toast; each failed login the user started is
        // reported as onLoginCancel with code = -flag, so 2000 gives -2000 and 1001 gives -1001.
        ret.flag = 2000;
        // login() is called before each notify because a failure is reported only for a login the
        // user asked for, as the next test shows.
        platform.login();
        platform.OnLoginNotify(ret);
        assertEquals(activity.getString(R.string.dod_wx_not_installed), ShadowToast.getTextOfLatestToast());
        assertEquals(-2000, lastMessage("onLoginCancel").getInt("code"));

        ret.flag = 1001;
        platform.login();
        platform.OnLoginNotify(ret);
        assertEquals(-1001, lastMessage("onLoginCancel").getInt("code"));
    }

    @Test
    public void loginTheUserDidNotStartIsReportedAndCached() throws Exception {
        start();
        UserLoginRet failed = new UserLoginRet();
        failed.flag = 1001;
        // With no login pending, a failure tells the game nothing.
        platform.OnLoginNotify(failed);
        assertTrue(PlatformInterface.messages.isEmpty());

        // A success the user did not start is still reported, and the token is kept in the static
        // m_cacheToken; the JSON texts are compared because JSONObject does not override equals.
        YSDKApi.login(ePlatform.WX);
        JSONObject token = lastMessage("onLoginSuccess");
        assertEquals("wx", token.getString("route"));
        assertEquals(token.toString(), ThirdPlatform.m_cacheToken.toString());
    }

    @Test
    public void quickLoginReportsTheStoredLogin() throws Exception {
        start();
        // With no stored login, quickLogin returns false and sends nothing.
        assertFalse(platform.quickLogin());
        assertTrue(PlatformInterface.messages.isEmpty());

        YSDKApi.login(ePlatform.QQ);
        // The login's own onLoginSuccess is cleared, so the one read next can only come from
        // quickLogin.
        PlatformInterface.messages.clear();
        assertTrue(platform.quickLogin());
        JSONObject token = lastMessage("onLoginSuccess");
        assertEquals(loginRecord().open_id, token.getString("openid"));
        assertEquals("qq", token.getString("route"));
    }

    @Test
    public void logoutTellsTheGameAndForgetsTheLogin() {
        start();
        YSDKApi.login(ePlatform.WX);
        platform.GameToPlatformLogout();
        // Index 1, because index 0 is the onLoginSuccess from signing in; logout also drops the
        // cached token, so quickLogin fails afterwards.
        assertEquals("PlatformToGameLogout", PlatformInterface.messages.get(1));
        assertNull(ThirdPlatform.m_cacheToken);
        assertFalse(platform.quickLogin());
    }

    @Test
    public void payWithEnoughBalanceIsDelivered() throws Exception {
        PayServer server = playerWithBalance(100);
        // An amount of 1 at price 6 reaches the server as 60 (the delivered line reads 60.0); 100
        // coins cover it, so the check and the delivery make two log lines and nothing is
        // recharged.
        platform.doSdkPay("u1", "gem", server.url(), 1, 6f, "o1");
        waitFor(() -> server.log.size() == 2);
        assertEquals("delivered order o1 for 60.0 to " + loginRecord().open_id, server.log.get(1));
        assertTrue(YSDKApi.recharges.isEmpty());
    }

    @Test
    public void shortfallIsRechargedAndDeliveredOnlyOncePaid() throws Exception {
        // 20 coins against 60: the balance check answers isneed = 20 - 60 = -40, and the test
        // expects a recharge of the 40 that are short and no delivery while the recharge is
        // unpaid.
        PayServer server = playerWithBalance(20);
        platform.doSdkPay("u1", "gem", server.url(), 1, 6f, "o1");
        // Runs the posted balance answer; idle then runs what that answer queued, here the
        // recharge.
        runPostedPay();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("40"), YSDKApi.recharges);
        assertEquals(1, server.log.size());

        YSDKApi.setRechargePaid(true);
        // With recharges counted as paid, the test credits the 40 coins itself, the way a paid
        // recharge would, and the balance of 60 then covers o2: the log holds the two checks, the
        // credit, and the delivery at index 3.
        platform.doSdkPay("u1", "gem", server.url(), 1, 6f, "o2");
        runPostedPay();
        server.credit(loginRecord().open_id, 40);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> server.log.size() == 4);
        assertTrue(server.log.get(3), server.log.get(3).startsWith("delivered order o2 for 60.0"));
    }

    @Test
    public void failedOrRefusedBalanceCheckRechargesTheFullAmount() throws Exception {
        PayServer server = playerWithBalance(100);
        // Port 1 refuses the connection, so the first check fails; signed out, the second check
        // goes without an openid and is refused. Either way the whole 60 is recharged.
        platform.doSdkPay("u1", "gem", "http://127.0.0.1:1/pay", 1, 6f, "o1");
        runPostedPay();
        shadowOf(Looper.getMainLooper()).idle();
        YSDKApi.logout();
        platform.doSdkPay("u1", "gem", server.url(), 1, 6f, "o2");
        runPostedPay();
        assertEquals(Arrays.asList("60", "60"), YSDKApi.recharges);
        assertEquals("refused a request without openid", server.log.get(0));
    }

    @Test
    public void payWithoutOrderOrUrlIsCancelled() {
        start();
        // An empty order id or an empty pay url cancels the pay with -1 before any request is
        // made.
        platform.doSdkPay("u1", "gem", "http://127.0.0.1:1/pay", 1, 6f, "");
        platform.doSdkPay("u1", "gem", "", 1, 6f, "o1");
        assertEquals(Arrays.asList("onPayCancel -1", "onPayCancel -1"), PlatformInterface.messages);
    }

    @Test
    public void gameMessagesReachTheSdkAndTheAdTracker() throws Exception {
        start();
        // 12 and 16 become the anti-addiction start and end calls, after the three start-up calls
        // at indexes 0 to 2; 18 with Price 6 logs a PURCHASE with value 600, at index 1 after
        // START_APP.
        platform.DealMessage(12, "");
        platform.DealMessage(16, "");
        platform.DealMessage(18, "{\"Price\":\"6\"}");
        assertEquals(Arrays.asList("setAntiAddictGameStart", "setAntiAddictGameEnd"), YSDKApi.calls.subList(3, 5));
        String purchase = GDTAction.actions.get(1);
        assertTrue(purchase, purchase.startsWith("PURCHASE "));
        assertEquals(600, new JSONObject(purchase.substring(9)).getDouble("value"), 0);
    }

    @Test
    public void resumePollsTheBalanceOfTheOrderUnderWayAtTheLatestPayUrl() throws Exception {
        PayServer server = playerWithBalance(20);
        PayServer moved = server(100);
        platform.doSdkPay("u1", "gem", server.url(), 1, 6f, "o1");
        runPostedPay();
        // Message 17 replaces the pay url; on resume the pending order o1 is checked again at the
        // new server, whose 100 coins cover the 60, so o1 is delivered there.
        platform.DealMessage(17, moved.url());
        platform.onResume();
        // idleFor moves the looper clock ahead one second, so work posted with a delay of up to a
        // second also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> moved.log.size() == 2);
        assertTrue(moved.log.get(1), moved.log.get(1).startsWith("delivered order o1 for 60.0"));
    }

    /**
     * Builds an anti-addiction instruction; in these tests type 1 gives a tip dialog, type 2 with
     * modal 1 a dialog that logs out, and type 3 a web page.
     */
    private static AntiAddictRet instruction(int type, int modal) {
        AntiAddictRet ret = new AntiAddictRet();
        ret.ruleFamily = "xg_work_tip";
        ret.type = type;
        ret.modal = modal;
        ret.title = "title " + type;
        ret.content = "content";
        ret.url = "http://127.0.0.1/tip.html";
        return ret;
    }

    @Test
    public void antiAddictionPromptsShowOneAtATime() {
        start();
        YSDKApi.login(ePlatform.WX);
        platform.onTimeLimitNotify(instruction(1, 0));
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // While a prompt is up, a second instruction is dropped: the same dialog stays latest and
        // only one execution is reported.
        platform.onLoginLimitNotify(instruction(2, 1));
        assertSame(tip, ShadowDialog.getLatestDialog());
        assertEquals(1, YSDKApi.reported.size());

        // Dismissing the tip frees the slot, so the next instruction shows; confirming it logs the
        // player out of the game and the SDK and leaves the stored login's flag at 1.
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        platform.onLoginLimitNotify(instruction(2, 1));
        AlertDialog logout = (AlertDialog) ShadowDialog.getLatestDialog();
        logout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, YSDKApi.reported.size());
        assertEquals(Arrays.asList("PlatformToGameLogout"), PlatformInterface.messages.subList(1, 2));
        assertEquals(1, loginRecord().flag);
    }

    @Test
    public void webPromptLoadsItsUrlAndCloses() {
        start();
        platform.onTimeLimitNotify(instruction(3, 0));
        // A web prompt opens a PopupWindow whose WebView loads the instruction's url, and the
        // execution is reported at once.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        WebView web = popup.getContentView().findViewById(R.id.pop_window_webview);
        assertEquals("http://127.0.0.1/tip.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(1, YSDKApi.reported.size());

        // The close button dismisses the popup and clears the busy flag without logging the player
        // out.
        popup.getContentView().findViewById(R.id.pop_window_close).performClick();
        assertFalse(popup.isShowing());
        assertFalse(ThirdPlatform.mAntiAddictExecuteState);
        assertTrue(PlatformInterface.messages.isEmpty());
    }

    /**
     * Plays the game's side of a screen capture: the SDK thread asks for a shot, the plug-in sends
     * DoScreenCapture with a file name, and the test creates that file empty, waits a second and
     * only then writes a JPEG of the given size. The capture must keep waiting past the empty
     * file, which decodes to null, until the image has been written.
     */
    private Bitmap capture(int width, int height) throws Exception {
        final Bitmap[] shot = new Bitmap[1];
        Thread sdk = new Thread(() -> shot[0] = YSDKApi.screenCapturer.caputureImage());
        sdk.start();
        waitFor(() -> !PlatformInterface.messages.isEmpty());
        String name = lastMessage("DoScreenCapture").getString("filePath");
        PlatformInterface.messages.clear();
        File file = new File(activity.getExternalFilesDir(null), name);
        assertTrue(file.createNewFile()); // the game has opened the file and not yet written it
        Thread.sleep(1000);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        // Waits at most 10 s for the capture; on a timeout shot[0] stays null and the size checks
        // fail.
        sdk.join(10000);
        file.delete();
        return shot[0];
    }

    @Test
    public void screenshotIsScaledInto786x1152() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device, an unreadable file decodes to null
        start();
        // A wide 1920×1080 image and a tall 1080×2340 one both come back at exactly 786×1152,
        // whatever the source's shape.
        for (Bitmap shot : new Bitmap[]{capture(1920, 1080), capture(1080, 2340)}) {
            assertEquals(786, shot.getWidth());
            assertEquals(1152, shot.getHeight());
        }
    }

    @Test
    public void crashReportExtrasAreGiven() {
        start();
        // The crash listener registered at start supplies an extra message text and no extra data.
        assertTrue(YSDKApi.buglyListener.OnCrashExtMessageNotify().startsWith("new Upload extra crashing message"));
        assertNull(YSDKApi.buglyListener.OnCrashExtDataNotify());
    }

    @Test
    public void exitTellsTheGame() {
        // Exit works without start: it returns 1 and tells the game true.
        assertEquals(1, platform.exitGame());
        assertEquals(Arrays.asList("OnPlatformExit true"), PlatformInterface.messages);
    }

    @Test
    public void lifeCycleReachesTheSdk() {
        start();
        platform.onResume();
        platform.onPause();
        platform.onStop();
        platform.onRestart();
        platform.onNewIntent(new Intent());
        platform.onActivityResult(1, Activity.RESULT_OK, null);
        platform.onDestroy();
        // From index 3, after the start-up calls, each lifecycle callback reaches the SDK once and
        // in order, with onNewIntent arriving as handleIntent.
        assertEquals(Arrays.asList("onResume", "onPause", "onStop", "onRestart", "handleIntent", "onActivityResult", "onDestroy"),
                YSDKApi.calls.subList(3, YSDKApi.calls.size()));
    }
}
