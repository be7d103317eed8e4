package fusion.mj.communal.boot.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Tracks the activity on top through the application's lifecycle callbacks.
 */
public class SdkBootstrap {

    private static Application application;
    private static WeakReference<Activity> topActivity;

    /**
     * Registers the lifecycle callbacks; later calls do nothing.
     */
    public static synchronized void init(Application app) {
        if (application != null || app == null) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                setTopActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                setTopActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (SdkBootstrap.class) {
                    if (topActivity != null && topActivity.get() == activity) {
                        topActivity = null;
                    }
                }
            }
        });
    }

    /**
     * Makes activity the top one and registers the callbacks if init has not run yet.
     */
    public static synchronized void attach(Application app, Activity activity) {
        setTopActivity(activity);
        init(app);
    }

    /**
     * The last created or resumed activity that is not destroyed, or null.
     */
    public static synchronized Activity getTopActivity() {
        return topActivity == null ? null : topActivity.get();
    }

    private static synchronized void setTopActivity(Activity activity) {
        topActivity = activity == null ? null : new WeakReference<>(activity);
    }
}
