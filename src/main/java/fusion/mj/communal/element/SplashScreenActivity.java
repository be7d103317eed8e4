/*
 * Runs the launch gate. onCreate binds the protocol panel views, starts fetchSplashConfig and
 * calls initSdk, which looks up the channel module, lets its proxy see lifecycle calls if it has
 * one, and then plays the splash picture. All flow goes through one main-looper Handler: the
 * config request answers with MSG_SHOW_CONTENT, MSG_JUMP_NOW or MSG_SHOW_LAYOUT, and
 * goLauncherActivity sets goMain and queues MSG_AUTO_JUMP, which performs the jump. Agreement is
 * stored as the agreen_protocol flag in the fusion_config preferences. Once set, checkAndGo jumps
 * at once and fetchSplashConfig skips the server request.
 */
package fusion.mj.communal.element;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fusion.mj.communal.core.utils.AppInfo;
import fusion.mj.communal.core.utils.LogUtil;
import fusion.mj.communal.core.utils.ResourceLoader;
import fusion.mj.communal.core.utils.TaskRunner;
import fusion.mj.communal.bean.ProtocolInfoResponse;
import fusion.mj.communal.primary.PolymerParams;
import fusion.mj.communal.request.RequestHelper;
import fusion.mj.communal.request.ServerConfig;
import fusion.mj.means.callback.ICommonCallBack;
import fusion.mj.means.module.CommonInterface;
import fusion.mj.means.module.ChannelModuleFactory;
import fusion.mj.means.proxy.FusionCommonSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Splash screen that shows a channel image, then either jumps straight to the game entry activity
 * or waits for the user to accept the protocol. The jump needs three flags: goMain, animationDone
 * and !paused, and happens once: it finishes the activity.
 */
public class SplashScreenActivity extends Activity implements View.OnClickListener
{
    private String TAG = SplashScreenActivity.class.getName();
    /**
     * Message codes for the single handler; onDestroy removes every one of these four kinds.
     */
    private static final int MSG_SHOW_CONTENT = 1001;
    private static final int MSG_AUTO_JUMP = 1002;
    private static final int MSG_SHOW_LAYOUT = 1003;
    private static final int MSG_JUMP_NOW = 1004;
    /**
     * Built in the constructor on the main looper, so results from the config request and the
     * animation listener update views on the UI thread. onDestroy sets it to null, and later posts
     * from the request task are then dropped by their null checks.
     */
    Handler         handler;
    /**
     * Filled in initSdk from the AppInfo key <key>_splash_pic, default false; false skips the
     * picture and its fade.
     */
    private boolean hasPic    = false;
    /**
     * Matched in onRequestPermissionsResult to tell this screen's permission request from others.
     */
    private final int permissionRequestCode = 100;
    String[] permissions        = {};
    /**
     * checkPermissions clears this list and refills it from the permissions array on each call.
     */
    List<String>     missingPermissions = new ArrayList<String>();
    RelativeLayout rlContent;

    /**
     * Captured once at construction; only the splash_pic lookup uses it, while the other lookups
     * call FusionCommonSdk.getKey() again.
     */
    private String key=FusionCommonSdk.getKey();

    /**
     * Set only when the channel module implements IwelcomeActivityProxy; lifecycle overrides such
     * as onPause and onResume forward to it only when it is non-null.
     */
    private IwelcomeActivityProxy.IwelcomeActivityLifeCycle lifeCycle;
    /**
     * Set when the splash fade ends, when the picture is missing, or when hasPic is false.
     * MSG_SHOW_CONTENT, MSG_SHOW_LAYOUT and MSG_AUTO_JUMP all wait for it.
     */
    boolean animationDone = false;

