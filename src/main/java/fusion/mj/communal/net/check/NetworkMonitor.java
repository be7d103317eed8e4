/*
 * A singleton that, once init has registered a CONNECTIVITY_ACTION receiver on the application,
 * reads the current network type on each broadcast and calls the @NetChange methods of every
 * registered observer by reflection. register scans an observer's class hierarchy once and caches
 * its annotated methods in the observers map, and unregister drops them. Observers may register
 * before init, but nothing is dispatched until init has run.
 */
package fusion.mj.communal.net.check;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import fusion.mj.communal.core.utils.LogUtil;

/**
 * Listens for connectivity broadcasts and calls the @NetChange methods of registered objects.
 */
public class NetworkMonitor {

    private static final String TAG = "fusion_sdk";

    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    private final Map<Object, List<Method>> observers = new HashMap<>();

    private Application application;

    private NetworkMonitor() {
    }

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the connectivity receiver on the application; later calls do nothing.
     */
    @SuppressWarnings("deprecation")
    public synchronized void init(Application app) {
        // Only the first non-null Application is kept. This class never unregisters the receiver.
        if (application != null || app == null) {
            return;
        }
        application = app;
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    dispatch(currentType(context));
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void register(Object observer) {
        // Registering the same observer again is ignored, so its methods are neither rescanned nor
        // called twice per change.
        if (observer == null || observers.containsKey(observer)) {
            return;
        }
        observers.put(observer, findMethods(observer.getClass()));
    }

    public synchronized void unregister(Object observer) {
        if (observer != null) {
            observers.remove(observer);
        }
    }

    private void dispatch(NetType type) {
        Map<Object, List<Method>> snapshot;
        synchronized (this) {
            // Copying under the lock lets observers register or unregister from inside a callback
            // without a ConcurrentModificationException, and keeps the lock free while observer
            // code runs.
            snapshot = new HashMap<>(observers);
        }
        for (Map.Entry<Object, List<Method>> entry : snapshot.entrySet()) {
            for (Method method : entry.getValue()) {
                // Example: a method marked netType=WIFI is skipped for MOBILE and NONE, while an
                // AUTO method runs for all three.
                NetType wanted = method.getAnnotation(NetChange.class).netType();
                if (wanted != NetType.AUTO && wanted != type) {
                    continue;
                }
                try {
                    method.invoke(entry.getKey(), type);
                } catch (Exception e) {
                    LogUtil.exception(TAG, e);
                }
            }
        }
    }

    /**
     * The @NetChange methods declared in the class or its superclasses.
     */
    private static List<Method> findMethods(Class<?> cls) {
        List<Method> methods = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getAnnotation(NetChange.class) == null) {
                    continue;
                }
                // an overridden method is called once, through the subclass
                if (names.add(method.getName())) {
                    // Lets private and package-private annotated methods be invoked.
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        return methods;
    }

    /**
     * The current network: NONE when nothing is connected (or it cannot be read).
     */
    @SuppressWarnings("deprecation")
    public static NetType currentType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A network that exists but is not connected also counts as NONE.
            if (info == null || !info.isConnected()) {
                return NetType.NONE;
            }
            // Any connected type other than Wi-Fi, ethernet for example, is reported as MOBILE.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? NetType.WIFI : NetType.MOBILE;
        } catch (Exception e) {
            return NetType.NONE;
        }
    }
}
