/*
 * Drives FusionCommonSdk through init, login, role submission and pay against the server and
 * records the game's callbacks. The first test checks the order of refusals: missing role data, a
 * role id mismatch, then toasts while init is pending and before login, with no order request
 * sent. The second opens FusionChaActivity for an H5 order, fetches its page and closes it several
 * times. Only a close after a pay tap starts an order check, and that check's result arrives as
 * onPayFail or onPaySuc.
 */
package fusion.mj.communal.element;

import android.app.Activity;
import android.content.Intent;

import fusion.mj.communal.channel.CommonSdk;
import fusion.mj.means.proxy.FusionCommonSdk;
import fusion.mj.means.proxy.FusionPayParams;
import fusion.mj.means.proxy.FusionUserExtraData;
import fusion.testing.SdkTestBase;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CommonSdk.pay's guards and the H5 pay page (FusionChaActivity) an order with chmethod opens. */
public class PayTest extends SdkTestBase {
    private final FusionCommonSdk sdk = FusionCommonSdk.getInstance();
    /**
     * Holds callbacks as strings such as "onPayFail:<message>", in arrival order, so tests can
     * index them.
     */
    private final RecordingListener game = new RecordingListener();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // FusionCommonSdk lives for the whole run: forget role data an earlier test submitted
        Field extraData = CommonSdk.class.getDeclaredField("extraData");
        // extraData is private in CommonSdk, so it is reached by reflection on the singleton.
        extraData.setAccessible(true);
        extraData.set(sdk, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The role data and the order share server and role name and differ only by the given roleId,
     * so any mismatch in the tests comes from roleId alone.
     */
    private static FusionUserExtraData role(String roleId) {
        FusionUserExtraData data = new FusionUserExtraData();
        data.setDataType(2);
        data.setServerId("1");
        data.setServerName("S1");
        data.setRoleId(roleId);
        data.setRoleName("hero");
        return data;
    }

    private static FusionPayParams order(String roleId) {
        FusionPayParams params = new FusionPayParams();
        params.setOrderId("cp-7");
        params.setProductName("60 gems");
        params.setTotalPrice(600);
        params.setServerId("1");
        params.setServerName("S1");
        params.setRoleId(roleId);
        params.setRoleName("hero");
        return params;
    }

    @Test
    public void payIsRefusedWithoutMatchingRoleDataOrBeforeInitAndLogin() {
        // init is not waited for here, so the first pays run while it is still in progress.
        sdk.init(activity, game);
        sdk.pay(activity, order("r1"));
        // Missing role data fails through onPayFail even while init is still running.
        assertEquals("onPayFail:没有游戏数据上报，无法拉起支付", game.events.get(0));
        sdk.submitData(activity, role("r1"));
        sdk.pay(activity, order("r2"));
        assertEquals("onPayFail:角色信息匹配不上，无法拉起支付", game.events.get(1));

        // Only the change in the toast count is asserted, relative to this starting value.
        int toasts = ShadowToast.shownToastCount();
        sdk.pay(activity, order("r1")); // init still running: the channel result has not been delivered
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        waitUntil(() -> game.has("initSuc"));
        sdk.pay(activity, order("r1")); // not logged in
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        advance(100);
        // After posted work has run, the listener still holds just the two failures and initSuc:
        // the two toast refusals never call it, and no make_order request reached the server.
        assertEquals(3, game.events.size());
        assertTrue(server.received("pay", "make_order").isEmpty());
    }

    @Test
    public void h5OrderOpensPayPageThatReportsCheckedOrderAfterClose() throws Exception {
        // Makes the server's order answer carry chmethod, which routes pay to the H5 page.
        server.setChmethod(true);
        sdk.init(activity, game);
        waitUntil(() -> game.has("initSuc"));
        sdk.login(activity);
        waitUntil(() -> game.has("onLoginSuc"));
        sdk.submitData(activity, role("r1"));
        sdk.pay(activity, order("r1"));
        // The page is started on the calling activity after the order is made, so this waits for
        // it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FusionChaActivity.class.getName(), intent.getComponent().getClassName());

        // the page url is the pay part from get_setting with the order encrypted by buildH5PayUrl
        String url = intent.getStringExtra("url");
        assertTrue(url, url.startsWith(server.baseUrl() + "h5pay?"));
        // The server has made exactly one order, and its fusion order id must appear in the page
        // text.
        String fusionOrder = server.orders().keySet().iterator().next();
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page, page.contains("订单 " + fusionOrder + "，角色 hero，区服 S1"));

        // closed without paying: nothing is checked
        FusionChaActivity unpaidClose = close(intent, false);
        // The page loads the url it was started with.
        assertEquals(url, shadowOf(unpaidClose.pageView.getWebView()).getLastLoadedUrl());

        close(intent, true);
        waitUntil(() -> game.has("onPayFail"));
        // The order id the page was started with, which both pay callbacks report back.
        String orderId = intent.getStringExtra("");
        // substring(10) drops the 10-character "onPayFail:" prefix, leaving the callback's JSON;
        // below, substring(9) drops "onPaySuc:".
        assertEquals(orderId, new JSONObject(game.find("onPayFail:").substring(10)).getString("orderId"));

        // Once the server marks the order paid, the next close that follows a pay tap reports
        // success.
        server.markPaid(orderId);
        close(intent, true);
        waitUntil(() -> game.has("onPaySuc"));
        assertEquals(orderId, new JSONObject(game.find("onPaySuc:").substring(9)).getString("orderId"));
        // Two checks so far, one for each close after a pay tap; the unpaid close sent none.
        assertEquals(2, server.received("order", "check_h5").size());
        assertEquals(4, game.events.size()); // initSuc, onLoginSuc, onPayFail, onPaySuc

        stopServer(); // the check gets no answer: reported as unpaid
        close(intent, true);
        // A second onPayFail shows that a check with no answer is still reported.
        waitUntil(() -> count(game.events, "onPayFail") == 2);
    }

    /** Opens the pay page, taps pay in it if asked, closes it and lets the 5 s check fall due. */
    private FusionChaActivity close(Intent intent, boolean payClick) {
        // Each call builds a new page from the same intent, so each close starts from a fresh
        // activity.
        ActivityController<FusionChaActivity> page = Robolectric.buildActivity(FusionChaActivity.class, intent).setup();
        FusionChaActivity cha = page.get();
        if (payClick) {
            ((FusionChaActivity.JsBridge) shadowOf(cha.pageView.getWebView()).getJavascriptInterface("webView")).payClick();
        }
        // The close button sets result code 1 and finishes the page, whether or not pay was
        // tapped.
        cha.pageView.closeButton.performClick();
        assertEquals(1, shadowOf(cha).getResultCode());
        assertTrue(cha.isFinishing());
        // Destroyed before the clock moves, so the delayed check runs after the page is gone.
        page.pause().stop().destroy();
        advance(5000);
        return cha;
    }
}