    public SplashScreenActivity()
    {
        // Built in the constructor, before onCreate, so it already exists when onCreate starts the
        // request and initSdk.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case MSG_SHOW_CONTENT:
                    {
                        // While the fade runs, the message is posted again every 1000 ms. For
                        // example, with a 1500 ms fade starting at 0, a config that arrives at 300
                        // ms is checked again at 1300 ms and shown at 2300 ms, the first tick
                        // after the fade ends.
                        if (!animationDone)
                        {
                            if (handler != null)
                            {
                                handler.sendEmptyMessageDelayed(MSG_SHOW_CONTENT, 1000);
                            }
                            break;
                        }
                        showContent();
                        break;
                    }
                    case MSG_SHOW_LAYOUT:
                    {
                        // Used when the request returned nothing: the panel is revealed with
                        // whatever text the layout holds, so the buttons and links stay usable.
                        if (!animationDone)
                        {
                            if (handler != null)
                            {
                                handler.sendEmptyMessageDelayed(MSG_SHOW_LAYOUT, 1000);
                            }
                            break;
                        }
                        llContent.setVisibility(View.VISIBLE);
                        break;
                    }
                    // Fires the jump only after goLauncherActivity has set goMain, the activity is
                    // in front, the animation is done and no jump has finished it yet. Otherwise
                    // it waits for the next tick.
                    case MSG_AUTO_JUMP:
                    {
                        if (goMain)
                        {
                            if (!paused && animationDone && !isFinishing())
                            {
                                startEntryActivity();
                                finish();
                            }
                        }
                        // Re-arms itself every 3000 ms, even after finish(), but a finishing
                        // activity no longer jumps. Only onDestroy stops the loop. Each extra send
                        // from onResume or goLauncherActivity starts another loop.
                        handler.sendEmptyMessageDelayed(MSG_AUTO_JUMP, 3000);
                        break;
                    }
                    // Sent when the config does not ask for the panel. It goes through
                    // goLauncherActivity, so the goMain guard still applies.
                    case MSG_JUMP_NOW:
                    {
                        goLauncherActivity();
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (lifeCycle != null)
        {
            lifeCycle.welcomeActivityOnActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        // super runs first, which by default finishes the activity, before the proxy is told about
        // the back press.
        super.onBackPressed();
        if (lifeCycle != null)
        {
            lifeCycle.onBackPressed(this);
        }
    }

    /**
     * Written by the request task and read on the main thread. It is null until a request
     * succeeds, and it stays null when agreen_protocol is already set, because fetchSplashConfig
     * then returns early.
     */
    ProtocolInfoResponse splashConfig;

    @Override
    public void onClick(View v)
    {
        // Taps are ignored until the config has loaded, because getIsLogin is not yet known.
        if (v == btnCancel)
        {
            if (splashConfig == null)
            {
                return;
            }
            // With isLogin 0 a refusal still enters the game, but no agreement is stored, so
            // the screen asks again on the next launch.
            if (splashConfig.getIsLogin() == 0)
            {
                goLauncherActivity();
            }
            else
            {
                // Both dialog buttons have null listeners, so either one only closes the dialog
                // and the user stays on the panel.
                new AlertDialog.Builder(SplashScreenActivity.this).setTitle("温馨提示").setMessage(
                        String.format(Locale.CHINA, "您确定拒绝%s吗?拒绝无法进入游戏...",
                                splashConfig.getTitle())).setPositiveButton("取消", null).setNegativeButton("确定",
                        null).show();
            }
            return;
        }
        else if (v == btnOk)
        {
            // The agreement is stored before the jump, so on later launches checkAndGo jumps at
            // once and no request is made. This branch works even when splashConfig is null.
            getSharedPreferences("fusion_config", Context.MODE_PRIVATE).edit().putBoolean(
                    "agreen_protocol", true).apply();
            goLauncherActivity();
            return;
        }
        else if (v == tvPrivacy)
        {
            // A link tap without a config starts a new request, unless one is already running, and
            // shows a toast.
            if (splashConfig == null)
            {
                fetchSplashConfig();
                Toast.makeText(SplashScreenActivity.this, "网络异常，请稍后重试",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // NoticeActivity receives the privacy URL with type 2; the agreement link below passes
            // the protocol URL with the same type.
            Intent intent = new Intent(this, NoticeActivity.class);
            intent.putExtra("url", splashConfig.getBePrivacy());
            intent.putExtra("type", 2);
            startActivity(intent);
            return;
        }
        else if (v == tvUserAgreement)
        {
            if (splashConfig == null)
            {
                fetchSplashConfig();
                Toast.makeText(SplashScreenActivity.this, "网络异常，请稍后重试",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(this, NoticeActivity.class);
            intent.putExtra("url", splashConfig.getBeProtocol());
            intent.putExtra("type", 2);
            startActivity(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (lifeCycle != null)
        {
            lifeCycle.welcomeActivityOnConfigurationChanged(this, newConfig);
        }
    }



    LinearLayout llContent;


    Button          btnOk      ;
    Button          btnCancel  ;
    TextView        tvDesc     ;
    TextView        tvTitle    ;
    TextView        tvPrivacy  ;
    TextView        tvUserAgreement;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // A window feature must be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The layout and every view id are looked up by name through ResourceLoader, so resources
        // with these exact names must be packaged.
        setContentView(ResourceLoader.getInstance().getLayoutId("base_help"));

        rlContent = (RelativeLayout) findViewById(ResourceLoader.getInstance().getId("rl_content"));
        llContent = (LinearLayout) findViewById(ResourceLoader.getInstance().getId("ll_content"));
        // The panel starts INVISIBLE; only MSG_SHOW_CONTENT or MSG_SHOW_LAYOUT reveals it.
        llContent.setVisibility(View.INVISIBLE);
        tvDesc = (TextView) findViewById(ResourceLoader.getInstance().getId("tv_desc"));
        tvTitle = (TextView) findViewById(ResourceLoader.getInstance().getId("tv_title"));
        tvPrivacy = (TextView) findViewById(ResourceLoader.getInstance().getId("tv_privacy"));
        tvUserAgreement =
                (TextView) findViewById(ResourceLoader.getInstance().getId("tv_user_agreement"));
        btnOk = (Button) findViewById(ResourceLoader.getInstance().getId("btn_ok"));
        btnCancel = (Button) findViewById(ResourceLoader.getInstance().getId("btn_cancle"));

        tvPrivacy.setOnClickListener(this);
        tvUserAgreement.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // The request is started before initSdk, so its result may come before or after the splash
        // fade ends. The handler cases that wait on animationDone handle either order.
        fetchSplashConfig();

        initSdk();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clearing all four message kinds and nulling the handler ends the MSG_AUTO_JUMP loop, and
        // later posts from the request task are skipped.
        if (handler != null)
        {
            handler.removeMessages(MSG_SHOW_CONTENT);
            handler.removeMessages(MSG_AUTO_JUMP);
            handler.removeMessages(MSG_SHOW_LAYOUT);
            handler.removeMessages(MSG_JUMP_NOW);
            handler = null;
        }
        if (lifeCycle != null)
        {
            lifeCycle.welcomeActivityOnDestroy(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if (lifeCycle != null)
        {
            lifeCycle.welcomeActivityOnNewIntent(this, intent);
        }
    }

    /**
     * Starts false; MSG_AUTO_JUMP will not jump while it is true, and goLauncherActivity delays
     * its first check by 2000 ms.
     */
    boolean paused;

    @Override
    protected void onPause()
    {
        super.onPause();
        LogUtil.error(TAG, "onPause");
        paused = true;
        if (lifeCycle != null)
        {
            lifeCycle.welcomeActivityOnPause(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequestCode == requestCode)
        {
            // The denied and fully granted branches both call initSdk, so the SDK starts either
            // way; the flag only chooses the branch.
            boolean flag = false;
            for (int i = 0; i < grantResults.length; i++)
            {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED)
                {
                    flag = true;
                }
            }
            if (flag)
            {   //有未授权的权限
                initSdk();
            }
            else
            {
                //用户同意全部权限
                initSdk();
            }
        }
        // Forwarded for every request code, not just permissionRequestCode.
        if (lifeCycle != null)
        {
            lifeCycle.welcomeActivityOnRequestPermissionResult(this, requestCode, permissions,
                    grantResults);
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        LogUtil.error(TAG, "onRestart");
        if (lifeCycle != null)
        {
            lifeCycle.welcomeActivityOnRestart(this);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores goMain, so a recreated activity that had already decided to jump still jumps
        // when onResume queues MSG_AUTO_JUMP. A repeat goLauncherActivity call then returns early.
        goMain = savedInstanceState.getBoolean("go_main", false);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        LogUtil.error(TAG, "welcomeActivityOnResume");
        // paused is cleared before the send below, so a pending jump can fire on this very tick.
        paused = false;
        if (lifeCycle != null)
        {
            lifeCycle.welcomeActivityOnResume(this);
        }
        if (handler != null)
        {
            handler.sendEmptyMessage(MSG_AUTO_JUMP);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Saves goMain across recreation; onRestoreInstanceState reads it back.
        outState.putBoolean("go_main", goMain);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        LogUtil.error(TAG, "onStart");
        if (lifeCycle != null)
        {
            lifeCycle.welcomeActivityOnStart(this);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        LogUtil.error(TAG, "onStop");
        if (lifeCycle != null)
        {
            lifeCycle.welcomeActivityOnStop(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (lifeCycle != null)
        {
            lifeCycle.welcomeActivityOnWindowFocusChanged(this, hasFocus);
        }
    }

    /**
     * Only goLauncherActivity sets it to true, apart from restoring saved state. Once true, later
     * goLauncherActivity calls return early and MSG_AUTO_JUMP may jump.
     */
    private boolean goMain = false;

    /**
     * Called when the splash stage ends: the fade finished, there is no drawable, or hasPic is
     * false. A stored agreement jumps at once. A loaded config with isOpen 0 jumps. Any other
     * isOpen does nothing here, because the request task already queued the panel or MSG_JUMP_NOW.
     * A missing config starts a request.
     */
    private void checkAndGo() {
        if (getSharedPreferences("fusion_config",Context.MODE_PRIVATE).getBoolean("agreen_protocol",false)) {
            goLauncherActivity();
            return;
        }
        if (splashConfig != null)
        {
            if (splashConfig.getIsOpen() == 0)
            {
                goLauncherActivity();
            }
        }
        else
        {
            fetchSplashConfig();
        }
    }

    /**
     * 反射入口
     */
    Class<?> entryActivityClass;
    /**
     * Resolves the entry class once, from the AppInfo key <key>_entryactivity, and caches it. Any
     * exception, such as an unknown class name, is printed and nothing starts, while MSG_AUTO_JUMP
     * still finishes this activity.
     */
    private void startEntryActivity(){
        try
        {
            if (entryActivityClass == null)
            {
                entryActivityClass = Class.forName(
                        AppInfo.getString(this, String.format(Locale.CHINA, "%s_entryactivity",
                                FusionCommonSdk.getKey())));
            }
            Intent intent = new Intent();
            intent.setClass(this, entryActivityClass);
            startActivity(intent);
            LogUtil.error(TAG, "try start aty");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The first call sets goMain and queues MSG_AUTO_JUMP: at once when resumed, or after 2000 ms
     * when paused. The handler case jumps only when animationDone is true. For example,
     * MSG_JUMP_NOW arriving mid-fade finds animationDone false, so the message re-arms and the
     * jump lands on a 3000 ms tick after the fade; checkAndGo's later call returns early here.
     */
    private void goLauncherActivity() {
        LogUtil.error(TAG, "goCpLauncherActivity");
        if (goMain)
        {
            LogUtil.error(TAG, "goCpLauncherActivity return!");
            return;
        }
        goMain = true;
        if (!paused)
        {
            if (handler != null)
            {
                handler.sendEmptyMessage(MSG_AUTO_JUMP);
            }
        }
        else
        {
            if (handler != null)
            {
                handler.sendEmptyMessageDelayed(MSG_AUTO_JUMP, 2000);
            }
        }
    }

    /**
     * Reveals the panel, and fills the title and description only when a config is loaded.
     */
    private void showContent() {
        llContent.setVisibility(View.VISIBLE);
        if (splashConfig != null)
        {
            tvDesc.setText(splashConfig.getDesc());
            tvTitle.setText(splashConfig.getTitle());
        }
    }

    /**
     * Fade length in ms, used when the manifest meta-data <key>_splash_time is absent.
     */
    private final static int SPLASH_DURATION_TIME = 1500;

    private void showSplashPic() {
        if (hasPic)
        {
            // Fades the background from half to full opacity; the end of the fade sets
            // animationDone and calls checkAndGo.
            Animation animation = new AlphaAnimation(0.5f, 1.0f);
            try
            {
                // The duration comes from the application's manifest meta-data. For example, a
                // value of 3000 makes every wait on animationDone last 3000 ms instead of 1500.
                animation.setDuration(getPackageManager().getApplicationInfo(getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getInt(
                        FusionCommonSdk.getKey() + "_splash_time", SPLASH_DURATION_TIME));
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
                animation.setDuration(SPLASH_DURATION_TIME);
            }
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    LogUtil.debug(TAG, "onAnimationEnd");
                    animationDone = true;
                    checkAndGo();
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
            // Landscape and portrait load different drawables named from the key; any other
            // orientation leaves image null.
            int ori = getResources().getConfiguration().orientation;
            LogUtil.debug(TAG, "ori:" + ori);
            Drawable image = null;
            if (ori == Configuration.ORIENTATION_LANDSCAPE)
            { //横屏
                image = ResourceLoader.getInstance().getDrawable(
                        String.format(Locale.CHINA, "%s_commonsdk_welecome_land",
                                FusionCommonSdk.getKey()));
            } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                image = ResourceLoader.getInstance().getDrawable(String.format(Locale.CHINA, "%s_commonsdk_welecome", FusionCommonSdk.getKey()));
            }
            // Without a drawable the splash stage ends at once, as if the fade had finished.
            if (image == null) {
                LogUtil.error(TAG, "drawable == null");
                animationDone = true;
                checkAndGo();
                return;
            }
            LogUtil.error(TAG, "drawable:" + image);
            rlContent.setBackground(image);
            // setAnimation only attaches the fade; it starts on the view's next draw, and
            // onAnimationEnd follows when the duration has passed.
            rlContent.setAnimation(animation);
        }
        else
        {
            LogUtil.error(TAG, " this channel hasPic :false ");
            checkAndGo();
        }
    }

    /**
     * Called from onCreate and from onRequestPermissionsResult, so it can run more than once; each
     * run reads hasPic again. When the module is an IwelcomeActivityProxy, showSplashPic waits for
     * the proxy's welcomeActivityOnCreate callback.
     */
    public void initSdk()
    {
        CommonInterface channelModule = ChannelModuleFactory.getInstance().getChannelModule(this);
        LogUtil.error("fusion_sdk", "onCreate");
        if (channelModule == null)
        {
            LogUtil.error("fusion_sdk", "渠道sdk对接实例获取失败");
        }
        else
        {
            LogUtil.error("fusion_sdk", "渠道sdk对接实例化成功,类名:" + channelModule.getModuleName());
        }
        // When this is false, animationDone is set right away, so the handler cases never wait for
        // a fade that will not run.
        hasPic =
                AppInfo.getBoolean(this, String.format(Locale.CHINA, "%s_splash_pic", key), false);
        if (!hasPic)
        {
            animationDone = true;
        }
        if (channelModule instanceof IwelcomeActivityProxy)
        {

            IwelcomeActivityProxy welcomeActivityProxy =
                    (IwelcomeActivityProxy) channelModule;
            LogUtil.debug("welcomeActivityProxy", welcomeActivityProxy + "");
            lifeCycle = welcomeActivityProxy.getProxy();
            LogUtil.debug("welcomeActivityProxy", lifeCycle + "");

            // Both onSuccess and onFailed go on to showSplashPic, so a failed channel start still
            // shows the splash.
            lifeCycle.welcomeActivityOnCreate(this, new ICommonCallBack()
            {

                @Override
                public void onSuccess(int code, String message)
                {
                    LogUtil.debug(TAG, "code:" + code + " msg:" + message);
                    showSplashPic();
                }

                @Override
                public void onFailed(int errorCode, String errorMessage)
                {
                    LogUtil.error(TAG, "code:" + errorCode + " msg:" + errorMessage);
                    showSplashPic();
                }
            });
        }
        else {
            showSplashPic();
        }
    }

    /**
     * Collects every permission not yet granted. If any is missing, the whole array is requested
     * and onRequestPermissionsResult later calls initSdk; otherwise initSdk runs directly.
     */
    private void checkPermissions(Context context)
    {
        Log.e("SplashScreenActivity", "setPermission");
        missingPermissions.clear();
        for (int i=0;i<permissions.length;i++)
        {
            //判断缺少的权限，保存到missingPermissions
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED)
            {
                missingPermissions.add(permissions[i]);
            }
        }
        if (missingPermissions.size() > 0) {
            //请求权限
            ActivityCompat.requestPermissions(SplashScreenActivity.this, permissions, permissionRequestCode);
        } else
        {
            //权限已全部授予
            initSdk();
        }
    }

    /**
     * synchronized together with the requesting flag, so at most one request is in flight. Calls
     * return early when a config is already loaded, the user has agreed, or a request is running.
     */
    synchronized void fetchSplashConfig() {
        if (splashConfig != null) {
            return;
        }
        if (getSharedPreferences("fusion_config", Context.MODE_PRIVATE).getBoolean("agreen_protocol", false)) {
            return;
        }
        if (requesting) {
            return;
        }
        requesting = true;
        TaskRunner.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The request URL is the polymer URL with ServerConfig.appendQuery adding
                // get_before under api_url. The base params are built from the SDK context and the
                // channel id, name and version.
                String polymerUrl = PolymerParams.getInstance().getUrl();
                Map stringMap = RequestHelper.buildBaseParams(FusionCommonSdk.getInstance().getContext(), FusionCommonSdk.getInstance().getChannelId(), FusionCommonSdk.getInstance().getChannelName(), FusionCommonSdk.getInstance().getChannelVersion());
                // A null result sends MSG_SHOW_LAYOUT below instead of the panel or a jump.
                splashConfig = (ProtocolInfoResponse) RequestHelper.parseResponse(ServerConfig.getInstance().appendQuery(polymerUrl, "api_url", "get_before"), stringMap, ProtocolInfoResponse.class);
                // Cleared before dispatch, so a link tap after a failed request can start a new
                // one.
                requesting = false;
                if (splashConfig != null) {
                    // isOpen 1 shows the agreement panel. Any other value jumps on without
                    // asking.
                    if (splashConfig.getIsOpen() == 1) {
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_SHOW_CONTENT);
                        }
                    }
                    else {
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_JUMP_NOW);
                        }
                    }
                } else {
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_SHOW_LAYOUT);
                    }
                }
            }
        });
    }

    /**
     * volatile because it is set inside the synchronized fetchSplashConfig but cleared from the
     * posted request task.
     */
    private volatile boolean requesting = false;
}
