/*
 * Exercises the protected request helpers of the PolymerChannelSdk module built by
 * ChannelModuleFactory, against the test server from SdkTestBase. Asynchronous helpers report
 * through a BaseListener that pushes each result as a string into a blocking queue, and answer()
 * takes the next one with a ten-second limit. Blocking helpers are checked by their return value.
 * Each test then reads back what the server received, by the two names that also appear as ct and
 * ac in the urls, to check the fields the helper added on its own.
 */
package fusion.mj.communal.primary;

import fusion.mj.communal.bean.OrderIdRecord;
import fusion.mj.communal.primary.listenercallbacks.BaseListener;
import fusion.mj.communal.request.RequestHelper;
import fusion.mj.communal.request.ServerConfig;
import fusion.mj.means.module.ChannelModuleFactory;
import fusion.testing.SdkTestBase;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The protected helpers a channel adapter calls, run on the Yiqwan module the application made,
 * against the stand-in server.
 */
public class ChannelHelpersTest extends SdkTestBase {
    private PolymerChannelSdk yiqwan;
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    /**
     * String.valueOf turns a null result into "null", so an expected empty answer means the helper
     * passed an empty string.
     */
    private final BaseListener listener = result -> answers.add(String.valueOf(result));

    @Before
    public void setUp() throws Exception {
        yiqwan = (PolymerChannelSdk) ChannelModuleFactory.getInstance().getChannelModule(RuntimeEnvironment.getApplication());
        yiqwan.userInfoFuture.get(); // the server urls from get_setting, fetched when the module was made
    }

    private String answer() throws InterruptedException {
        // poll returns null on timeout, so a listener that never fires fails with "no answer"
        // instead of blocking the test forever.
        String answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer", answer);
        return answer;
    }

    /**
     * Returns a mutable HashMap, so callers can add further keys or pass it where a HashMap is
     * required.
     */
    private static Map<String, String> map(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void orderQueriesHandOnTheServersAnswer() throws Exception {
        server.markPaid("FO9");
        yiqwan.checkOrderStatus("FO9", listener);
        JSONObject status = new JSONObject(answer());
        assertEquals("FO9", status.getString("order_id"));
        assertTrue(status.getBoolean("paid"));
        // The caller passed only the order id; channel and pf_game_id were added by the helper
        // itself.
        Map<String, String> sent = server.received("order", "channel_order_query").get(0);
        assertEquals("17wan", sent.get("channel"));
        assertEquals("3001", sent.get("pf_game_id"));

        yiqwan.checkAndCollectPay("FO9", "cp-9", listener);
        JSONObject h5 = new JSONObject(answer());
        assertTrue(h5.getBoolean("status"));
        assertEquals("cp-9", h5.getString("cp_order_id"));
    }

    @Test
    public void postCommonOrderShowsInPushAndLoginParamsComeBack() throws Exception {
        Map<String, String> order = map("user_id", "100009");
        order.put("amount", "600");
        OrderIdRecord made = yiqwan.postCommon(yiqwan.getBaseUrl() + "?ct=pay&ac=make_order", order, OrderIdRecord.class);
        assertEquals(0, made.getCode());
        assertEquals("17wan", server.orders().get(made.getOrder_id()).get("channel"));

        server.markPaid(made.getOrder_id());
        // Set directly, as no login runs in this test.
        yiqwan.userId = "100009";
        yiqwan.checkPush(listener);
        assertEquals("{\"orders\":[\"" + made.getOrder_id() + "\"]}", answer());

        yiqwan.getLoginParams((HashMap<String, String>) map("accountid", "17w_5"), listener);
        assertEquals("17w_5", new JSONObject(answer()).getString("accountid"));
    }

    @Test
    public void blockingPostsReturnTheBodyAndMonitorLogIsSent() {
        String url = yiqwan.getBaseUrl() + "?ct=user&ac=forbids";
        assertEquals("{\"code\":0,\"msg\":\"ok\"}", yiqwan.postData(url, map("user_id", "u1")));
        assertEquals("u1", server.received("user", "forbids").get(0).get("user_id"));
        // post sends the form as given: no channel fields, no signing of its own
        assertEquals("{\"code\":0,\"msg\":\"ok\"}", yiqwan.post(url, RequestHelper.signParams(map("user_id", "u2"))));
        assertEquals(map("user_id", "u2"), server.received("user", "forbids").get(1));
        // A form without signing is refused by the server with code 1, and the refusal is still
        // returned as the body rather than as an error.
        assertEquals("{\"code\":1,\"msg\":\"bad request\"}", yiqwan.post(url, map("user_id", "u3")));

        yiqwan.uploadMonitorLog(map("step", "loading"));
        Map<String, String> log = server.received("tf_log", "loading_tf_log").get(0);
        assertEquals("loading", log.get("step"));
        // The monitor log helper adds the channel field itself, as the order query does.
        assertEquals("17wan", log.get("channel"));
    }

    @Test
    public void unreachableServerGivesEmptyAnswers() throws Exception {
        // ServerConfig is a singleton held in a static field, so the test swaps it by reflection
        // and restores the saved one in finally, so later tests keep the working urls.
        Field instance = ServerConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object saved = instance.get(null);
        ServerConfig dead = new ServerConfig();
        // Port 1 on loopback is expected to have no listener, so every request through this config
        // fails to connect.
        dead.parseConfig("{\"rha\":\"http://127.0.0.1:1/api\"}");
        instance.set(null, dead);
        try {
            yiqwan.checkOrderStatus("FO9", listener);
            assertEquals("", answer());
            yiqwan.getLoginParams(new HashMap<>(), listener);
            assertEquals("", answer());
            // Null params are accepted here, and the failed connection still yields an empty
            // string rather than an exception.
            assertEquals("", yiqwan.postData(dead.buildUrlWithParams(ServerConfig.PART_RHA, "user", "forbids"), null));
        } finally {
            instance.set(null, saved);
        }
    }
}
