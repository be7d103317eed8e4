/*
 * Starts a loopback HttpServer before each test and sends requests to it through the asynchronous
 * HttpClient and the blocking SyncHttpRequest. The /echo context answers with a JSON object
 * holding the request method and the raw request body, so a test can read back how a form or a
 * byte body was encoded. The /fail context answers 500 with a short text on every request.
 * Callbacks append to a shared list, tagging each entry with whether it ran on the main looper,
 * and tests wait for the expected entries before asserting.
 */
package fusion.mj.communal.network;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import fusion.testing.SdkTestBase;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** HttpClient (async, results on the main thread) and SyncHttpRequest against a local server. */
public class HttpLibraryTest extends SdkTestBase {
    private HttpServer local;
    private String base;
    /**
     * Callbacks may add entries on another thread while the test thread reads the list in
     * waitUntil, so a copy-on-write list lets both run without locking.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();

    /**
     * Target type for the JSON handler; its field names match the "method" and "body" keys that
     * /echo writes.
     */
    static class Echo {
        String method;
        String body;
    }

    @Before
    public void startLocal() throws IOException {
        // Port 0 lets the system pick a free port, which is read back when base is built.
        local = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The request body is spliced into the JSON without escaping, so test bodies must not
        // contain quotes or backslashes.
        local.createContext("/echo", ex -> reply(ex, 200, "{\"method\":\"" + ex.getRequestMethod() + "\",\"body\":\""
                + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "\"}"));
        local.createContext("/fail", ex -> reply(ex, 500, "down"));
        local.start();
        base = "http://127.0.0.1:" + local.getAddress().getPort();
    }

    @After
    public void stopLocal() {
        local.stop(0);
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        // The length must be the UTF-8 byte count, not the character count, and closing the stream
        // in the try block ends the exchange.
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void see(String what) {
        // Example: a callback on the main thread that delivers "x" records "main x", so any
        // off-main delivery fails the later containsAll check.
        seen.add((Looper.myLooper() == Looper.getMainLooper() ? "main " : "off-main ") + what);
    }

    private final ResponseCallback<String> callback = new ResponseCallback<String>() {
        @Override
        public void onSuccess(String body) {
            see(body);
        }

        @Override
        public void onError(Exception e) {
            see("error");
        }
    };

    private final JsonResponseHandler<Echo> handler = new JsonResponseHandler<Echo>() {
        @Override
        public void onSuccess(Echo echo) {
            see(echo.method + " [" + echo.body + "]");
        }

        @Override
        public void onError(Exception e) {
            see("error");
        }
    };

    @Test
    public void httpClientGetsAndPostsWithCallbacksAndJsonHandlersOnTheMainThread() {
        Map<String, Object> form = Collections.singletonMap("a", "1");
        HttpClient.getInstance().get(base + "/echo", callback);
        HttpClient.getInstance().request(HttpClient.HttpMethod.POST, base + "/echo", form, callback);
        HttpClient.getInstance().request(HttpClient.HttpMethod.GET, base + "/echo", null, handler);
        HttpClient.getInstance().request(HttpClient.HttpMethod.POST, base + "/echo", form, handler);
        HttpClient.getInstance().request(HttpClient.HttpMethod.POST, base + "/echo", "raw body".getBytes(StandardCharsets.UTF_8), callback);
        // The five requests run concurrently and can finish in any order, so the check below uses
        // containsAll rather than list equality.
        waitUntil(() -> seen.size() == 5);
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList(
                "main {\"method\":\"GET\",\"body\":\"\"}", "main {\"method\":\"POST\",\"body\":\"a=1\"}",
                "main GET []", "main POST [a=1]", "main {\"method\":\"POST\",\"body\":\"raw body\"}")));
    }

    @Test
    public void syncRequestReturnsTheBodyAndNon200AnswersEndEmptyOrInOnError() {
        SyncHttpRequest post = new SyncHttpRequest(base + "/echo");
        post.setMode(HttpClient.HttpMethod.POST.getCode());
        post.setParams(Collections.singletonMap("a", "1+1&b=2"));
        // Each reserved character is percent-encoded (+ to %2B, & to %26, = to %3D), so the value
        // cannot split into a second field b.
        assertEquals("{\"method\":\"POST\",\"body\":\"a=1%2B1%26b%3D2\"}", post.execute());
        // After setBody the echoed body is the raw bytes alone, with no trace of the earlier form.
        post.setBody("raw body".getBytes(StandardCharsets.UTF_8));
        assertEquals("{\"method\":\"POST\",\"body\":\"raw body\"}", post.execute());

        // a non-200 plain-http answer is retried with the host name taken out of the url (and sent as
        // the Host header); the JDK cannot open a url without a host, so the retry fails as well
        assertEquals("", new SyncHttpRequest(base + "/fail").execute());
        SyncHttpRequest failedPost = new SyncHttpRequest(base + "/fail");
        failedPost.setMode(HttpClient.HttpMethod.POST.getCode());
        assertEquals("", failedPost.execute());
        // The asynchronous client reports the 500 through onError, which the shared callback
        // records as "error".
        HttpClient.getInstance().get(base + "/fail", callback);
        waitUntil(() -> seen.contains("main error"));
    }
}
