/*
 * Serves as the base class that a channel adapter extends to connect a game to both the channel
 * SDK and the fusion server. It turns the game's init, login, pay, data-submit and exit calls into
 * channel calls plus signed server requests. Init runs in stages: a cached or fetched
 * server-settings future, then the subclass's initChannel, then the server init request, then an
 * optional notice and update check before the game's listener receives initSuc. Network work runs
 * on TaskRunner threads, and callbacks to the game, dialogs and activity launches are sent to the
 * main thread through runOnUiThread or the main-looper handler. Shared flags such as
 * initSucceeded, loggedIn, isBanned and forceUpdating gate later calls, so login needs a
 * successful init and pay also needs a login that the server has verified.
 */
package fusion.mj.communal.primary;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.google.gson.Gson;

import fusion.mj.communal.boot.core.SdkBootstrap;
import fusion.mj.communal.core.SdkStatistics;
import fusion.mj.communal.common.crypto.AesCipher;
import fusion.mj.communal.common.crypto.MD5Provider;
import fusion.mj.communal.core.utils.DeviceInfo;
import fusion.mj.communal.core.utils.LogUtil;
import fusion.mj.communal.common.util.NetworkUtil;
import fusion.mj.communal.core.utils.GsonUtil;
import fusion.mj.communal.common.util.PrefsHelper;
import fusion.mj.communal.core.utils.ScreenUtils;
import fusion.mj.communal.core.utils.TaskRunner;
import fusion.mj.communal.bean.CheckRealNameInfo;
import fusion.mj.communal.bean.IOrder;
import fusion.mj.communal.bean.IResponse;
import fusion.mj.communal.bean.EmptyResponse;
import fusion.mj.communal.bean.InitResponse;
import fusion.mj.communal.bean.OrderIdRecord;
import fusion.mj.communal.bean.OrderStatusResponse;
import fusion.mj.communal.bean.ResponseEnvelope;
import fusion.mj.communal.bean.ServerLoginResponse;
import fusion.mj.communal.bean.SlideshowResponse;
import fusion.mj.communal.bean.UrlConfigResponse;
import fusion.mj.communal.dialog.CommonDialog;
import fusion.mj.communal.dialog.UpdateDialog;
import fusion.mj.communal.element.FusionChaActivity;
import fusion.mj.communal.element.NoticeActivity;
import fusion.mj.communal.net.check.NetChange;
import fusion.mj.communal.net.check.NetType;
import fusion.mj.communal.net.check.NetworkMonitor;
import fusion.mj.communal.primary.listenercallbacks.BaseListener;
import fusion.mj.communal.primary.listenercallbacks.IverifyListener;
import fusion.mj.communal.primary.listenercallbacks.PageFinishListener;
import fusion.mj.communal.primary.listenercallbacks.RealNameCallback;
import fusion.mj.communal.primary.listenercallbacks.dialogListener;
import fusion.mj.communal.primary.listenercallbacks.initListener;
import fusion.mj.communal.primary.listenercallbacks.loginStateListener;
import fusion.mj.communal.primary.listenercallbacks.payListener;
import fusion.mj.communal.request.FormPoster;
import fusion.mj.communal.request.RequestHelper;
import fusion.mj.communal.request.ServerConfig;
import fusion.mj.communal.update.DownLoadService;
import fusion.mj.means.callback.ActivityCallback;
import fusion.mj.means.callback.FusionsdkListener;
import fusion.mj.means.module.CommonInterface;
import fusion.mj.means.proxy.FusionCommonSdk;
import fusion.mj.means.proxy.FusionPayParams;
import fusion.mj.means.proxy.FusionUserExtraData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK基类 提供模块化跟cp间的数据交互
 */
public abstract class PolymerChannelSdk implements CommonInterface, ActivityCallback {
    /**
     * Tag used by the LogUtil calls here; logd logs under the channel name instead.
     */
    protected static String LOG_TAG = "fusion_sdk";
    // 是否强制更新
    private boolean forceUpdating = false;
    // 渠道sdk是否初始化完成
    boolean channelInited = false;
    // 是否显示两次弹窗
    boolean showSecondaryDialog = false;
    // 联网/断网 定义通知
    private boolean networkAvailable = true;
    // 初始化sdk尝试次数，连续大于3次没有成功，会toast提示检测网络
    private int initAttempts = 0;
    // sdk是否初始化完成
    boolean initSucceeded = false;
    // 未初始化时登录重试次数
    private int loginAttempts = 0;
    //计时器
    private Timer timer = new Timer();
    //登录信息及重复回调次数
    private Pair<Integer, String> pendingLogin;

    /**
     * Game-side listener supplied in initModule; results for the game go through it, so initModule
     * must run before login, pay or any channel callback can report.
     */
    protected FusionsdkListener sdkListener;
    /**
     * Activity captured by initModule and used as the context for dialogs, toasts, UI-thread
     * posting and automatic relogin, until a later initModule call replaces it.
     */
    Activity activity;
    /**
     * 默认5分钟
     */
    static long ACCOUNT_CHECK_INTERVAL_MS = 1000 * 60 * 5;
    /**
     * Kept so that onDestroy can dismiss the update dialog opened by MSG_SHOW_UPDATE_DIALOG.
     */
    UpdateDialog updateDialog;
    /**
     * Non-null while the init broadcast receiver is registered on the application context; this
     * stops a retried initModule from registering it a second time.
     */
    private InitReceiver initReceiver;
    private String moduleName;
    /**
     * Current periodic account check; startAccountCheck replaces it and cancelAccountCheck clears
     * it.
     */
    private TimerTask accountCheckTask;
    /**
     * Server user id, set only after verifyLogin succeeds and cleared to an empty string on
     * channel login failure or logout; order, push, notice and account-check requests send it as
     * user_id.
     */
    String userId;
    /**
     * True only between a server-verified login and a logout, exit confirm, ban or channel login
     * failure; login, pay and logout branch on it.
     */
    boolean loggedIn = false;


    @NetChange(netType = NetType.AUTO)
    public void _onNetworkStatus(NetType type) {
        switch (type) {
            case WIFI:
            case MOBILE:
                networkAvailable = true;
                // A retry needs more than three attempts, because up to the third attempt
                // initModule still calls initChannelAsync itself even while offline; for example,
                // a fourth initModule call aborted offline is resumed here once WIFI or MOBILE
                // returns.
                if (initAttempts > 3 && !initSucceeded) {
                    initChannelAsync();
                }
                break;
            case NONE:
                networkAvailable = false;
                break;
        }

    }


    /**
     * 初始化信息
     */
    initListener initCallback = new initListener() {
        @Override
        public void initFailed(final String msg) {
            LogUtil.info(LOG_TAG, msg + "");
            ScreenUtils.runOnUiThread(activity, new Runnable() {
                @Override
                public void run() {
                    // The prefix marks the failure as coming from the channel; the call is posted
                    // so the game receives it on the main thread whatever thread reported it.
                    sdkListener.initFailed("渠道初始化失败:" + msg);
                }
            });
        }

        @Override
        public void initSuc(Map<String, String> result) {
            LogUtil.info(LOG_TAG, "" + (result != null ? result.toString() : "null"));
            // Resetting the counter restarts the retry limits checked in initModule and
            // _onNetworkStatus.
            initAttempts = 0;
            // Channel init is only the first half; initSucceeded is set later by
            // requestInitConfig, once the server's init call returns code 0.
            requestInitConfig();
        }

    };

