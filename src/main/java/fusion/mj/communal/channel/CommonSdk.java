/*
 * Façade that routes a game's SDK calls to one channel-specific module and forwards every Android
 * lifecycle event to a shared forwarder. The Application must call attachBaseContext and then
 * onCreate first: onCreate builds the channel module from a factory, and only in the main process.
 * The remaining entry points check for that module and otherwise log and return a fallback value.
 * The context is set by attachBaseContext, onCreate, onPause and onResume, and the manifest
 * lookups depend on it. Pay accepts an order only after submitData has stored player data whose
 * server and role match the order.
 */
package fusion.mj.communal.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import fusion.mj.communal.core.SdkStatistics;
import fusion.mj.communal.core.utils.AppInitializer;
import fusion.mj.communal.core.utils.DeviceInfo;
import fusion.mj.communal.core.utils.InstallUtils;
import fusion.mj.communal.core.utils.LogUtil;
import fusion.mj.communal.core.utils.TaskRunner;
import fusion.mj.communal.bean.CheckRealNameInfo;
import fusion.mj.communal.primary.listenercallbacks.RealNameCallback;
import fusion.mj.means.callback.FusionsdkListener;
import fusion.mj.means.module.ChannelModuleFactory;
import fusion.mj.means.module.CommonInterface;
import fusion.mj.means.proxy.FusionCommonSdk;
import fusion.mj.means.proxy.FusionPayParams;
import fusion.mj.means.proxy.FusionUserExtraData;
import fusion.mj.means.proxy.LifecycleForwarder;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Objects;

// 公共SDK
public class CommonSdk {
    /**
     * Stored before init validates anything, so pay can report failures through it even if init
     * returned early.
     */
    private FusionsdkListener listener; // 初始化回调
    private Context context;
    /**
     * Last data accepted by submitData; pay compares each order against it and refuses orders
     * while it is still null.
     */
    private FusionUserExtraData extraData; // 保存，上传 data 时的用户信息
    // 针对渠道的具体实现
    @SuppressWarnings("all")
    private CommonInterface channelModule;

    /**
     * Precondition: onCreate must already have run in the main process, or channelModule is null
     * and initFailed is reported.
     */
    public void init(Activity activity, FusionsdkListener listener) {
        this.listener = listener;
        if (activity == null) {
            Log.e("fusion_sdk", "CommonSdk -> init, activity 参数为空!");
            return;
        }
        if (listener == null) {
            Log.e("fusion_sdk", "CommonSdk -> init listener 参数为空!");
            return;
        }

        if (channelModule == null) {
            listener.initFailed("拉起 渠道sdk失败");
            return;
        }

        // The forwarder gets the activity before the channel module initialises.
        LifecycleForwarder.getInstance().attachActivity(activity);
        SdkFileRecorder.getInstance().write("1.init    初始化动作", activity);
        channelModule.initModule(activity, listener);
    }

    /**
     * A manifest value overrides the module's name. For example, with prefix "fusion" the key read
     * is "fusion_out_name", and an empty or missing value falls back to
     * channelModule.getChannelName().
     */
    public String getChannelName() {
        if (channelModule == null) {
            Log.e("fusion_sdk", "CommonSdk -> getChannelName,channelModule == null");
            return "";
        }
        String result = null;        // 优先从 AndroidManifest 中获取
        try {
            Bundle md = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            result = md.getString(String.format(Locale.CHINA, "%s_out_name", getSdkPrefix()), "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(result)) { // 如果为空，在从接口获取
            result = channelModule.getChannelName();
        }
        return result;
    }

    public void login(Activity activity) {
        if (channelModule == null) {
            Log.e("fusion_sdk", "CommonSdk -> login,channelModule == null");
            return;
        }
        SdkFileRecorder.getInstance().write("2.login    登录动作", activity);
        channelModule.login(activity);
    }

    public void onBackPressed(Activity activity) {
        LifecycleForwarder.getInstance().onBackPressed(activity);
    }

    /**
     * Returns "0" when no channel module exists.
     */
    public String getGamePackageId() {
        if (channelModule == null) {
            Log.e("fusion_sdk", "CommonSdk -> getChannelVersion,channelModule == null");
            return "0";
        }
        return channelModule.getGamePackageId();
    }

    public void onPause(Activity activity) {
        LifecycleForwarder.getInstance().onPause(activity);
        // Refreshes context with the application context on each pause or resume, so manifest
        // lookups keep working.
        this.context = activity.getApplicationContext();
    }


    public void onRestart(Activity activity) {
        LifecycleForwarder.getInstance().onRestart(activity);
    }


    public void onResume(Activity activity) {
        LifecycleForwarder.getInstance().onResume(activity);
        this.context = activity.getApplicationContext();
    }


    public void onStart(Activity activity) {
        LifecycleForwarder.getInstance().onStart(activity);
    }


    public void onStop(Activity activity) {
        LifecycleForwarder.getInstance().onStop(activity);
    }


    public void showFloatView(Activity activity) {
        if (channelModule != null) {
            channelModule.showFloatView(activity);
        }
    }

    public Context getContext() {
        return context;
    }


    /**
     * Picks the prefix used to build manifest keys: "naf" only when FusionCommonSdk's simple class
     * name is "NafCommonSdk", otherwise "fusion".
     */
    public static String getSdkPrefix() {
        if (FusionCommonSdk.class.getSimpleName().equals("NafCommonSdk")) {
            return "naf";
        }
        return "fusion";
    }


    public void onDestroy(Activity activity) {
        LifecycleForwarder.getInstance().onDestroy(activity);
    }


    public String getChannelVersion() {
        if (channelModule == null) {
            Log.e("fusion_sdk", "CommonSdk -> getChannelVersion,channelModule == null");
            return "0";
        }
        return channelModule.getChannelVersion();
    }


    public void onTerminate(Application application) {
        LifecycleForwarder.getInstance().onTerminate(application);
    }


    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        LifecycleForwarder.getInstance().onWindowFocusChanged(activity, hasFocus);
    }

