/*
 * Forwards the host application's lifecycle calls, and its activities' lifecycle calls, to a
 * channel module that is chosen once, when the base context is attached.
 * onApplicationAttachBaseContext has to run first. It installs MultiDex and asks
 * ChannelModuleFactory for the module. If the module implements Appication it is stored as the
 * application callback, and if it implements ActivityCallback it is added to an
 * ActivityCallbackRegistry. It then registers SplashLifecycleCallbacks. Every later method writes
 * a numbered step to SdkFileRecorder and passes the call on only if the matching field was set, so
 * calls made before attach are recorded but reach no channel.
 */
package fusion.mj.means.proxy;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.util.Log;

import fusion.mj.communal.ReleaseSwitch;
import fusion.mj.communal.core.utils.LogUtil;
import fusion.mj.communal.core.utils.ResourceLoader;
import fusion.mj.communal.channel.SdkFileRecorder;
import fusion.mj.means.callback.ActivityCallbackRegistry;
import fusion.mj.means.callback.ActivityCallback;
import fusion.mj.means.callback.Appication;
import fusion.mj.means.module.CommonInterface;
import fusion.mj.means.module.ChannelModuleFactory;

/**
 * @category 落地生命周期方法转发
 *
 */
public class FusionPlatformLifecycle {

    /**
     * Declared volatile so that the double-checked locking in getInstance cannot publish a partly
     * constructed object to another thread.
     */
    private volatile static FusionPlatformLifecycle instance = null;

    /**
     * Holds the first module seen that implements Appication and is never replaced afterwards. It
     * stays null if attach never gets such a module, and every application method checks for that.
     */
    private Appication iAppication;
    /**
     * Created lazily by setActivityLife, so it stays null until attach gets a non-null module;
     * this is why each activity method checks it before forwarding.
     */
    private ActivityCallbackRegistry activityCallBacks;

    /**
     * The constructor is private, so getInstance is the only way to reach the shared forwarder and
     * the two fields it holds.
     */
    private FusionPlatformLifecycle() {
    }

    /**
     * The outer check keeps the common path free of locking. The inner check, made under the class
     * lock, stops two threads that both passed the first check from each creating an instance.
     */
    public static FusionPlatformLifecycle getInstance() {
        if (instance == null) {
            synchronized (FusionPlatformLifecycle.class) {
                if (instance == null) {
                    instance = new FusionPlatformLifecycle();
                }
            }
        }
        return instance;
    }

    /************************************** 落地application生命周期 ***********************************/

    public void onApplicationAttachBaseContext(Application application, Context base) {
        SdkFileRecorder.getInstance().write("18.onApplicationAttachBaseContext    onApplicationAttachBaseContext接口", application);
        Log.v("fusion_sdk", "fusionApplication attachBaseContext");

        //解决MultiDex问题
        MultiDex.install(application);

        LogUtil.error("ReleaseSwitch.ON_LINE :", String.valueOf(ReleaseSwitch.ON_LINE));

        //获取渠道应用模块类
        CommonInterface channelModule = ChannelModuleFactory.getInstance().getChannelModule(base);
        // A null module stops here. No application or activity callbacks are set, and
        // SplashLifecycleCallbacks is never registered.
        if (channelModule == null) {
            LogUtil.error("fusion_sdk", "渠道sdk对接实例化失败,channelModule is null");
            return;
        }
        LogUtil.error("fusion_sdk", "渠道sdk对接实例化成功,类名:" + channelModule.getModuleName());

        // A module may implement both interfaces. In that case it is stored as the application
        // callback and also added to the activity registry.
        setAppliactionLife(application, base, channelModule);
        setActivityLife(channelModule);
        // Each successful attach registers a new splash listener, so calling attach twice would
        // leave two listeners, each with its own shown flag.
        application.registerActivityLifecycleCallbacks(new SplashLifecycleCallbacks());
    }

    /**
     * The registry is created even when the module does not implement ActivityCallback; in that
     * case nothing is added to it, but the activity methods still forward to it.
     */
    private void setActivityLife(CommonInterface channelModule) {
        if (null == activityCallBacks) {
            activityCallBacks = new ActivityCallbackRegistry();
        }
        if (channelModule instanceof ActivityCallback) {
            ActivityCallback activityCallback = (ActivityCallback) channelModule;
            activityCallBacks.addActivityCallback(activityCallback);
        }
    }

    /**
     * Only the first Appication module is kept. On a repeat call onAttachBaseContext still goes to
     * the stored callback, not to the module passed in this time.
     */
    private void setAppliactionLife(Application application, Context base, CommonInterface channelModule) {
        if (null == iAppication && channelModule instanceof Appication) {
            iAppication = (Appication) channelModule;
        }
        if (null != iAppication) {
            iAppication.onAttachBaseContext(application, base);
        }
    }


