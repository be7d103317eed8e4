/*
 * Forwards the host application's lifecycle calls, and its activities' lifecycle calls, to a
 * channel module that is chosen once in onApplicationAttachBaseContext, which has to run first.
 * That method installs MultiDex and sets ReleaseSwitch.ON_LINE from the app's configuration. It
 * then asks ChannelModuleFactory for the module, stores the module as application callback and/or
 * activity callback according to the interfaces it implements, and registers
 * SplashLifecycleCallbacks. onCreate starts SdkBootstrap and ResourceLoader before the channel's
 * onCreate. attachActivity passes an activity to SdkBootstrap. Every forwarding method first
 * records a numbered step with SdkFileRecorder, and then calls through only if the target field
 * was set during attach.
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
import fusion.mj.communal.boot.core.SdkBootstrap;
import fusion.mj.communal.core.utils.AppInfo;
import fusion.mj.communal.core.utils.LogUtil;
import fusion.mj.communal.core.utils.ResourceLoader;
import fusion.mj.communal.channel.SdkFileRecorder;
import fusion.mj.means.callback.ActivityCallback;
import fusion.mj.means.callback.ActivityCallbackRegistry;
import fusion.mj.means.callback.Appication;
import fusion.mj.means.module.ChannelModuleFactory;
import fusion.mj.means.module.CommonInterface;

/**
 * @category 落地生命周期方法转发
 *
 */
public class LifecycleForwarder {

    /**
     * Declared volatile so that the double-checked locking in getInstance cannot publish a partly
     * constructed object.
     */
    private volatile static LifecycleForwarder instance = null;

    /**
     * Keeps the first module that implements Appication and never replaces it. It stays null if
     * attach never gets such a module, and every application method checks for that.
     */
    private Appication appCallback;
    /**
     * Created lazily by setActivityLife. It stays null until attach gets a non-null module, so
     * each activity method checks it first.
     */
    private ActivityCallbackRegistry activityCallbackRegistry;

    private LifecycleForwarder() {
    }

