/*
 * Covers the init and login paths of FusionCommonSdk other than the plain success run: a server
 * notice that holds back initSuc, refusals by the server or the channel, no network, cached
 * settings, re-init by broadcast, login before init and twice, the slideshow after login, package
 * restriction and the periodic account check. start() only calls init, init() also waits for
 * initSuc, and login() builds on init(), so each test picks the depth it needs. Delayed
 * main-thread work is run by advancing the looper clock with advance.
 */
package fusion.mj.communal.primary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import fly.fish.aidl.OutFace;
import fusion.mj.communal.bean.SlideshowResponse;
import fusion.mj.communal.bean.UrlConfigResponse;
import fusion.mj.communal.common.util.PrefsHelper;
import fusion.mj.communal.element.NoticeActivity;
import fusion.mj.means.module.ChannelModuleFactory;
import fusion.mj.means.proxy.FusionCommonSdk;
import fusion.sdk.channel.yiqwan.Yiqwan;
import fusion.testing.SdkTestBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The init and login paths beyond the happy run: notices, failures, re-init, checks after login. */
public class InitLoginPathsTest extends SdkTestBase {
    private final FusionCommonSdk sdk = FusionCommonSdk.getInstance();
    /**
     * Written on whichever thread delivers onLogout and read on the test thread, so it is
     * volatile.
     */
    private volatile Thread logoutThread;
    private final RecordingListener game = new RecordingListener() {
        @Override
        public void onLogout(boolean isLogout) {
            logoutThread = Thread.currentThread();
            super.onLogout(isLogout);
        }
    };
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    private void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.init(activity, game);
    }

    private void init() {
        start();
        waitUntil(() -> game.has("initSuc"));
    }

    private void login() {
        init();
        sdk.login(activity);
        waitUntil(() -> game.has("onLoginSuc"));
    }

    private PolymerChannelSdk module() {
        return (PolymerChannelSdk) ChannelModuleFactory.getInstance().getChannelModule(app);
    }

    private Intent nextStarted() {
        ShadowApplication shadow = shadowOf(app);
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        // Removes the intent from the started queue, so the next call waits for a newly started
        // activity.
        return shadow.getNextStartedActivity();
    }

    /** Gives background work a moment, then runs what it posted. */
    private static void settle() throws InterruptedException {
        // 300 ms is only a grace period, so settle() suits checks that something did not happen
        // rather than waiting for a result.
        Thread.sleep(300);
        advance(0);
    }

    @Test
    public void initNoticeHoldsInitSucUntilThePageCloses() throws Exception {
        server.setInitNotice("公告", "停服维护", "0");
        start();
        Intent intent = nextStarted();
        assertEquals(NoticeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("type", -1));
        NoticeActivity page = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
        // The page's JavaScript bridge returns the notice data as a JSON string; content must
        // match the text set on the server.
        JSONObject cfg = new JSONObject(page.new JavaScriptImp().getAnnoData());
        assertEquals("停服维护", cfg.getString("content"));
        settle();
        // Even after settling, initSuc is held back while the notice page is open.
        assertFalse(game.has("initSuc"));

        pressClose(page);
        waitUntil(() -> game.has("initSuc"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void initNoticeOutlivesAScreenTurnAndBackEndsItAsCloseDoes() {
        server.setInitNotice("公告", "停服维护", "0");
        start();
        ActivityController<NoticeActivity> page = Robolectric.buildActivity(NoticeActivity.class, nextStarted()).setup();
        // The landscape qualifier plus configurationChange recreates the page, and the close on
        // the recreated page must still release initSuc.
        RuntimeEnvironment.setQualifiers("+land");
        page.configurationChange();
        pressClose(page.get());
        waitUntil(() -> game.has("initSuc"));

        // A second init shows the notice again; back ends it the way close does, giving a second
        // initSuc.
        sdk.init(activity, game);
        NoticeActivity again = Robolectric.buildActivity(NoticeActivity.class, nextStarted()).setup().get();
        again.onBackPressed();
        waitUntil(() -> count(game.events, "initSuc") == 2);
        assertTrue(again.isFinishing());
    }

    private static void pressClose(Activity page) {
        ArrayList<View> close = new ArrayList<>();
        // Finds the close button by its visible text; with no match, get(0) throws and the test
        // fails.
        page.getWindow().getDecorView().findViewsWithText(close, "关闭", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
    }

    @Test
    public void serverRefusingInitThreeTimesFailsInit() {
        server.failInit(3);
        start();
        waitUntil(() -> game.has("initFailed"));
        // The server refuses three times and init is requested exactly three times before
        // initFailed reaches the game.
        assertEquals(3, server.received("init", "").size());
        assertFalse(game.has("initSuc"));
    }

    @Test
    public void updateAnswerTheSdkCannotReadLetsInitAndLoginGoOn() {
        server.setUpdate(server.baseUrl() + "files/game.apk", "2", "2.0"); // its keys are hidden in the SDK
        login();
        assertEquals(1, server.received("spread", "index").size());
    }

    @Test
    public void noNetworkFailsInit() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no active network, init fails with a toast before any init request reaches the
        // server.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        sdk.init(activity, game);
        waitUntil(() -> game.has("initFailed"));
        assertEquals("检测到无网络...", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("init", "").isEmpty());
    }

    @Test
    public void channelRefusingInitFailsInitWithPrefix() {
        OutFace.setInitStatus("1");
        start();
        waitUntil(() -> game.has("initFailed"));
        // The game sees a fixed prefix followed by the channel's own failure text, and the server
        // is never asked.
        assertEquals("initFailed:渠道初始化失败:失败", game.find("initFailed"));
        assertTrue(server.received("init", "").isEmpty());
    }

    @Test
    public void settingsAreReusedWhileTheCacheIsFresh() throws Exception {
        init();
        int requests = server.received("api_url", "get_setting").size();
        // A new module reuses the cached settings: its future answers with code 0 and the server's
        // base url while the request count stays the same.
        UrlConfigResponse cached = ((PolymerChannelSdk) new Yiqwan()).userInfoFuture.get();
        assertEquals(0, cached.getCode());
        assertEquals(server.baseUrl(), cached.getUser());
        assertEquals(requests, server.received("api_url", "get_setting").size());

        // 1800001 ms is 30 minutes and 1 ms, which the next assert expects to mark the cache
        // stale, so one more settings request is made.
        PrefsHelper.putLong(app, "cache_timestamp", System.currentTimeMillis() - 1800001L);
        ((PolymerChannelSdk) new Yiqwan()).userInfoFuture.get();
        assertEquals(requests + 1, server.received("api_url", "get_setting").size());
    }

    @Test
    public void initBroadcastStartsInitAgain() {
        init();
        // This broadcast reruns the whole init: both the channel init and the server init are
        // counted twice.
        app.sendBroadcast(new Intent("cn.game.sdk.init"));
        waitUntil(() -> count(game.events, "initSuc") == 2);
        assertEquals(2, count(OutFace.calls(), "init"));
        assertEquals(2, server.received("init", "").size());
    }

    @Test
    public void networkChangeAfterMoreThanThreeFailuresStartsInitAgain() {
        OutFace.setInitStatus("1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        failInitTimes(3);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        advance(0);
        // After three failures the connectivity broadcast does not start init again, so the
        // channel init count stays at 3.
        assertEquals(3, count(OutFace.calls(), "init"));
        failInitTimes(4);
        OutFace.setInitStatus("0");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> game.has("initSuc"));
        // After a fourth failure the broadcast does start init, now allowed to succeed: 4 failed
        // plus 1 successful channel init make 5.
        assertEquals(5, count(OutFace.calls(), "init"));
    }

    private void failInitTimes(int total) {
        // Each pass calls init once and waits for exactly one more failure, so the loop stops at
        // total instead of overshooting.
        while (count(game.events, "initFailed") < total) {
            int failures = count(game.events, "initFailed");
            sdk.init(activity, game);
            waitUntil(() -> count(game.events, "initFailed") == failures + 1);
        }
    }

    @Test
    public void loginBeforeInitRetriesThenLogsIn() {
        start();
        sdk.login(activity);
        waitUntil(() -> game.has("initSuc"));
        // Login asked before init finished has not reached the channel yet, and it only goes
        // through once 3000 ms of looper time pass.
        assertEquals(0, count(OutFace.calls(), "login"));
        advance(3000);
        waitUntil(() -> game.has("onLoginSuc"));
        assertEquals(1, count(OutFace.calls(), "login"));
    }

    @Test
    public void afterLoginSlideshowOpensOnTheTopActivityAfterItsDelay() {
        server.setSlideshow("http://127.0.0.1/slide.png", "http://127.0.0.1/event", 5);
        login();
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        advance(1000);
        // Message 105 is posted only after the first second; 5 more seconds are not enough, and
        // the next second starts NoticeActivity of type 1 from the top activity, with the server's
        // slides.
        waitUntil(() -> module().handler.hasMessages(105));
        advance(5000);
        assertNull(top.started);
        advance(1000);
        assertEquals(NoticeActivity.class.getName(), top.started.getComponent().getClassName());
        assertEquals(1, top.started.getIntExtra("type", -1));
        ArrayList<SlideshowResponse.SlideshowItem> slides = top.started.getParcelableArrayListExtra("slide");
        assertEquals("http://127.0.0.1/event", slides.get(0).getUrl());
    }

    @Test
    public void restrictedPackageLogsOutAndBlocksLogin() {
        server.setRestrict(1, "此安装包已停用");
        login();
        // After login and 2 s, the restriction logs the game out with false on the main thread and
        // shows the server's message; a later login is refused by toast and the channel login
        // count stays at 1.
        advance(2000);
        waitUntil(() -> game.has("onLogout"));
        assertEquals("onLogout:false", game.find("onLogout"));
        assertSame(Looper.getMainLooper().getThread(), logoutThread);
        waitUntil(() -> "此安装包已停用".equals(ShadowToast.getTextOfLatestToast()));
        sdk.login(activity);
        assertEquals("无法执行登录操作", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(OutFace.calls(), "login"));
    }

    @Test
    public void accountCheckPostsForbidsOnItsTimerUntilLogout() throws Exception {
        accountChecksStopAfter(() -> sdk.logout(activity, false));
    }

    @Test
    public void accountCheckStopsWhenTheGameIsDestroyed() throws Exception {
        accountChecksStopAfter(() -> sdk.onDestroy(activity));
    }

    /** Logs in with a short check period, runs stop, and expects no check after it. */
    private void accountChecksStopAfter(Runnable stop) throws Exception {
        // The interval is a static field, so it is shortened to 50 ms for this run and restored in
        // finally so later tests keep the normal period.
        long interval = PolymerChannelSdk.ACCOUNT_CHECK_INTERVAL_MS;
        PolymerChannelSdk.ACCOUNT_CHECK_INTERVAL_MS = 50;
        try {
            login();
            waitUntil(() -> server.received("user", "forbids").size() >= 2);
            for (Map<String, String> check : server.received("user", "forbids")) {
                assertEquals(module().userId, check.get("user_id"));
            }
            stop.run();
            // The first settle lets a check already in flight land before counting; the second
            // proves no further check follows the stop.
            settle();
            int checks = server.received("user", "forbids").size();
            settle();
            assertEquals(checks, server.received("user", "forbids").size());
        } finally {
            PolymerChannelSdk.ACCOUNT_CHECK_INTERVAL_MS = interval;
        }
    }

    @Test
    public void loginTwiceShowsToastWithoutSecondChannelLogin() throws Exception {
        login();
        sdk.login(activity);
        assertEquals("已处于登录状态,请先登出...", ShadowToast.getTextOfLatestToast());
        // Settling gives a late second login time to show up before the counts are checked.
        settle();
        assertEquals(1, count(OutFace.calls(), "login"));
        assertEquals(1, count(game.events, "onLoginSuc"));
    }

    @Test
    public void emptyLoginMapStopsVerification() {
        init();
        // Calling the channel login callback with an empty map sends nothing to the server; the
        // real login that follows is verified once and gives no onLoginFailed.
        module().loginCallback.onLoginSuc(new HashMap<>(), null);
        sdk.login(activity);
        waitUntil(() -> game.has("onLoginSuc"));
        assertEquals(1, server.received("user", "login").size());
        assertFalse(game.has("onLoginFailed"));
    }

    /** An activity on top that keeps the last intent it started. */
    public static class TopActivity extends Activity {
        Intent started;

        @Override
        public void startActivity(Intent intent) {
            started = intent;
            super.startActivity(intent);
        }
    }
}
