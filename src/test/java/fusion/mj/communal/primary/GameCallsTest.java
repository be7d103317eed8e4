/*
 * Drives the game-facing calls of FusionCommonSdk through a RecordingListener and checks both what
 * the game was told and what the test server received. init() builds a Robolectric activity and
 * waits for initSuc. login() runs init first, then logs in and takes the userId out of the
 * onLoginSuc event, so tests that need a logged-in user start from the same state. The exit tests
 * answer the confirmation AlertDialog through ShadowAlertDialog or, when the channel reports its
 * own quit box, expect no dialog at all.
 */
package fusion.mj.communal.primary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import fly.fish.aidl.OutFace;
import fusion.example.GameActivity;
import fusion.mj.means.proxy.FusionCommonSdk;
import fusion.mj.means.proxy.FusionPayParams;
import fusion.testing.SdkTestBase;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** One test per call a game makes through FusionCommonSdk: init, login, role data, pay, logout, exit. */
public class GameCallsTest extends SdkTestBase {
    private final FusionCommonSdk sdk = FusionCommonSdk.getInstance();
    private final RecordingListener game = new RecordingListener();
    private Activity activity;

    private void init() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.init(activity, game);
        waitUntil(() -> game.has("initSuc"));
    }

    private String login() throws Exception {
        init();
        sdk.login(activity);
        waitUntil(() -> game.has("onLoginSuc"));
        // Events are recorded as name, colon, payload; "onLoginSuc:" is 11 characters, so
        // substring(11) leaves the JSON payload.
        return new JSONObject(game.find("onLoginSuc:").substring(11)).getString("userId");
    }

    @Test
    public void initReachesGameAfterSettingsAndInit() {
        init();
        assertFalse(server.received("api_url", "get_setting").isEmpty());
        // Init is requested exactly once, under an empty action name.
        assertEquals(1, server.received("init", "").size());
        assertFalse(game.has("initFailed"));
    }

    @Test
    public void loginGivesTheServersUserId() throws Exception {
        String userId = login();
        List<Map<String, String>> logins = server.received("user", "login");
        assertEquals(1, logins.size());
        // The login form carries a "data" field holding JSON, whose accountid comes from the
        // channel login.
        String account = new JSONObject(logins.get(0).get("data")).getString("accountid");
        assertEquals("17w_10001", account);
        assertEquals("100001", userId);
    }

    @Test
    public void roleDataReportsCreateEnterAndLevel() throws Exception {
        String userId = login();
        sdk.submitData(activity, GameActivity.roleData(2));
        sdk.submitData(activity, GameActivity.roleData(3));
        sdk.submitData(activity, GameActivity.roleData(4));
        // Three submissions produce four reports; the counts below expect one add, one login and
        // two level reports.
        waitUntil(() -> server.roleReports().size() == 4);
        List<String> reports = server.roleReports();
        for (String report : reports) {
            // Every report must name the role and end with the user id returned by login.
            assertTrue(report, report.contains("role_id=r100") && report.endsWith("user_id=" + userId));
        }
        assertEquals(1, count(reports, "add "));
        assertEquals(1, count(reports, "login "));
        assertEquals(2, count(reports, "level "));
        assertTrue(OutFace.lastInGame().contains("\"sceneValue\":\"2\""));
    }

    @Test
    public void unpaidOrderGivesPayFailWithTheGamesOrderId() throws Exception {
        String userId = login();
        sdk.submitData(activity, GameActivity.roleData(3));
        FusionPayParams params = GameActivity.payParams();
        sdk.pay(activity, params);
        waitUntil(() -> game.has("onPayFail"));
        // "onPayFail:" is 10 characters, leaving the JSON result.
        JSONObject result = new JSONObject(game.find("onPayFail:").substring(10));
        assertEquals(params.getOrderId(), result.getString("orderId"));
        Map<String, Map<String, String>> orders = server.orders();
        // The order is still made on the server with the user's id and amount, even though it is
        // never paid.
        assertEquals(1, orders.size());
        Map<String, String> order = orders.values().iterator().next();
        assertEquals(userId, order.get("user_id"));
        assertEquals("600", order.get("amount"));
        assertFalse(game.has("onPaySuc"));
    }

    @Test
    public void logoutReportsLogout() throws Exception {
        login();
        sdk.logout(activity, false);
        waitUntil(() -> game.has("onLogout"));
        assertEquals("onLogout:true", game.find("onLogout"));
        assertEquals(1, count(game.events, "onLogout"));
    }

    @Test
    public void exitConfirmGivesOnExitAndCancelGivesNothing() {
        init();
        sdk.exit(activity);
        // The first dialog is cancelled; the onExit check after the second exit proves the cancel
        // sent nothing before the second dialog is confirmed.
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        sdk.exit(activity);
        assertFalse(game.has("onExit"));
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> game.has("onExit"));
        assertEquals(1, count(game.events, "onExit"));
    }

    @Test
    public void exitGoesToTheChannelsQuitWhenItHasABox() {
        // With the channel reporting its own quit box, exit must call outQuit and show no
        // confirmation dialog.
        OutFace.setHasBox(true);
        init();
        sdk.exit(activity);
        waitUntil(() -> OutFace.calls().contains("outQuit"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(game.has("onExit"));
    }

    private static void clickLatestDialog(int which) {
        // The dialog may appear only after posted work runs, so the helper waits for it first.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        // Waiting for dismissal ensures the click has taken effect before the caller checks for
        // onExit.
        waitUntil(() -> !dialog.isShowing());
    }
}