    /**
     * The outer check avoids locking once the instance exists. The inner check, made under the
     * class lock, stops two racing threads from each creating an instance.
     */
    public static LifecycleForwarder getInstance() {
        if (instance == null) {
            synchronized (LifecycleForwarder.class) {
                if (instance == null) {
                    instance = new LifecycleForwarder();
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

        //配置正式服
        ReleaseSwitch.ON_LINE = AppInfo.getBoolean(application, FusionCommonSdk.getKey() + "_online", true);
        // ON_LINE is read with the key formed from FusionCommonSdk.getKey() plus "_online", with
        // true as the default; for a key of "abc" the key read is "abc_online". It is set before
        // the channel module is looked up.
        LogUtil.error("ReleaseSwitch.ON_LINE :", String.valueOf(ReleaseSwitch.ON_LINE));

        //获取渠道应用模块类
        CommonInterface channelModule = ChannelModuleFactory.getInstance().getChannelModule(base);
        // With a null module nothing is stored or registered: the activity registry stays null,
        // and no splash listener is added.
        if (channelModule == null) {
            LogUtil.error("fusion_sdk", "渠道sdk对接实例化失败,channelModule is null");
            return;
        }
        LogUtil.error("fusion_sdk", "渠道sdk对接实例化成功,类名:" + channelModule.getModuleName());

        setApplicationLife(application, base, channelModule);
        setActivityLife(channelModule);
        // Each successful attach registers a new splash listener, so attaching twice would give
        // two listeners, each with its own shown flag.
        application.registerActivityLifecycleCallbacks(new SplashLifecycleCallbacks());
    }

    /**
     * The registry is created even when the module is not an ActivityCallback. In that case
     * nothing is added, but the activity methods still forward to it.
     */
    private void setActivityLife(CommonInterface channelModule) {
        if (null == activityCallbackRegistry) {
            activityCallbackRegistry = new ActivityCallbackRegistry();
        }
        if (channelModule instanceof ActivityCallback) {
            ActivityCallback activityCallback = (ActivityCallback) channelModule;
            activityCallbackRegistry.addActivityCallback(activityCallback);
        }
    }

    /**
     * Only the first Appication module is kept. On a repeat call onAttachBaseContext goes to the
     * stored callback, not to the newly passed module.
     */
    private void setApplicationLife(Application application, Context base, CommonInterface channelModule) {
        if (null == appCallback && channelModule instanceof Appication) {
            appCallback = (Appication) channelModule;
        }
        if (null != appCallback) {
            appCallback.onAttachBaseContext(application, base);
        }
    }


    /**
     * This overload takes an Application. The activity-level onConfigurationChanged below takes an
     * Activity; which one runs depends only on the argument type.
     */
    public void onConfigurationChanged(Application application, Configuration newConfig) {
        SdkFileRecorder.getInstance().write("20.onApplicationConfigurationChanged    onApplicationConfigurationChanged接口", application);
        Log.v("fusion_sdk", "fusionApplication onConfigurationChanged");
        if (null != appCallback) {
            appCallback.onConfigurationChanged(application, newConfig);
        }
    }

    public void onCreate(Application application) {
        SdkFileRecorder.getInstance().write("19.onApplicationCreate    onApplicationCreate接口", application);
        Log.v("fusion_sdk", "fusionApplication onCreate");

        // SdkBootstrap and ResourceLoader are initialised before LogUtil and before the channel's
        // onCreate, so both are set up when that call runs.
        SdkBootstrap.init(application);
        ResourceLoader.init(application);

        LogUtil.init(ReleaseSwitch.SHOW_LOG);

        if (null != appCallback) {
            appCallback.onCreate(application);
        }
    }

    public void onTerminate(Application application) {
        SdkFileRecorder.getInstance().write("21.onApplicationTerminate    onApplicationTerminate接口", application);
        Log.v("fusion_sdk", "fusionApplication onTerminate");
        if (null != appCallback) {
            appCallback.onTerminate(application);
        }
    }

    /**
     * Matches this process's pid against ActivityManager's list of running processes and returns
     * the name of the first match, or null if no entry matches.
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

    /**
     * This method does no recording and no null check. It passes the activity's own Application
     * together with the activity to SdkBootstrap.attach, and the host has to call it.
     */
    public void attachActivity(Activity activity) {
        SdkBootstrap.attach(activity.getApplication(), activity);
    }

    /***************************************生命周期*******************************************************************/

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent userdata) {
        // The activity methods below all share one pattern: record a numbered step, then forward
        // to the registry only if attach created it.
        SdkFileRecorder.getInstance().write("6.onActivityResult    生命周期onActivityResult", activity);
        if (activityCallbackRegistry != null) {
            activityCallbackRegistry.onActivityResult(activity, requestCode, resultCode, userdata);
        }
    }

    public void onBackPressed(Activity activity) {
        SdkFileRecorder.getInstance().write("17.onBackPressed    onBackPressed接口", activity);
        if (activityCallbackRegistry != null) {
            activityCallbackRegistry.onBackPressed(activity);
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        SdkFileRecorder.getInstance().write("7.onConfigurationChanged    生命周期onConfigurationChanged", activity);
        if (activityCallbackRegistry != null) {
            activityCallbackRegistry.onConfigurationChanged(activity, newConfig);
        }
    }

    public void onStart(Activity activity) {
        SdkFileRecorder.getInstance().write("10.onStart    生命周期onStart", activity);
        if (activityCallbackRegistry != null) {
            activityCallbackRegistry.onStart(activity);
        }
    }

    public void onPause(Activity activity) {
        SdkFileRecorder.getInstance().write("9.onPause    生命周期onPause", activity);
        if (activityCallbackRegistry != null) {
            activityCallbackRegistry.onPause(activity);
        }
    }

    public void onResume(Activity activity) {
        SdkFileRecorder.getInstance().write("8.onResume    生命周期onResume", activity);
        if (activityCallbackRegistry != null) {
            activityCallbackRegistry.onResume(activity);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        SdkFileRecorder.getInstance().write("14.onNewIntent    onNewIntent接口", activity);
        if (activityCallbackRegistry != null) {
            activityCallbackRegistry.onNewIntent(activity, intent);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        SdkFileRecorder.getInstance().write("15.onRequestPermissionsResult    onRequestPermissionsResult接口", activity);
        if (activityCallbackRegistry != null) {
            activityCallbackRegistry.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    public void onStop(Activity activity) {
        SdkFileRecorder.getInstance().write("12.onStop    生命周期onStop", activity);
        if (activityCallbackRegistry != null) {
            activityCallbackRegistry.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        SdkFileRecorder.getInstance().write("13.onDestroy    生命周期onDestroy", activity);
        if (activityCallbackRegistry != null) {
            activityCallbackRegistry.onDestroy(activity);
        }
    }

    public void onRestart(Activity activity) {
        SdkFileRecorder.getInstance().write("11.onRestart    生命周期onRestart", activity);
        if (activityCallbackRegistry != null) {
            activityCallbackRegistry.onRestart(activity);
        }
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        SdkFileRecorder.getInstance().write("16.onWindowFocusChanged    onWindowFocusChanged接口", activity);
        if (activityCallbackRegistry != null) {
            activityCallbackRegistry.onWindowFocusChanged(activity, hasFocus);
        }
    }
}
