/*
 * Fans each Activity lifecycle call out to every registered ActivityCallback in registration order
 * and passes the arguments through unchanged. The registry is itself an ActivityCallback, so it
 * can be used wherever a single callback is expected. The list has no synchronization, and a
 * callback must not register another one while a dispatch is running, because the for-each
 * iterator would then throw ConcurrentModificationException.
 */
package fusion.mj.means.callback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * 把 Activity 生命周期分发给所有登记的渠道回调
 */
public class ActivityCallbackRegistry implements ActivityCallback {
    /**
     * Insertion order is dispatch order.
     */
    private final List<ActivityCallback> callbacks = new ArrayList<>();

    public void addActivityCallback(ActivityCallback callback) {
        // contains compares with equals, so a callback equal to one already present is ignored
        // instead of being called twice per event. A null entry can be added once, and every
        // dispatch then throws NullPointerException when it reaches that entry.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // An exception from one callback ends the loop, so the callbacks after it miss this event.
        for (ActivityCallback callback : callbacks) {
            callback.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        for (ActivityCallback callback : callbacks) {
            callback.onWindowFocusChanged(activity, hasFocus);
        }
    }

    @Override
    public void onBackPressed(Activity activity) {
        for (ActivityCallback callback : callbacks) {
            callback.onBackPressed(activity);
        }
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        for (ActivityCallback callback : callbacks) {
            callback.onConfigurationChanged(activity, newConfig);
        }
    }

    @Override
    public void onStart(Activity activity) {
        for (ActivityCallback callback : callbacks) {
            callback.onStart(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        for (ActivityCallback callback : callbacks) {
            callback.onPause(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        for (ActivityCallback callback : callbacks) {
            callback.onResume(activity);
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        for (ActivityCallback callback : callbacks) {
            callback.onNewIntent(activity, intent);
        }
    }

    @Override
    public void onStop(Activity activity) {
        for (ActivityCallback callback : callbacks) {
            callback.onStop(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        for (ActivityCallback callback : callbacks) {
            callback.onRestart(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        for (ActivityCallback callback : callbacks) {
            callback.onDestroy(activity);
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (ActivityCallback callback : callbacks) {
            // Every callback gets the same array references, so one that changes permissions or
            // grantResults changes what later callbacks see.
            callback.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }
}