    /**
     * Main-looper handler that turns messages posted from worker threads into UI work; each case
     * casts msg.obj to its own type (String, String[3], InitNoticeInfo, NoticeTask or
     * FusionPayParams), so senders must pair what and obj exactly as the cases expect.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SERVER_STOP:
                    String orderId = (String) msg.obj;
                    // An empty server text falls back to a fixed message saying the server is
                    // stopped.
                    if (TextUtils.isEmpty(orderId)) {
                        orderId = "服务器停机中...";
                    }
                    new CommonDialog(activity, "", orderId, "", null).show(1);

                    break;
                case MSG_OPEN_WEB_PAGE:
                    String[] urls = (String[]) msg.obj;
                    // The listener is handed to the activity statically before launch, since an
                    // Intent cannot carry it.
                    FusionChaActivity.setPayListener(sdkListener);
                    try {
                        // urls holds the chapy pay URL, the fusion order id and the game's order
                        // id, in the order pay() builds the array.
                        Intent intent = new Intent(activity, FusionChaActivity.class);
                        intent.putExtra("url", urls[0]);
                        intent.putExtra("", urls[1]);
                        intent.putExtra("", urls[2]);
                        intent.putExtra("channel_id", getChannelId());
                        intent.putExtra("channel_name", getChannelName());

                        // Request code 200 equals MSG_OPEN_WEB_PAGE, and the result comes back to
                        // the host activity's onActivityResult under that code.
                        activity.startActivityForResult(intent, 200);
                    } catch (Exception e) {
                        LogUtil.exception(LOG_TAG, e);
                    }
                    break;
                case MSG_SHOW_DIALOG:
                    String title = null;
                    String message = null;
                    InitResponse.InitNoticeInfo initNoticeInfo = (InitResponse.InitNoticeInfo) msg.obj;
                    title = initNoticeInfo.getTitle();
                    message = initNoticeInfo.getContent();

                    // A notice missing either its title or its content is dropped and nothing is
                    // shown.
                    if (TextUtils.isEmpty(title) || TextUtils.isEmpty(message)) {
                        return;
                    }

                    // showSecondaryDialog comes from the init response's isBanned flag and
                    // switches the dialog to style 2.
                    int type = 1;
                    if (showSecondaryDialog) {
                        type = 2;
                    }
                    new CommonDialog(activity, title, message, "", null).show(type);
                    break;
                case MSG_SHOW_UPDATE_DIALOG:
                    String url = (String) msg.obj;
                    // An empty spread string means there is nothing to show; fetchSpreadConfig
                    // returns an empty string whenever its request or decryption fails.
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    LogUtil.error("base_sdk" + url);
                    updateDialog = new UpdateDialog(activity, url);
                    updateDialog.show();
                    break;
                case MSG_START_CHANNEL_CHECK:
                    // Runs 2 s after a verified login (scheduled by finishLogin); the checker
                    // reports back through controllerListener.
                    new SubPackageController(controllerListener).check(activity, getChannelName(), getChannelVersion());
                    break;
                case MSG_AFTER_LOGIN_CHECK:
                    // Runs 1 s after a verified login and fetches the after-login slideshow notice
                    // on a worker thread.
                    requestAfterLoginNotice();
                    break;
                case MSG_NOTICE_DELAYED:
                    // The same NoticeTask comes back through this case in chunks until its
                    // remaining delay reaches zero.
                    showDelayedNotice((NoticeTask) msg.obj);
                    break;
                case MSG_RELOGIN:
                    // Queued by login() while init is being retried; login itself counts the
                    // attempts and stops the chain.
                    login(activity);
                    break;
                case MSG_PAY_ORDER:
                    final FusionPayParams orderPayParams = (FusionPayParams) msg.obj;
                    // Posted by pay() for orders that are not chapy, so the channel payment starts
                    // on the main thread; the listener tags each result with the game's order id.
                    payChannel(activity, orderPayParams, new OrderPayListener(orderPayParams.getOrderId()));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setModuleName(String name) {
        moduleName = name;
    }

    @Override
    public String getModuleName() {
        return moduleName;
    }

    /**
     * Set when the sub-package check restricts the user with type 1; nothing here resets it, so
     * every later login only shows a toast.
     */
    boolean isBanned = false;

    /**
     * Receives the result of the SubPackageController check started 2 s after each login.
     */
    SubPackageController.Listener controllerListener = new SubPackageController.Listener() {


        @Override
        public void onRestrict(int type, String msg) {
            // Type 1 reports a logout to the game and blocks later logins, type 2 ends the
            // process, and any other type is ignored.
            if (type == 1) {//异常，禁止登录不能玩游戏
                if (TextUtils.isEmpty(msg)) {
                    ScreenUtils.showToast(activity, "游戏异常，请咨询开发商...");
                } else {
                    ScreenUtils.showToast(activity, msg);
                }

                isBanned = true;
                loggedIn = false;
                // Copied to a local so the posted runnable reports to the listener that was set at
                // this moment.
                FusionsdkListener listener = sdkListener;
                if (listener != null) {
                    ScreenUtils.runOnUiThread(activity, new Runnable() {
                        @Override
                        public void run() {
                            listener.onLogout(false);
                        }
                    });
                }
            } else if (type == 2) {//退出游戏
                Log.e("sdk", "subControllerlistener exit by sdk");
                // The process is killed and then System.exit is called, so the game never receives
                // an onExit callback on this path.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }
    };

    /**
     * 监听初始化广播接收器
     */
    private class InitReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast path calls initChannel directly and skips the server-settings fetch
            // that initChannelAsync performs.
            if (Objects.equals(intent.getAction(), "cn.game.sdk.init")) {
                initChannel(activity, initCallback);
            }
        }

    }

    // 获取服务器配置
    Future<UrlConfigResponse> userInfoFuture = fetchSettingsAsync();


