/*
 * Gives SDK tests a shared base. A static FusionServer on port 18765 is started before each test
 * class, and again after each test if that test stopped it. After each test, resetSdk empties the
 * server's records and settings and OutFace's state, then uses reflection to clear fields of SDK
 * classes by name. Tests drive asynchronous work with waitUntil and advance, both of which run the
 * main looper, and they find views with first. RecordingListener collects callbacks as strings,
 * which has, find and count match by prefix.
 */
package fusion.testing;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import fly.fish.aidl.OutFace;
import fusion.mj.means.callback.FusionsdkListener;
import fusion.server.FusionServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs tests under Robolectric against the stand-in server on the port that the manifest's
 * fusion_url names. The SDK keeps process-wide singletons, so each test ends by clearing them:
 * the next test's Application then builds a fresh channel module.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static FusionServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The null check lets later test classes and resetSdk reuse the running server instead of
        // binding port 18765 a second time, which would fail while the first server holds it.
        if (server == null) {
            server = FusionServer.start(18765);
        }
    }

    /** Stops the stand-in server, so the SDK's requests get no answer until startServer. */
    protected static void stopServer() {
        server.stop();
        // Clearing the field lets startServer build a new server, and resetSdk does that after the
        // test, so a test that stops the server need not restart it.
        server = null;
    }

    @After
    public void resetSdk() throws Exception {
        // Restarting first covers tests that called stopServer, so server.reset below never meets
        // a null field.
        startServer();
        server.reset();
        OutFace.reset();
        // Classes and fields are named as strings, so a renamed one makes Class.forName or
        // getDeclaredField throw and the teardown fails.
        setStatic("fusion.mj.means.proxy.LifecycleForwarder", "instance", null);
        setField(fusion.mj.means.module.ChannelModuleFactory.getInstance(), "module", null);
        Object monitor = fusion.mj.communal.net.check.NetworkMonitor.getInstance();
        setField(monitor, "application", null);
        // A fresh empty map means observers registered during this test are not kept for the next
        // one.
        setField(monitor, "observers", new java.util.HashMap<>());
        setStatic("fusion.mj.communal.boot.core.SdkBootstrap", "application", null);
        setStatic("fusion.mj.communal.element.NoticeActivity", "pageFinishListener", null);
    }

    private static void setStatic(String className, String name, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared on the exact runtime class, not inherited
        // ones.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Runs the main looper (and its delayed messages) until the condition holds, for up to 15 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time, and each pass idles, checks, then sleeps 20 ms so
        // background threads can progress, giving at most about 750 passes.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // idle runs the messages already due on the main looper, such as results posted from
            // other threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    /** Advances the main looper's clock, running what falls due. */
    protected static void advance(long millis) {
        // This moves the looper's clock rather than real time, so postDelayed work fires without
        // sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * For example, calls ["init", "login", "outLogout"] with prefix "login" give 1, because
     * "outLogout" does not start with it.
     */
    protected static int count(List<String> lines, String prefix) {
        int n = 0;
        for (String line : lines) {
            if (line.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    /** The first view of that type under root, breadth first (a WebView's own children skipped). */
    protected static <T extends View> T first(View root, Class<T> type) {
        // The list works as a FIFO queue: remove(0) takes the oldest entry, so shallower views are
        // checked before deeper ones.
        List<View> todo = new ArrayList<>();
        todo.add(root);
        while (!todo.isEmpty()) {
            View v = todo.remove(0);
            if (type.isInstance(v)) {
                return type.cast(v);
            }
            // A WebView is itself a ViewGroup, so it can match, but its children are never queued.
            if (v instanceof ViewGroup && !(v instanceof WebView)) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    todo.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Records every callback a game receives, as "name:argument". */
    public static class RecordingListener implements FusionsdkListener {
        /**
         * A copy-on-write list lets callbacks be added while has or find iterate.
         */
        public final List<String> events = new CopyOnWriteArrayList<>();

        public boolean has(String prefix) {
            return find(prefix) != null;
        }

        /**
         * Returns the earliest matching event or null; after a login, find("onLoginSuc:") gives
         * "onLoginSuc:" followed by the result.
         */
        public String find(String prefix) {
            for (String event : events) {
                if (event.startsWith(prefix)) {
                    return event;
                }
            }
            return null;
        }

        @Override
        public void initSuc(String result) {
            events.add("initSuc:" + result);
        }

        @Override
        public void initFailed(String msg) {
            events.add("initFailed:" + msg);
        }

        @Override
        public void onLoginSuc(String result) {
            events.add("onLoginSuc:" + result);
        }

        @Override
        public void onLoginFailed(String msg) {
            events.add("onLoginFailed:" + msg);
        }

        @Override
        public void onLogout(boolean isLogout) {
            events.add("onLogout:" + isLogout);
        }

        @Override
        public void onPaySuc(String result) {
            events.add("onPaySuc:" + result);
        }

        @Override
        public void onPayFail(String result) {
            events.add("onPayFail:" + result);
        }

        @Override
        public void onExit() {
            events.add("onExit:");
        }
    }
}