    /**
     * The call reaches the channel only if attach stored an Appication module.
     */
    public void onApplicationConfigurationChanged(Application application, Configuration newConfig) {
        SdkFileRecorder.getInstance().write("20.onApplicationConfigurationChanged    onApplicationConfigurationChanged接口", application);
        Log.v("fusion_sdk", "fusionApplication onConfigurationChanged");
        if (null != iAppication) {
            iAppication.onConfigurationChanged(application, newConfig);
        }
    }

    public void onApplicationCreate(Application application) {
        SdkFileRecorder.getInstance().write("19.onApplicationCreate    onApplicationCreate接口", application);
        Log.v("fusion_sdk", "fusionApplication onCreate");

        // ResourceLoader and LogUtil are set up before the channel's onCreate, so both are
        // initialised when that call runs. The LogUtil switch comes from ReleaseSwitch.SHOW_LOG.
        ResourceLoader.init(application);

        LogUtil.init(ReleaseSwitch.SHOW_LOG);

        if (null != iAppication) {
            iAppication.onCreate(application);
        }
    }

    public void onTerminate(Application application) {
        SdkFileRecorder.getInstance().write("21.onApplicationTerminate    onApplicationTerminate接口", application);
        Log.v("fusion_sdk", "fusionApplication onTerminate");
        if (null != iAppication) {
            iAppication.onTerminate(application);
        }
    }

    /**
     * Matches the current pid against ActivityManager's list of running processes and returns the
     * name of the first match. If no entry has this pid, it returns null.
     */
    private String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
                return processName;
            }
        }
        return processName;
    }


    /***************************************生命周期*******************************************************************/

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent userdata) {
        // The activity methods below all share one pattern: record a numbered step, then forward
        // to the registry only if attach created it.
        SdkFileRecorder.getInstance().write("6.onActivityResult    生命周期onActivityResult", activity);
        if (activityCallBacks != null) {
            activityCallBacks.onActivityResult(activity, requestCode, resultCode, userdata);
        }
    }

    public void onBackPressed(Activity activity) {
        SdkFileRecorder.getInstance().write("17.onBackPressed    onBackPressed接口", activity);
        if (activityCallBacks != null) {
            activityCallBacks.onBackPressed(activity);
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        SdkFileRecorder.getInstance().write("7.onConfigurationChanged    生命周期onConfigurationChanged", activity);
        if (activityCallBacks != null) {
            activityCallBacks.onConfigurationChanged(activity, newConfig);
        }
    }

    public void onStart(Activity activity) {
        SdkFileRecorder.getInstance().write("10.onStart    生命周期onStart", activity);
        if (activityCallBacks != null) {
            activityCallBacks.onStart(activity);
        }
    }

    public void onPause(Activity activity) {
        SdkFileRecorder.getInstance().write("9.onPause    生命周期onPause", activity);
        if (activityCallBacks != null) {
            activityCallBacks.onPause(activity);
        }
    }

    public void onResume(Activity activity) {
        SdkFileRecorder.getInstance().write("8.onResume    生命周期onResume", activity);
        if (activityCallBacks != null) {
            activityCallBacks.onResume(activity);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        SdkFileRecorder.getInstance().write("14.onNewIntent    onNewIntent接口", activity);
        if (activityCallBacks != null) {
            activityCallBacks.onNewIntent(activity, intent);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        SdkFileRecorder.getInstance().write("15.onRequestPermissionsResult    onRequestPermissionsResult接口", activity);
        if (activityCallBacks != null) {
            activityCallBacks.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    public void onStop(Activity activity) {
        SdkFileRecorder.getInstance().write("12.onStop    生命周期onStop", activity);
        if (activityCallBacks != null) {
            activityCallBacks.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        SdkFileRecorder.getInstance().write("13.onDestroy    生命周期onDestroy", activity);
        if (activityCallBacks != null) {
            activityCallBacks.onDestroy(activity);
        }
    }

    public void onRestart(Activity activity) {
        SdkFileRecorder.getInstance().write("11.onRestart    生命周期onRestart", activity);
        if (activityCallBacks != null) {
            activityCallBacks.onRestart(activity);
        }
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        SdkFileRecorder.getInstance().write("16.onWindowFocusChanged    onWindowFocusChanged接口", activity);
        if (activityCallBacks != null) {
            activityCallBacks.onWindowFocusChanged(activity, hasFocus);
        }
    }
}
