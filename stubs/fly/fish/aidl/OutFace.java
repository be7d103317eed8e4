// Stand-in for the 17wan channel SDK (OutFace): a local sign-in and billing service. Results come
// back asynchronously on the main looper through the registered FlyFishSDK callback.
package fly.fish.aidl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class OutFace {

    /** Result callbacks of the SDK. */
    public static abstract class FlyFishSDK {
        public abstract void initback(String status) throws RemoteException;

        public abstract void loginback(String accountId, String sessionId, String status, String callBackData)
                throws RemoteException;

        public abstract void payback(String orderId, String status, String amount, String productName,
                                     String extra, String gameKey) throws RemoteException;

        public abstract void queryback(String s, String s1, String s2, String s3) throws RemoteException;
    }

    private interface Delivery {
        void run(FlyFishSDK cb) throws RemoteException;
    }

    private static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());
    private static final AtomicInteger ACCOUNTS = new AtomicInteger();
    private static OutFace instance;
    private static volatile String initStatus = "0";
    private static volatile String payStatus = "1";
    private static volatile boolean hasBox = false;
    private static volatile String lastInGame;

    /** One account per instance (per device), numbered in creation order. */
    private final String accountId = "17w_" + (10000 + ACCOUNTS.incrementAndGet());
    private volatile FlyFishSDK callback;
    private volatile String sessionId;

    private OutFace() {
    }

    public static synchronized OutFace getInstance(Context context) {
        if (instance == null) {
            instance = new OutFace();
        }
        return instance;
    }

    // ---- test hooks ----

    public static void setInitStatus(String status) {
        initStatus = status;
    }

    public static void setPayStatus(String status) {
        payStatus = status;
    }

    public static void setHasBox(boolean box) {
        hasBox = box;
    }

    /** Names of the OutFace methods called so far, in order. */
    public static List<String> calls() {
        synchronized (CALLS) {
            return new ArrayList<>(CALLS);
        }
    }

    /** JSON last passed to outInGame, or null. */
    public static String lastInGame() {
        return lastInGame;
    }

    public static synchronized void reset() {
        CALLS.clear();
        ACCOUNTS.set(0);
        instance = null;
        initStatus = "0";
        payStatus = "1";
        hasBox = false;
        lastInGame = null;
    }

    // ---- SDK ----

    private void record(String name) {
        CALLS.add(name);
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void deliver(final Delivery delivery) {
        onMain(new Runnable() {
            @Override
            public void run() {
                FlyFishSDK cb = callback;
                if (cb == null) {
                    return;
                }
                try {
                    delivery.run(cb);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void callBack(FlyFishSDK sdk, String gameKey) {
        record("callBack");
        this.callback = sdk;
    }

    public void init(String cpId, String appId, String gameKey, String gameName) {
        record("init");
        final String status = initStatus;
        deliver(cb -> cb.initback(status));
    }

    public void setDebug(boolean debug) {
        record("setDebug");
    }

    public void outInitLaunch(Activity activity, boolean landscape, final CallBackListener listener) {
        record("outInitLaunch");
        final boolean box = hasBox;
        if (listener != null) {
            onMain(() -> listener.callback(0, box));
        }
    }

    public void outOnCreate(Activity activity) {
        record("outOnCreate");
    }

    public void login(Activity activity, String callBackData, String gameKey) {
        record("login");
        final String session = UUID.randomUUID().toString().replace("-", "");
        sessionId = session;
        final String data = callBackData == null ? "" : callBackData;
        deliver(cb -> cb.loginback(accountId, session, "0", data));
    }

    public void outLogout(Activity activity) {
        record("outLogout");
        final String session = sessionId == null ? "" : sessionId;
        sessionId = null;
        deliver(cb -> cb.loginback(accountId, session, "2", ""));
    }

    public void outInGame(String json) {
        record("outInGame");
        lastInGame = json;
    }

    public void pay(Activity activity, final String orderId, String notifyUrl, final String amount,
                    final String productName, final String extra, final String gameKey) {
        record("pay");
        final String status = payStatus;
        deliver(cb -> cb.payback(orderId, status, amount, productName, extra, gameKey));
    }

    public void outQuit(Activity activity) {
        record("outQuit");
    }

    public void outActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        record("outActivityResult");
    }

    public void outBackPressed(Activity activity) {
        record("outBackPressed");
    }

    public void outConfigurationChanged(Configuration configuration) {
        record("outConfigurationChanged");
    }

    public void outOnStart(Activity activity) {
        record("outOnStart");
    }

    public void outOnPause(Activity activity) {
        record("outOnPause");
    }

    public void outOnResume(Activity activity) {
        record("outOnResume");
    }

    public void outNewIntent(Activity activity, Intent intent) {
        record("outNewIntent");
    }

    public void outOnStop(Activity activity) {
        record("outOnStop");
    }

    public void outRestart(Activity activity) {
        record("outRestart");
    }

    public void outDestroy(Activity activity) {
        record("outDestroy");
    }
}