    /**
     * Reports channel init failure on the main thread, calling directly when already there and
     * posting otherwise; a null listener drops it. requestInitConfig and initChannelAsync call it
     * from worker threads.
     */
    protected final void channelInitFail(final String msg) {
        final String text = TextUtils.isEmpty(msg) ? "" : msg;
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (sdkListener != null)
                sdkListener.initFailed(text);
        } else {
            ScreenUtils.runOnUiThread(activity, new Runnable() {
                @Override
                public void run() {
                    if (sdkListener != null)
                        sdkListener.initFailed(text);
                }
            });
        }
    }

    /**
     * Takes the same next step as initCallback.initSuc, for channels that report success through
     * this method; unlike that path it leaves initAttempts unchanged.
     */
    protected final void channelInitSuccess(Map<String, String> params) {
        requestInitConfig();
    }

    /**
     * Only logs; server verification of a channel login runs through loginCallback.onLoginSuc, not
     * through this method.
     */
    protected final void channelLoginSuccess(Map<String, String> result) {
        LogUtil.info(LOG_TAG, "渠道登录成功,开始验证...");
    }

    protected final void channelLoginFail() {

    }

    protected final void channelPaySuccess() {

    }

    protected final void channelPayFail() {

    }

    /**
     * Returns the server user id: null before the first login and an empty string after a logout
     * or a failed channel login.
     */
    public String getUser_id() {
        return userId;
    }

    /**
     * Handler message codes; they must stay distinct because handleMessage switches on them.
     */
    static final int MSG_SERVER_STOP = 100;

    static final int MSG_SHOW_DIALOG = 101;// 弹出公告
    //弹出更新
    static final int MSG_SHOW_UPDATE_DIALOG = 102;

    static final int MSG_START_CHANNEL_CHECK = 103;
    /**
     * The value 200 is also the request code passed to startActivityForResult for the web pay
     * page.
     */
    static final int MSG_OPEN_WEB_PAGE = 200;
    static final int MSG_PAY_ORDER = 300;
    //登录后查询公告
    private static final int MSG_AFTER_LOGIN_CHECK = 104;
    private static final int MSG_NOTICE_DELAYED = 105;
    private static final int MSG_RELOGIN = 106;


    /**
     * ==========================各个渠道可以重写的地方
     * ======================================
     */

    protected Map<String, String> getChannelOrderSpecialParam(FusionPayParams params) {
        // Subclasses return channel-specific order fields; pay() serializes this map to JSON with
        // GsonUtil and sends it with the make_order request.
        return null;
    }

    @Deprecated
    protected Map<String, String> getChannelInitSpecialParam() {
        // Whatever this returns is sent as the whole parameter map of each server init request in
        // requestInitConfig.
        return null;
    }

    /**
     * Optional hook run at the start of every initModule call, so it runs again each time the game
     * retries init.
     */
    protected void onCreate(Activity context) {
    }

    protected abstract void onCreate(Application application);


    /**
     * Receives loginCallback; the channel must report through it so that server verification in
     * verifyLogin takes place.
     */
    protected abstract void loginChannel(Activity activity, loginStateListener loginStateListener);

    /**
     * Return true when the channel shows its own exit UI with the given listener; returning false
     * makes exit() show the built-in dialog.
     */
    protected abstract boolean exitChannel(Activity activity, dialogListener linster);

    /**
     * Called by initChannelAsync (posted to the main thread after a fresh settings fetch, or
     * directly once settings are known) and by the init broadcast receiver; results come back
     * through initCallback.
     */
    protected abstract void initChannel(Activity activity, initListener initListener);

    @Override
    public void initModule(final Activity activity, FusionsdkListener mainListener) {
        LogUtil.debug(LOG_TAG, "");
        this.sdkListener = mainListener;
        this.activity = activity;
        onCreate(activity);
        // Counter trace: a fourth call made while offline shows a toast and stops, and from the
        // eleventh call on it stops even when online, until initCallback resets the count to zero.
        initAttempts++;
        networkAvailable = checkNetworkAvailable(activity);
        if (!networkAvailable) {
            if (initAttempts > 3 && !initSucceeded) {
                Toast.makeText(activity, "请检查网络后重试", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (initAttempts > 10) {
            Toast.makeText(activity, "请关闭游戏，检查网络后打开重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // Registered once, on the application context so it is not tied to this activity;
        // onDestroy unregisters it.
        if (initReceiver == null) {
            initReceiver = new InitReceiver();
            IntentFilter intentFilter = new IntentFilter("cn.game.sdk.init");
            activity.getApplicationContext().registerReceiver(initReceiver, intentFilter);
        }
        // NetworkMonitor delivers connectivity changes to _onNetworkStatus on this instance
        // through its @NetChange annotation.
        NetworkMonitor.getInstance().init(activity.getApplication());
        NetworkMonitor.getInstance().register(this);
        SdkStatistics statistics = SdkStatistics.getInstance();
        statistics.setChannelInfo(getChannelName(), getChannelVersion());

        // The settings fetch and channel init continue asynchronously, and the game learns the
        // outcome through initSuc or initFailed.
        initChannelAsync();
    }

    @Override
    public void login(Activity context) {
        //渠道初始化未成功，重新初始化。
        if (!initSucceeded) {
            // Trace while init keeps failing: attempts 1 to 4 each restart init and queue another
            // login 3 s later through MSG_RELOGIN, and attempt 5 shows a toast and ends the chain;
            // the count resets at the first login that finds init done.
            loginAttempts++;

            if (loginAttempts < 5) {
                initChannelAsync();
                // Pending relogins are removed first, so only one retry stays queued when the game
                // also calls login itself.
                handler.removeMessages(MSG_RELOGIN);
                handler.sendEmptyMessageDelayed(MSG_RELOGIN, 3000);
            } else {
                ScreenUtils.showToast(context, "");
            }
            return;
        }
        loginAttempts = 0;
        //处理初始化提示的问题
        if (showSecondaryDialog) {
            LogUtil.info(LOG_TAG, "");
            requestInitConfig();
            return;
        }

        //如果用户被服务器禁止
        if (isBanned) {
            ScreenUtils.showToast(context, "无法执行登录操作");
            return;
        }
        if (forceUpdating) {
            LogUtil.debug(LOG_TAG, "在执行强更操作!");
            return;
        }
        // For game id 193, a login while already logged in replays the last success payload:
        // pendingLogin.first goes from 0 to 5 over five replays, and the next call logs out. Other
        // games only get a toast.
        if (loggedIn) {
            if ("193".equals(PolymerParams.getInstance().getGameId())) {
                if (pendingLogin != null) {
                    if (pendingLogin.first < 5) {
                        pendingLogin = new Pair<>(pendingLogin.first + 1, pendingLogin.second);
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sdkListener.onLoginSuc(pendingLogin.second);
                            }
                        });
                    } else {
                        logout(context, false);
                    }
                    return;
                }
            }
            ScreenUtils.showToast(context, "已处于登录状态,请先登出...");
        } else {
            // loginCallback passes the channel's result on to verifyLogin.
            loginChannel(context, loginCallback);
        }
    }

    /**
     * Returns true if any network that ConnectivityManager reports is CONNECTED; a missing service
     * counts as offline.
     */
    protected boolean checkNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
        for (NetworkInfo info : infos) {
            if (info.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    protected abstract void logoutChannel(Activity activity, boolean paramBoolean);


    @Override
    public void logout(Activity context, boolean resetAccount) {
        //用户未处于登录状态
        if (!loggedIn) {
            LogUtil.error(LOG_TAG, "");
            return;
        }
        // Cleared before the channel call, so a repeated logout during that call stops at the
        // guard above.
        loggedIn = false;
        LogUtil.info(LOG_TAG, "");
        logoutChannel(context, resetAccount);
        // Stops the periodic forbids check that would otherwise keep polling with the old user id.
        cancelAccountCheck();

    }

    @Override
    public final void pay(Activity context, FusionPayParams params) {
        //支付前初始化检查
        if (!initSucceeded) {
            // The init, login and force-update checks run on the caller's thread; the order itself
            // is created on a TaskRunner thread.
            ScreenUtils.showToast(context, "");
            return;
        }
        //支付前登录检查
        if (!loggedIn) {
            ScreenUtils.showToast(context, "");
            return;
        }
        if (forceUpdating) {
            return;
        }

        TaskRunner.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                Map<String, String> specialParams = getChannelOrderSpecialParam(params);
                map.put("", GsonUtil.toJson(specialParams));
                map.put("user_id", userId);
                map.put("server_id", params.getServerId());
                map.put("server_name", params.getServerName());
                map.put("role_id", params.getRoleId());
                map.put("role_name", params.getRoleName());
                map.put("role_level", params.getRoleLevel() + "");
                map.put("amount", params.getTotalPrice() + "");
                map.put("notify_url", params.getCallBackUrl());
                map.put("callback_info", params.getExtension());
                map.put("cp_product_id", params.getProductId());

                String url = ServerConfig.getInstance().buildUrlWithParams(ServerConfig.PART_RHA, "pay",
                        "make_order");
                // getOrderClass lets a channel parse a richer order response; a null result ends
                // the payment without any message to the game.
                IOrder result = RequestHelper.request(PolymerChannelSdk.this, url, map, getOrderClass());
                if (result == null) {
                    return;
                }
                if (result.getCode() != 0) {
                    LogUtil.error(LOG_TAG, "" + result.getCode());
                    // A non-zero server code is shown to the player as the bare number.
                    ScreenUtils.showToast(context, "" + result.getCode());
                    return;
                }
                LogUtil.info(LOG_TAG, "order:" + result);
                // Stored on params before the H5 URL is built, because buildH5PayUrl reads the
                // fusion order id back from params for callback_info.
                params.setNafOrder(result);

                String urlh5 = buildH5PayUrl(params);
                params.setH5PayUrl(urlh5);
                Message message = new Message();
                // Chapy orders open the web pay page with the URL, fusion order id and game order
                // id; other orders go to the channel SDK through MSG_PAY_ORDER. Both go through
                // the main-looper handler, because this code runs on a worker thread.
                if (result.isChapy()) {
                    String chapy_url = buildH5PayUrl(params);
                    LogUtil.info(LOG_TAG, "Chapay_url:" + chapy_url);
                    message.what = MSG_OPEN_WEB_PAGE;
                    String[] urls = new String[]{chapy_url, params.getFusionOrder().getOrder_id(),
                            params.getOrderId()};
                    message.obj = urls;
                } else {
                    message.obj = params;
                    message.what = MSG_PAY_ORDER;
                }
                handler.sendMessage(message);
            }
        });


    }

    /**
     * Response type parsed from make_order; subclasses override it to read channel-specific order
     * fields.
     */
    protected Class<? extends IOrder> getOrderClass() {
        return OrderIdRecord.class;
    }

    /**
     * Called on the main thread from MSG_PAY_ORDER, with an OrderPayListener bound to the game's
     * order id.
     */
    protected abstract void payChannel(Activity activity, FusionPayParams payParams, payListener payListener);

    /**
     * Wraps each channel pay result as JSON that holds the game's order id and the channel's
     * message, delivered to the game on the main thread.
     */
    private class OrderPayListener implements payListener {
        private String orderId;

        OrderPayListener(String orderId) {
            this.orderId = orderId;
        }

        /**
         * If a put fails, the error is logged and the JSON built so far is still returned.
         */
        String buildCallbackJson(String msg) {
            JSONObject json = new JSONObject();
            try {
                json.put("orderId", this.orderId);
                json.put("", msg);
            } catch (Exception e) {
                LogUtil.exception(LOG_TAG, e);
            }
            return json.toString();
        }

        @Override
        public void onPayFail(final String msg) {
            LogUtil.verbose(LOG_TAG, "" + msg);
            ScreenUtils.runOnUiThread(activity, new Runnable() {
                @Override
                public void run() {
                    sdkListener.onPayFail(buildCallbackJson(msg));
                }
            });
        }

        @Override
        public void onPaySuc(final String msg) {

            LogUtil.verbose(LOG_TAG, "" + msg);
            ScreenUtils.runOnUiThread(activity, new Runnable() {
                @Override
                public void run() {
                    sdkListener.onPaySuc(buildCallbackJson(msg));
                }
            });
        }

    }

    @Override
    public String getGamePackageId() {
        // Read from PolymerParams, which requestInitConfig overwrites when the server's init data
        // carries package_id.
        return PolymerParams.getInstance().getPackageId();
    }

    @Override
    public void submitData(final Activity context, final FusionUserExtraData userdata) {

        // Before init succeeds nothing is reported at all, not even to the channel.
        if (!initSucceeded) {
            LogUtil.error(LOG_TAG, "has not init ");
            return;
        }
        final int dataType = userdata.getDataType();
        // Only types 2, 3 and 4 go to the fusion server, and type 2 is reported a second time as
        // type 4; every type that gets past the init check still reaches submitChannelData below.
        if (dataType == 2 || dataType == 3 || dataType == 4) {
            TaskRunner.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    RoleReporter.report(PolymerChannelSdk.this, userdata, userId, dataType);
                    if (dataType == 2) {
                        RoleReporter.report(PolymerChannelSdk.this, userdata, userId, 4);
                    }
                }
            });
        }
        LogUtil.info(LOG_TAG, "start submitChannelData!" + dataType);
        // Runs on the caller's thread straight away, without waiting for the server report on the
        // executor.
        submitChannelData(context, userdata);
    }

    protected abstract void submitChannelData(Activity activity, FusionUserExtraData userdata);

    @Override
    public void onResume(Activity context) {
    }

    @Override
    public void onPause(Activity context) {

    }

    @Override
    public void onDestroy(Activity context) {
        // Undoes the registrations made in initModule: the network monitor, the init receiver and
        // any open update dialog.
        NetworkMonitor.getInstance().unregister(this);
        if (initReceiver != null) {
            context.getApplicationContext().unregisterReceiver(initReceiver);
            initReceiver = null;
        }
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
        LogUtil.debug(LOG_TAG, "onDestroy=======");
        try {
            // DownLoadService is stopped and the account check is cancelled inside one try; an
            // exception there is printed and ignored.
            context.stopService(new Intent(context, DownLoadService.class));
            cancelAccountCheck();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void exit(final Activity activity) {
        // Shared by the channel's exit UI and the built-in dialog; only a confirm changes state.
        dialogListener alertCallback = new dialogListener() {
            @Override
            public void clickConfirm() {
                // Confirm clears loggedIn and tells the game to exit; logoutChannel is not called
                // on this path.
                loggedIn = false;
                LogUtil.debug(LOG_TAG, "");
                ScreenUtils.runOnUiThread(activity, new Runnable() {
                    @Override
                    public void run() {
                        if (sdkListener != null) {
                            sdkListener.onExit();
                        }
                    }
                });
            }

            @Override
            public void clickCancel() {
                LogUtil.debug(LOG_TAG, "点击了取消退出");
            }

            @Override
            public void onDismiss() {
                LogUtil.debug(LOG_TAG, "退出对话框消失");
            }
        };
        // Because of the short-circuit, exitChannel is never asked before init succeeds; the
        // built-in type 3 dialog covers both that case and a channel that returns false.
        boolean ret = initSucceeded && exitChannel(activity, alertCallback);
        if (!ret) {
            LogUtil.debug(LOG_TAG, "exitNormal");
            new CommonDialog(activity, "", "", "", alertCallback).show(3);
        }

    }

    @Override
    public void hideFloatView(Activity activity) {

    }

    @Override
    public void onGetRealNameInfo(Activity activity, RealNameCallback mExtraCallback) {

    }

    @Override
    public void checkRealNameInfo(Activity activity, CheckRealNameInfo cri) {

    }


    @Override
    public void uploadAccountTimes(Activity activity, long time) {

    }

    /**
     * 检测push中是否有订单，有则回调
     */
    protected void checkPush(final BaseListener listener) {
        // The listener is called on the worker thread, and only when the server returns data; a
        // failed request or missing data produces no callback at all.
        TaskRunner.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", userId);

                // This endpoint is reached through ct/ac query parameters on the base address
                // instead of buildUrlWithParams.
                String url = getBaseUrl() + "?ct=order&ac=get_push_order";
                ResponseEnvelope result = RequestHelper.request(PolymerChannelSdk.this, url, map, ResponseEnvelope.class);
                logd(result != null ? result.toString() : "无法获取信息");
                if (result != null) {
                    if (result.getData() != null) {
                        if (listener != null) {
                            listener.onResult(result.getData().getCiphertext());
                        }
                    }
                }
            }
        });
    }


    /**
     * H5查询订单支付状态
     */

    protected void checkAndCollectPay(final String orderId, final String cpOrderId,
                                      final BaseListener listener) {

        // The full response, converted to JSON, goes to the listener on the worker thread; a null
        // response produces no callback.
        TaskRunner.getInstance().post(new Runnable() {
            @Override
            public void run() {

                Map<String, String> map = new HashMap<>();
                map.put("order_id", orderId);
                map.put("cp_order_id", cpOrderId);
                String url = getBaseUrl() + "?ct=order&ac=check_h5";

                OrderStatusResponse result = RequestHelper.request(PolymerChannelSdk.this, url, map, OrderStatusResponse.class);
                logd(result != null ? result.toString() : "无法获取信息");
                if (result != null) {
                    if (listener != null) {
                        listener.onResult(result.toJson().toString());
                    }
                }
            }
        });
    }

    /**
     * 向服务器查询渠道订单状态
     */
    protected void checkOrderStatus(final String orderId, final BaseListener listener) {
        TaskRunner.getInstance().post(new Runnable() {
            @Override
            public void run() {


                Map<String, String> map = new HashMap<String, String>();
                map.put("order_id", orderId);
                map.put("game_id", PolymerParams.getInstance().getGameId());
                map.put("pf_game_id", PolymerParams.getInstance().getPfGameId());
                map.put("package_id", getGamePackageId());
                map.put("channel", getChannelName());
                String url = ServerConfig.getInstance().buildUrlWithParams(ServerConfig.PART_RHA, "order", "channel_order_query");
                ResponseEnvelope result = RequestHelper.request(PolymerChannelSdk.this, url, map, EmptyResponse.class);
                // Unlike checkPush, the listener is always called exactly once here, receiving an
                // empty string when the response or its ciphertext is missing.
                if (listener != null) {
                    if (result != null && result.getData() != null && result.getData().getCiphertext() != null) {
                        listener.onResult(result.getData().getCiphertext());
                    } else {
                        listener.onResult("");
                    }
                }

            }
        });

    }


    @Override
    public void showFloatView(Activity activity) {
    }


    /**
     * 日志打印
     */
    protected final void logd(Object content) {
        // Logs under the channel name as the tag; null content logs a fixed marker instead of
        // throwing.
        if (content == null) {
            Log.d(getChannelName(), "null object");
            return;
        }
        Log.d(getChannelName(), content.toString());
    }

    /**
     * Produces the same result JSON as OrderPayListener but logs at warn level; subclasses can
     * pass it to their own payment flows.
     */
    class MyPayListener implements payListener {
        private String orderId;

        protected String getRmsg(String msg) {
            JSONObject json = new JSONObject();
            try {
                json.put("orderId", orderId);
                json.put("", msg);
            } catch (Exception e) {
                LogUtil.exception(LOG_TAG, e);
            }
            return json.toString();
        }

        public MyPayListener(String orderId) {
            this.orderId = orderId;
        }

        @Override
        public void onPaySuc(final String msg) {

            LogUtil.warn(LOG_TAG, "" + msg);
            ScreenUtils.runOnUiThread(activity, new Runnable() {

                @Override
                public void run() {
                    sdkListener.onPaySuc(getRmsg(msg));
                }
            });
        }

        @Override
        public void onPayFail(final String msg) {

            LogUtil.warn(LOG_TAG, "" + msg);
            ScreenUtils.runOnUiThread(activity, new Runnable() {

                @Override
                public void run() {
                    sdkListener.onPayFail(getRmsg(msg));
                }
            });
        }

    }

    /**
     * 上传监控日志
     */
    protected void uploadMonitorLog(Map<String, String> uploadParams) {
        Log.e("", "uploadMonitorLog");
        // The built-in Base64 default is used only when PolymerParams has no game URL; otherwise
        // the configured URL with the tf_log query replaces it.
        String url_tf_log = new String(Base64.decode(new String(new char[]{}), Base64.DEFAULT));
        String url = PolymerParams.getInstance().getUrl();
        if (!TextUtils.isEmpty(url)) {
            url_tf_log = ServerConfig.getInstance().appendQuery(url, "tf_log", "loading_tf_log");
        }
        // Not posted to TaskRunner, so the request runs on whichever thread calls this method, and
        // its response is discarded.
        RequestHelper.requestWithChannel(getChannelName(), getChannelVersion(), url_tf_log,
                uploadParams, EmptyResponse.class);
    }

    // 请求初始化，如果重试3次失败，则走失败流程
    void requestInitConfig() {
        // The whole init request runs on a TaskRunner thread, and every failure path ends in
        // channelInitFail.
        TaskRunner.getInstance().post(new Runnable() {
            @Override
            public void run() {
                int tryCount = 0;
                InitResponse result = null;
                // Connectivity is checked once, before any attempt.
                if (!NetworkUtil.isConnected(activity)) {
                    ScreenUtils.showToast(activity, "检测到无网络...");
                    channelInitFail("");
                    return;
                }
                // Only a response with a non-zero code is retried; a missing response, data or
                // ciphertext fails at once. Trace: codes 5, 5, 0 break on the third try, while 5,
                // 5, 5 end the loop with tryCount 3 and init fails below.
                while (tryCount < 3) {
                    String url = ServerConfig.getInstance().buildUrlWithParams(ServerConfig.PART_RHA, "init", "");
                    result = RequestHelper.request(PolymerChannelSdk.this, url, getChannelInitSpecialParam(), InitResponse.class);
                    if (result == null) {
                        channelInitFail("");
                        return;
                    }
                    if (result.getData() == null) {
                        channelInitFail("");
                        return;
                    }
                    if (result.getData().getCiphertext() == null) {
                        channelInitFail("");
                        return;
                    }
                    try {
                        // The ciphertext is parsed as plain JSON; any fields present override the
                        // plan id, package id and global pay URL even when the code is non-zero,
                        // and a malformed payload is printed and skipped.
                        JSONObject jsonObj = new JSONObject(result.getData().getCiphertext());
                        if (jsonObj.has("tf_planid")) {
                            PolymerParams.getInstance().setTfPlanId(jsonObj.getString("tf_planid"));
                        }
                        if (jsonObj.has("")) {
                            PolymerParams.getInstance().setTfPfname(jsonObj.getString(""));
                        }
                        if (jsonObj.has("package_id")) {
                            PolymerParams.getInstance().setPackageId(jsonObj.getString("package_id"));
                        }
                        if (jsonObj.has("pay_url")) {
                            ServerConfig.payUrl = jsonObj.getString("pay_url");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (result.getCode() == 0) {
                        break;
                    }
                    LogUtil.error(LOG_TAG, "" + (tryCount + 1) + "");
                    tryCount++;
                }

                LogUtil.debug(LOG_TAG, "initResult:" + result);

                // result cannot be null here, because each null case returned inside the loop.
                if (result.getCode() != 0) {
                    ScreenUtils.showToast(activity, "");
                    LogUtil.info(LOG_TAG, "");

                    channelInitFail("");
                    return;
                }


                // From this point, the init checks in login, pay, submitData and exit pass.
                initSucceeded = true;
                // 初始化公告消息，如果有明显提示且不为空则显示，否则直接通知cp初始化完成
                showSecondaryDialog = result.isBanned();

                // Without a notice the game is told at once; otherwise notifyInitSuccess waits for
                // the notice page to finish and is moved back to a worker thread, because it makes
                // a network call.
                if (result.getInitNotice() == null) {
                    LogUtil.warn(LOG_TAG, "没有配置公告 init_notice == null");
                    notifyInitSuccess();
                } else {
                    NoticeActivity
                            .start(activity, result.getInitNotice().getNoticeCfg(), result.getInitNotice().getTypeId(),
                                    new PageFinishListener() {

                                        @Override
                                        public void pageFinish() {
                                            TaskRunner.getInstance().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    notifyInitSuccess();
                                                }
                                            });
                                        }
                                    });
                }

                // Drops the payload from the response object once its fields have been copied out.
                result.setData(null);
            }
        });
    }

    // 通知初始化成功
    void notifyInitSuccess() {
        LogUtil.info(LOG_TAG, "回调cp  sdk初始化成功");
        // Blocking network request; both callers run this method on TaskRunner threads.
        String spreadInfo = fetchSpreadConfig();
        // A successful spread fetch sets forceUpdating, and then the game never receives initSuc,
        // while login and pay stay blocked behind the update dialog.
        if (forceUpdating) {
            LogUtil.error(LOG_TAG, "");
            Message msg = new Message();
            msg.what = MSG_SHOW_UPDATE_DIALOG;
            msg.obj = spreadInfo;
            handler.sendMessage(msg);
        } else {
            ScreenUtils.runOnUiThread(activity, new Runnable() {
                @Override
                public void run() {
                    sdkListener.initSuc("");
                }
            });
        }
    }

    /**
     * 获取推广活动用于公告
     */
    private String fetchSpreadConfig() {
        HashMap<String, String> params = new HashMap<>();
        Log.e("", "updateApkManage");
        // Signed POST to spread/index with no extra parameters.
        String resultJson = RequestHelper.postSigned(this,
                ServerConfig.getInstance().buildUrlWithParams(ServerConfig.PART_RHA, "spread", "index"), params);
        try {
            JSONObject json = new JSONObject(resultJson);
            if (json.has("data")) {
                json = json.getJSONObject("data");
                String seed = json.getString("");
                String content = json.getString("");
                // The AES key is the payload's MD5 doubled and passed through
                // RequestHelper.buildKey with the current millisecond time; the last 13 characters
                // are then cut, which equals the digit count of a current millisecond timestamp.
                String contentHash = MD5Provider.md5string(content);
                String aesKey = contentHash + contentHash;
                String currentTime = "" + System.currentTimeMillis();
                String decryptedKey = RequestHelper.buildKey(aesKey, currentTime);
                decryptedKey = decryptedKey.substring(0, decryptedKey.length() - 13);
                String plainText = AesCipher.decrypt(seed, decryptedKey);
                LogUtil.error("", plainText);
                json = new JSONObject(plainText);
                String spread = json.getJSONObject("spread").toString();
                // Set only once the update reads, so one that does not lets init go on.
                forceUpdating = true;
                return spread;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing field, a bad key, or a failed decryption or JSON parse all land in the catch
        // and end here, leaving forceUpdating false.
        return "";
    }

    // 渠道登录信息
    loginStateListener loginCallback = new loginStateListener() {
        @Override
        public void onLoginFailed(final String msg) {
            // Marks the user as logged out at once; the failure itself reaches the game on the
            // main thread.
            loggedIn = false;
            ScreenUtils.runOnUiThread(activity, new Runnable() {
                @Override
                public void run() {
                    sdkListener.onLoginFailed(msg);// 如果失败
                }
            });
            // userId is cleared after the failure is posted; the posted runnable does not read it.
            userId = "";
        }

        @Override
        public void onLoginSuc(Map<String, String> result, IverifyListener iverifyListener) {
            LogUtil.info(LOG_TAG, "渠道登录成功,开始验证...");
            // The channel result goes to the server before the game hears anything; the game
            // receives onLoginSuc only from finishLogin.
            verifyLogin(result, iverifyListener);
        }

        @Override
        public void onLogout(final boolean isLogout) {
            loggedIn = false;
            LogUtil.debug(LOG_TAG, "" + isLogout);
            ScreenUtils.runOnUiThread(activity, new Runnable() {
                @Override
                public void run() {
                    // pendingLogin is cleared on the main thread, which stops the game-193 replay
                    // path in login after a logout.
                    pendingLogin = null;
                    sdkListener.onLogout(isLogout);
                }
            });
            // Stops the forbids polling for the user who just logged out.
            cancelAccountCheck();

            userId = "";
        }
    };

    // 验证登录
    void verifyLogin(Map<String, String> loginInfo, IverifyListener verifyListener) {
        // Null or empty channel data ends verification with no callback to the game.
        if (loginInfo == null || loginInfo.isEmpty()) {
            LogUtil.error(LOG_TAG, "参数为空,停止验证");
            return;
        }
        String json = GsonUtil.toJson(loginInfo);
        final Map<String, String> map = new HashMap<String, String>();
        // The whole channel map is sent as one JSON string under the data key.
        map.put("data", json);
        TaskRunner.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String url = ServerConfig.getInstance().buildUrlWithParams(ServerConfig.PART_RHA, "user", "login");
                ServerLoginResponse result = RequestHelper.request(PolymerChannelSdk.this, url, map, ServerLoginResponse.class);
                LogUtil.debug(LOG_TAG, "" + result);
                // A missing response or non-zero code shows the server's message when it has one
                // and reports onLoginFailed; loggedIn keeps its previous value.
                if (result == null || result.getCode() != 0) {
                    if (result != null && result.getMsg() != null) {
                        ScreenUtils.showToast(activity, result.getMsg());
                    } else {
                        ScreenUtils.showToast(activity, "");
                    }
                    LogUtil.info(LOG_TAG, "");
                    ScreenUtils.runOnUiThread(activity, new Runnable() {
                        @Override
                        public void run() {
                            sdkListener.onLoginFailed("");
                        }
                    });
                } else {
                    // A success without a user id is treated as a failed login.
                    if (TextUtils.isEmpty(result.getUserId())) {
                        LogUtil.info(LOG_TAG, "");
                        ScreenUtils.runOnUiThread(activity, new Runnable() {
                            @Override
                            public void run() {
                                sdkListener.onLoginFailed("");
                            }
                        });
                        return;
                    }

                    String newUserId = result.getUserId();

                    // A server user id equal to the current one ends here without any callback, so
                    // a repeated channel login for the same user does not notify the game twice.
                    if (newUserId.equals(userId)) {
                        LogUtil.debug(LOG_TAG, "cur_userid is equals userid");
                        return;
                    }
                    // The age, real-name and visitor fields default to "0", are copied from the
                    // channel map when present, and reach the game through finishLogin.
                    String age = "0";
                    String realNameStatus = "0";
                    String isVisitors = "0";

                    if (loginInfo.containsKey("age")) {
                        age = loginInfo.get("age");
                    }
                    if (loginInfo.containsKey("realNameStatus")) {
                        realNameStatus = loginInfo.get("realNameStatus");
                    }
                    if (loginInfo.containsKey("isVisitors")) {
                        isVisitors = loginInfo.get("isVisitors");
                    }

                    result.setAge(age);
                    result.setAdultStatus(realNameStatus);
                    result.setIsVisitors(isVisitors);

                    // Both are set on this worker thread before finishLogin schedules the UI
                    // callback, so pay and logout see the new login right away.
                    userId = newUserId;
                    loggedIn = true;

                    finishLogin(result, verifyListener);
                }
            }
        });
    }

    /**
     * Runs on the verifyLogin worker thread: it builds the login payload for the game, starts the
     * account check and schedules the post-login checks.
     */
    void finishLogin(ServerLoginResponse loginResult, IverifyListener verifyListener) {// 验证成功

        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", userId);
        param.put("new_sign", loginResult.getNewSign());
        // 渠道
        int channelId = loginResult.getFChannelId();
        // A channel id of -1 from the server means none was set, so the SDK's own channel id is
        // used; for example, 7 is sent as "7" and -1 becomes FusionCommonSdk's id.
        param.put("channelId", String.valueOf(channelId == -1 ? FusionCommonSdk.getInstance().getChannelId() : channelId));

        // 渠道名和渠道版本
        String channelName = loginResult.getFChannel();
        if (TextUtils.isEmpty(channelName)) {
            // 兼容没有配置的情况
            channelName = FusionCommonSdk.getInstance().getChannelName();
        }
        String channelVersion = getChannelVersion();
        // This adapter's version is reported only for its own channel; any other channel name from
        // the server is reported with version 1.0.
        if (!channelName.equals(getChannelName())) {
            channelVersion = "1.0";
        }

        param.put("channelName", channelName);
        param.put("channelVersion", channelVersion);
        String packageId;
        // Game 211 sends its platform game id as packageId; every other game sends the package id.
        if ("211".equals(PolymerParams.getInstance().getGameId())) {
            packageId = PolymerParams.getInstance().getPfGameId();
        } else {
            packageId = PolymerParams.getInstance().getPackageId();
        }
        param.put("packageId", packageId);
        // 时间戳
        param.put("timestamp", loginResult.getTimestamp());
        // guid
        param.put("guid", loginResult.getGuid());
        param.put("", loginResult.getCpExt());
        // 防沉迷需要的参数
        param.put("age", loginResult.getAge());
        param.put("realNameStatus", loginResult.getAdultStatus());
        param.put("isVisitors", loginResult.getIsVisitors());

        //callback目前由渠道实现
        Map<String, String> extra = null;
        if (verifyListener != null) {
            // The channel may return extra fields, and putAll lets them overwrite base fields that
            // share a key.
            extra = verifyListener.onVerifySuccess(loginResult);
        }
        if (verifyListener != null && extra != null) {
            param.putAll(extra);
        }

        String loginParams = GsonUtil.toJson(param);

        LogUtil.verbose(LOG_TAG, "" + param.keySet());
        // The first forbids poll fires one interval (5 minutes) after this login.
        startAccountCheck();
        // A counter of 0 lets login() replay this payload up to five times for game 193.
        pendingLogin = new Pair<>(0, loginParams);
        ScreenUtils.runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                sdkListener.onLoginSuc(pendingLogin.second);
            }
        });
        // The notice check (1 s) fires before the channel check (2 s) because of their delays, not
        // because of the order they are sent in.
        handler.sendEmptyMessageDelayed(MSG_START_CHANNEL_CHECK, 2000);
        handler.sendEmptyMessageDelayed(MSG_AFTER_LOGIN_CHECK, 1000);
    }


    // 定时检查账号状态，状态码1001时登出
    TimerTask createAccountCheckTask() {
        // A new task is built each time, because a TimerTask cannot be scheduled again once it has
        // been scheduled or cancelled.
        return new TimerTask() {

            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", getUser_id());
                Log.e("", "checkAccountStatus");
                String url = ServerConfig.getInstance().buildUrlWithParams(ServerConfig.PART_RHA, "user", "forbids");
                String resultJson = RequestHelper.postSigned(PolymerChannelSdk.this, url, params);
                // An empty response, missing data, null plaintext or a JSON error leave the login
                // as it is; only code 1001 logs out.
                if (TextUtils.isEmpty(resultJson)) {
                    return;
                }

                try {
                    JSONObject json = new JSONObject(resultJson);
                    if (json.has("data")) {
                        json = json.getJSONObject("data");
                    } else {
                        return;
                    }

                    String seed = json.getString("");
                    String content = json.getString("");
                    String contentHash = MD5Provider.md5string(content);
                    String aesKey = contentHash + contentHash;
                    String currentTime = "" + System.currentTimeMillis();
                    // Key derivation matches fetchSpreadConfig: MD5 of the content doubled, passed
                    // through buildKey with the current time, with 13 characters cut from the end.
                    String decryptedKey = RequestHelper.buildKey(aesKey, currentTime);
                    decryptedKey = decryptedKey.substring(0, decryptedKey.length() - 13);
                    String plainText = AesCipher.decrypt(seed, decryptedKey);
                    if (plainText == null) {
                        return;
                    }
                    int code = new JSONObject(plainText).getInt("code");
                    if (code == 1001) {

                        // logout runs on the Timer thread and calls logoutChannel from there.
                        logout(activity, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * The task is cancelled and the field nulled, so startAccountCheck and repeat calls from
     * logout, onLogout and onDestroy do not act on a stale task.
     */
    void cancelAccountCheck() {
        if (accountCheckTask != null) {
            accountCheckTask.cancel();
            accountCheckTask = null;
        }
    }

    /**
     * 获取基础接口地址
     */
    protected final String getBaseUrl() {
        ServerConfig config = ServerConfig.getInstance();
        // Base RHA address from ServerConfig, used by endpoints that are reached through ct/ac
        // query parameters.
        String url = config.getPartBuffer(ServerConfig.PART_RHA).toString();
        return url;
    }


    /**
     * 启动session监听，每5分钟检查一次
     */
    void startAccountCheck() {
        // Only the old task is cancelled; the shared Timer keeps running and takes the new one.
        // With ACCOUNT_CHECK_INTERVAL_MS at 300000, the first check runs 5 minutes after login and
        // then every 5 minutes.
        if (accountCheckTask != null) {
            accountCheckTask.cancel();
        }
        getTimer().scheduleAtFixedRate(accountCheckTask = createAccountCheckTask(),
                ACCOUNT_CHECK_INTERVAL_MS, ACCOUNT_CHECK_INTERVAL_MS);
    }

    /**
     * 计算包得到最终字串
     */
    protected String postData(String url, Map<String, String> params) {
        // Signed POST that returns the raw response string, available to channel subclasses.
        return RequestHelper.postSigned(this, url, params);
    }

    protected String post(String url, Map<String, String> params) {
        // Plain form POST through FormPoster, without the SDK's signing.
        return FormPoster.post(url, params);
    }

    /**
     * clazz decides what RequestHelper parses, and the caller's T decides the returned type.
     */
    protected <T extends IResponse> T postCommon(String url, Map<String, String> params, Class<? extends IResponse> clazz) {
        return RequestHelper.request(this, url, params, clazz);
    }


    /**
     * The single Timer that runs the account checks; subclasses can override this to supply a
     * different one.
     */
    protected Timer getTimer() {
        return timer;
    }

    /**
     * Hook that receives the settings JSON each time fetchSettingsAsync obtains one, before
     * ServerConfig parses it.
     */
    protected void onSetUrl(String newUrl) {

    }

    protected void getLoginParams(final HashMap<String, String> params,
                                  final BaseListener listener) {
        // The listener is called once on the worker thread, with the ciphertext or an empty string
        // when it is missing.
        TaskRunner.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String json = GsonUtil.toJson(params);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("data", json);
                String url = ServerConfig.getInstance().buildUrlWithParams(ServerConfig.PART_RHA, "user", "channel_loginParams");
                ResponseEnvelope result = RequestHelper.request(PolymerChannelSdk.this, url, map, ResponseEnvelope.class);
                if (listener != null) {

                    if (result != null && result.getData() != null && !TextUtils.isEmpty(result.getData().getCiphertext())) {
                        listener.onResult(result.getData().getCiphertext());
                    } else {
                        listener.onResult("");
                    }
                }
            }
        });
    }

    private Future<UrlConfigResponse> fetchSettingsAsync() {
        // Submitted to the TaskRunner executor and read through the returned Future; the field
        // initializer of userInfoFuture already starts one when the object is constructed.
        return TaskRunner.getInstance().getExecutor().submit(new Callable<UrlConfigResponse>() {
            @Override
            public UrlConfigResponse call() {
                Context context = FusionCommonSdk.getInstance().getContext();
                // Without the SDK context the future yields null, which initChannelAsync treats as
                // a failure.
                if (null == context) {
                    return null;
                }

                String cacheJson = PrefsHelper.getString(context, "cache_url");
                long cacheTimestamp = PrefsHelper.getLong(context, "cache_timestamp");
                UrlConfigResponse result = null;
                // Cached settings are reused for 1800000 ms (30 minutes); for example, a cache
                // written 10 minutes ago is used as is, while one written 40 minutes ago triggers
                // a new request.
                if ((System.currentTimeMillis() - cacheTimestamp < 1800000L
                        && !TextUtils.isEmpty(cacheJson))) {
                    try {
                        result = new Gson().fromJson(cacheJson.trim(), UrlConfigResponse.class);
                        // A cached result is given code 0 so that initChannelAsync accepts it like
                        // a fresh success.
                        result.setCode(0);
                        result.setMsg("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (result == null) {
                    String base = null;
                    String url = null;
                    // An expired cache still supplies the base address when that value starts with
                    // http; otherwise the configured game URL is used.
                    if (!TextUtils.isEmpty(cacheJson)) {
                        try {
                            JSONObject jsonObject = new JSONObject(cacheJson);
                            base = jsonObject.optString("", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (TextUtils.isEmpty(base) || !base.startsWith("http")) {
                        base = PolymerParams.getInstance().getUrl();
                    }

                    Map<String, String> map = RequestHelper.buildParams(context, PolymerChannelSdk.this);
                    url = ServerConfig.getInstance().appendQuery(base, "api_url", "get_setting");
                    result = RequestHelper.parseResponse(url, map, UrlConfigResponse.class);
                    // Only responses that carry data refresh the cache and its timestamp.
                    if (result != null && result.getData() != null) {
                        PrefsHelper.putString(context, "cache_url", result.getData().getCiphertext());
                        PrefsHelper.putLong(context, "cache_timestamp", System.currentTimeMillis());
                    }
                }

                // ServerConfig is updated from the cached and the network result alike, so later
                // buildUrlWithParams calls use these addresses.
                if (result != null) {
                    String json = result.buildJson();
                    onSetUrl(json);
                    ServerConfig.getInstance().parseConfig(json);
                }
                return result;
            }
        });
    }

    void initChannelAsync() {
        // Once one settings fetch has succeeded, later retries call initChannel directly on the
        // current thread.
        if (channelInited) {
            initChannel(activity, initCallback);
            userInfoFuture = null;
        } else {
            TaskRunner.getInstance().getExecutor().execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (userInfoFuture == null) {
                            userInfoFuture = fetchSettingsAsync();
                        }

                        // A finished future is replaced with a new fetch, so each retry after a
                        // failure asks again, while a fetch still running (such as the one started
                        // by the constructor) is awaited instead.
                        if (userInfoFuture.isDone()) {
                            userInfoFuture = fetchSettingsAsync();
                        }

                        // Blocks this executor thread until the settings fetch ends.
                        UrlConfigResponse userInfo = userInfoFuture.get();

                        if (userInfo != null && userInfo.getCode() == 0) {
                            userInfoFuture = null;
                            channelInited = true;
                            // initChannel is posted to the main thread, while this worker thread
                            // returns.
                            ScreenUtils.runOnUiThread(activity, new Runnable() {
                                @Override
                                public void run() {
                                    initChannel(activity, initCallback);
                                }
                            });
                            return;
                        }
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Any non-success, whether a null result, a non-zero code or an exception,
                    // clears channelInited and reports failure to the game.
                    channelInited = false;
                    channelInitFail("");

                }
            });
        }
    }

    private void showDelayedNotice(NoticeTask noticeTask) {
        // With no foreground activity the notice is dropped and the chain is not rescheduled.
        if (SdkBootstrap.getTopActivity() == null) {
            return;
        }
        // Waits in steps of at most 60 s through the handler. Trace: 150000 ms waits 60000 (90000
        // left), then 60000 (30000 left), then 30000 (0 left), and the notice is shown on the next
        // pass.
        if (noticeTask.remainingDelayMs > 0) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_NOTICE_DELAYED;

            if (noticeTask.remainingDelayMs > 60000) {
                noticeTask.remainingDelayMs -= 60000;
                msg.obj = noticeTask;
                handler.sendMessageDelayed(msg, 60000);
            } else {
                int delay = noticeTask.remainingDelayMs;
                noticeTask.remainingDelayMs = 0;
                msg.obj = noticeTask;
                handler.sendMessageDelayed(msg, delay);
            }
        } else {
            // show notice...
            SlideshowResponse notice = noticeTask.notice;

            // Only the single slideshow item is shown, through NoticeActivity on the top activity.
            if (notice.getSlideshow() != null) {
                ArrayList<SlideshowResponse.SlideshowItem> images = new ArrayList<>(1);
                images.add(notice.getSlideshow());
                NoticeActivity.startSlides(SdkBootstrap.getTopActivity(), images);
            }
        }
    }

    private void requestAfterLoginNotice() {
        TaskRunner.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                String url = ServerConfig.getInstance().buildUrlWithParams(ServerConfig.PART_RHA, "user", "after_login");

                SlideshowResponse response = RequestHelper.request(PolymerChannelSdk.this, url, params, SlideshowResponse.class);
                // A null response, a non-zero code, a missing slideshow or an empty time slice
                // each end here with nothing scheduled.
                if (response == null) {
                    return;
                }

                if (response.getCode() != 0) {
                    return;
                }

                if (response.getSlideshow() == null) {
                    return;
                }

                if (TextUtils.isEmpty(response.getTimeSlice())) {
                    return;
                }

                Message msg = handler.obtainMessage();
                msg.what = MSG_NOTICE_DELAYED;

                // The time slice is a whole number of seconds written in decimal; for example,
                // "90" becomes 90000 ms.
                int delay = Integer.parseInt(response.getTimeSlice()) * 1000;

                msg.obj = new NoticeTask(response, delay, delay);
                // The first pass runs 500 ms later and starts the chunked wait in
                // showDelayedNotice.
                handler.sendMessageDelayed(msg, 500);
            }
        });
    }

    /**
     * Mutable holder for a notice and its wait; showDelayedNotice lowers remainingDelayMs in place
     * each time it reschedules.
     */
    static class NoticeTask {
        private SlideshowResponse notice;
        private int totalDelayMs;
        private int remainingDelayMs;

        NoticeTask(SlideshowResponse response, int totalDelayMs, int remainingDelayMs) {
            this.notice = response;
            this.totalDelayMs = totalDelayMs;
            this.remainingDelayMs = remainingDelayMs;
        }
    }

    String buildH5PayUrl(FusionPayParams params) {
        // Starts from the shared channel parameters, then adds user, role, amount, order and
        // device fields.
        Map<String, String> map = RequestHelper.buildChannelParams(this);
        map.put("uid", getUser_id());
        map.put("server_id", params.getServerId());
        map.put("server_name", params.getServerName());
        map.put("role_id", params.getRoleId());
        map.put("user_name", params.getRoleName());
        map.put("", params.getTotalPrice() + "");
        map.put("callback_info", params.getFusionOrder().getOrder_id());
        map.put("app_package", PolymerParams.getInstance().getGameName());
        map.put("app_name", PolymerParams.getInstance().getGameName());
        DeviceInfo di = DeviceInfo.getInstance(FusionCommonSdk.getInstance().getContext());
        map.put("device", di.device);
        map.put("platform", getChannelVersion());
        map.put("system_language", di.systemLanguage);
        map.put("timestamp", System.currentTimeMillis() + "");
        map.put("sdk", "android");
        map.put("", params.getOrderId());
        map.put("game_id", PolymerParams.getInstance().getPfGameId());
        map.put("is_majia", "0");
        map.put("notify_url", ServerConfig.getInstance().buildUrlWithParams(ServerConfig.PART_RHA, "notify", "daqian"));
        // The signature is the MD5 of uid, server_id, server_name, role_id, callback_info,
        // notify_url and timestamp joined in this order, followed by the platform key; changing
        // any of those values after this line invalidates it.
        map.put("sign", MD5Provider.md5string(map.get("uid") + map.get("server_id") + map.get("server_name")
                + map.get("role_id") + map.get("callback_info") + map.get("notify_url")
                + map.get("timestamp") + PolymerParams.getInstance().getPfKey()));

        String content = GsonUtil.toJson(map);
        LogUtil.debug("fusion_sdk", "" + content);

        // The AES key is derived from the current time in seconds, and the same value is appended
        // to the URL.
        String time = (System.currentTimeMillis() / 1000) + "";
        String aesKey = time;
        aesKey = MD5Provider.md5string(aesKey);
        aesKey = aesKey + aesKey;
        // The MD5 is doubled and then repeated four times; with a 32-character digest that makes
        // 256 characters.
        aesKey = aesKey + aesKey + aesKey + aesKey;

        StringBuilder sb = new StringBuilder();
        // Takes every fifth character until 16 have been collected, i.e. indices 0, 5, …, 75,
        // giving a 16-character AES key.
        for (int i = 0, len = aesKey.length(); i <= len - 1; i += 5) {
            sb.append(aesKey.charAt(i));
            if (sb.length() >= 16)
                break;
        }

        String password = sb.toString();
        String encrypted_url = AesCipher.encrypt(content, password);
        // The final URL joins the PFP base address, the encrypted content and the seconds
        // timestamp.
        String url = ((ServerConfig.getInstance().buildUrlWithParams(ServerConfig.PART_PFP, "", "")) + "" + encrypted_url
                + "" + time);
        return url;
    }

}