    /**
     * The channel exit runs first; the record is written after it returns.
     */
    public void exit(Activity activity) {
        if (channelModule == null) {
            Log.e("fusion_sdk", "CommonSdk -> exit,channelModule == null");
            return;
        }

        channelModule.exit(activity);
        SdkFileRecorder.getInstance().write("25.EXIT    退出接口", activity);
    }


    public void hideFloatView(Activity activity) {
        if (channelModule != null) {
            channelModule.hideFloatView(activity);
        }
    }


    /**
     * cpLogout is passed through unchanged to the channel module.
     */
    public void logout(Activity activity, boolean cpLogout) {
        if (channelModule == null) {
            Log.e("fusion_sdk", "CommonSdk -> logout,channelModule == null");
            return;
        }
        SdkFileRecorder.getInstance().write("4.logout    登出接口", activity);
        channelModule.logout(activity, cpLogout);
    }


    /**
     * Keeps the given data as the reference that later pay calls must match, and also forwards it
     * to the channel.
     */
    public void submitData(Activity activity, FusionUserExtraData userExtraData) {
        if (userExtraData == null) {
            Log.e("fusion_sdk", "CommonSdk -> submitData,参数为空!");
            return;
        }
        if (channelModule == null) {
            Log.e("fusion_sdk", "CommonSdk -> submitExtraData,channelModule == null");
            return;
        }
        SdkFileRecorder.getInstance().write("4.logout    登出接口", activity);
        this.extraData = userExtraData;
        channelModule.submitData(activity, userExtraData);
    }

    /**
     * Validation order: missing params, missing module, no submitted data, then role mismatch.
     * Only the last two report through listener.onPayFail.
     */
    public void pay(Activity activity, FusionPayParams payParams) {
        if (payParams == null) {
            Log.e("fusion_sdk", "CommonSdk -> pay,参数为空!");
            return;
        }

        if (channelModule == null) {
            Log.e("fusion_sdk", "CommonSdk -> pay,channelModule == null");
            return;
        }

        if (extraData == null) {
            if (listener != null) {
                listener.onPayFail("没有游戏数据上报，无法拉起支付");
            }
            return;
        }

        // All four fields must match the last submitted data. For example, an order with serverId
        // "2" after submitData with serverId "1" fails here. Objects.equals treats two nulls as a
        // match.
        if (!Objects.equals(payParams.getServerId(), extraData.getServerId()) ||
                !Objects.equals(payParams.getServerName(), extraData.getServerName()) ||
                !Objects.equals(payParams.getRoleId(), extraData.getRoleId()) ||
                !Objects.equals(payParams.getRoleName(), extraData.getRoleName())) {
            if (listener != null) {
                listener.onPayFail("角色信息匹配不上，无法拉起支付");
            }
            return;
        }

        // The channel is asked to pay before the action is recorded.
        channelModule.pay(activity, payParams);
        SdkFileRecorder.getInstance().write("3.pay    支付动作", activity);
    }

    /**
     * Returns 0 with no module. Otherwise the manifest key "<prefix>_out_id" is read, with -1 as
     * the "not configured" sentinel.
     */
    public int getChannelId() {
        if (channelModule == null) {
            Log.e("fusion_sdk", "CommonSdk -> getChannelId,channelModule == null");
            return 0;
        }

        int id = -1;
        try {
            Bundle md = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            id = md.getInt(String.format(Locale.CHINA, "%s_out_id", getSdkPrefix()), -1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // For example, when the manifest has no fusion_out_id, id stays -1 and the module's own id
        // is returned.
        if (id == -1) { // 渠道未配置ID，在从接口获取
            id = channelModule.getChannelId();
        }
        return id;
    }
    /**
     * Non-Activity contexts get an unchecked-looking throw of a checked Exception instead of a
     * return value.
     */
    public String getUtma(Context context) {
        if (!(context instanceof Activity)) {
            throw sneakyThrow(new Exception("CommonSdk -> getUtma,context 不是一个Activity对象"));
        }
        return DeviceInfo.getInstance(context).getUtma();
    }

    public void checkRealNameInfo(Activity activity, CheckRealNameInfo checkRealNameInfo) {
        if (channelModule == null) {
            Log.e("fusion_sdk", "CommonSdk -> checkRealNameInfo,channelModule == null");
            return;
        }
        channelModule.checkRealNameInfo(activity, checkRealNameInfo);
        SdkFileRecorder.getInstance().write("22.checkRealNameInfo    checkRealNameInfo接口", activity);
    }

    public void uploadAccountTimes(Activity activity, long in_game_timer) {
        if (channelModule == null) {
            Log.e("fusion_sdk", "CommonSdk -> uploadAccountTimes,channelModule == null");
            return;
        }
        channelModule.uploadAccountTimes(activity, in_game_timer);
        SdkFileRecorder.getInstance().write("23.uploadAccountTimes    uploadAccountTimes接口", activity);
    }


    public void onGetRealNameInfo(Activity activity, final RealNameCallback callback) {
        if (channelModule == null) {
            Log.e("fusion_sdk", "CommonSdk -> onGetRealNameInfo,channelModule == null");
            return;
        }
        channelModule.onGetRealNameInfo(activity, callback);
        SdkFileRecorder.getInstance().write("24.onGetRealNameInfo    onGetRealNameInfo接口", activity);
    }

    /**
     * Runs before onCreate. It sets context so the recorder can initialise, then forwards
     * base-context attachment.
     */
    public void attachBaseContext(final Application application, Context base) {
        this.context = application;
        SdkFileRecorder.getInstance().init(context);

        // Background work, so it may finish after onCreate has started. The optional library's
        // InitEntry is called by reflection only if the class exists. Any failure is printed, and
        // AppInitializer.getInstance still runs afterwards.
        TaskRunner.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Class<?> jLibrary = Class.forName("com.bun.miitmdid.core.JLibrary");
                    Method initMethod = jLibrary.getDeclaredMethod("InitEntry", Context.class);
                    initMethod.invoke(null, application);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppInitializer.getInstance(application);
            }
        });
        // Runs on the calling thread, without waiting for the background task above.
        LifecycleForwarder.getInstance().onApplicationAttachBaseContext(application, base);
    }


    /**
     * Secondary processes, whose process name differs from the package name, return at once. In
     * those processes channelModule stays null and every module-backed call logs and returns.
     */
    public void onCreate(Application application) {
        if (!application.getPackageName().equals(InstallUtils.getProcessName(application))) {
            return;
        }
        this.context = application;
        // Statistics must be initialised before setChannelInfo below gives it the channel's name
        // and version.
        SdkStatistics.getInstance().init(application);
        // 初始化渠道SDK
        AppInitializer.getInstance(application).initialize();
        // The only place channelModule is assigned.
        channelModule = ChannelModuleFactory.getInstance().getChannelModule(application);
        SdkStatistics.getInstance().setChannelInfo(channelModule.getChannelName(), channelModule.getChannelVersion());
        LifecycleForwarder.getInstance().onCreate(application);
    }


    public void onConfigurationChanged(Application application, Configuration newConfig) {
        LifecycleForwarder.getInstance().onConfigurationChanged(application, newConfig);
    }


    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LifecycleForwarder.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }


    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        LifecycleForwarder.getInstance().onConfigurationChanged(activity, newConfig);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        LifecycleForwarder.getInstance().onNewIntent(activity, intent);
    }


    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        LifecycleForwarder.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    // 执行渠道自定义 的API
    public void invokeSpecialApi(String apiName, String data) {
        // Copied once so the null check and the lookup below use the same module reference.
        CommonInterface interfacedChannelModule = channelModule;
        if (interfacedChannelModule != null) {
            try {
                Class<?> clz = Class.forName(interfacedChannelModule.getModuleName());
                Method method = clz.getMethod(apiName, String.class);
                method.invoke(channelModule, data);
            } catch (Exception e) {
                LogUtil.error("fusion_sdk", "执行渠道特殊api异常");
                LogUtil.exception("fusion_sdk", e);
            }
        }
    }

    // 抛出受检异常而无需在方法签名中声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
