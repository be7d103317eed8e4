/*
 * Adapts the fusion channel interface to the OutFace SDK. initChannel reads the channel ids and
 * key from the manifest metadata, registers one callback stub with that key and then calls init,
 * so it must run before login or pay. Login and pay store their listener in a field, and the stub
 * later routes the SDK's string status codes to that listener. onCreate starts the launch flow
 * whose hasBox result decides exitChannel, and most activity lifecycle events are forwarded to
 * OutFace.
 */
package fusion.sdk.channel.yiqwan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.RemoteException;

import fly.fish.aidl.CallBackListener;
import fly.fish.aidl.OutFace;

import fusion.mj.communal.ReleaseSwitch;
import fusion.mj.communal.primary.PolymerChannelSdk;
import fusion.mj.communal.primary.listenercallbacks.dialogListener;
import fusion.mj.communal.primary.listenercallbacks.initListener;
import fusion.mj.communal.primary.listenercallbacks.loginStateListener;
import fusion.mj.communal.primary.listenercallbacks.payListener;
import fusion.mj.means.callback.Appication;
import fusion.mj.means.proxy.FusionPayParams;
import fusion.mj.means.proxy.FusionUserExtraData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Yiqwan extends PolymerChannelSdk implements Appication {
    /**
     * Set by loginChannel and read by the callback stub; until the first login it is null, so any
     * login result that arrives earlier is dropped.
     */
    loginStateListener loginStateListener ;
    /**
     * Set by payChannel and read by payback; it is overwritten on each pay call, so only the
     * latest listener receives results.
     */
    payListener payListener;

    /**
     * Filled from manifest metadata in initChannel; Bundle.getInt yields 0 for an absent key and
     * getString yields null.
     */
    int zs_appid = 0;
    int zs_cpid = 0;
    String zs_gamekey = "";
    String zs_gamename = "";
    /**
     * Set by the outInitLaunch callback in onCreate; while it is false, exitChannel returns false
     * without calling the SDK.
     */
    boolean isHasBox = false;
    /**
     * Becomes true only when initback reports status "0".
     */
    boolean isinit = false;
    private boolean isRelogin = false;

    @Override
    protected void initChannel(Activity activity, initListener initListener) {
        try {
            // The metadata must be read first, because both the callback registration and init
            // below take values read here.
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            zs_cpid = ai.metaData.getInt("zs_cpid");
            zs_appid = ai.metaData.getInt("zs_gameid");
            zs_gamekey = ai.metaData.getString("zs_gamekey");
            zs_gamename = ai.metaData.getString("zs_gamename");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, init stops here without registering the callback or
            // calling OutFace.init.
            initListener.initFailed(e.getMessage());
            return;
        }

        // Single receiver for the SDK's asynchronous results; in each callback the string "0"
        // counts as success.
        OutFace.FlyFishSDK callBackStub = new OutFace.FlyFishSDK() {

            @Override
            public void initback(String status) throws RemoteException {
                logd("initback status:" + status);
                if ("0".equals(status)) {
                    isinit = true;
                    if (initListener != null) {
                        initListener.initSuc(null);
                    }
                } else if (initListener != null) {
                    initListener.initFailed("失败");
                }
            }

            @Override
            public void loginback(String accountId, String sessionId, String status, String callBackData) throws RemoteException {
                logd("loginback status:" + status + " callBackData:" + callBackData);
                if (loginStateListener != null) {
                    // Status "2" is treated as a logout and "0" as a login; any other value,
                    // including null, is a failure.
                    if ("2".equals(status)) {
                        loginStateListener.onLogout(true);
                    } else if ("0".equals(status)) {

                        // The session and account ids are handed on under the keys sessionid and
                        // accountid.
                        Map<String, String> uInfo = new HashMap<>();
                        uInfo.put("sessionid", sessionId);
                        uInfo.put("accountid", accountId);
                        loginStateListener.onLoginSuc(uInfo, null);
                    } else {
                        loginStateListener.onLoginFailed("失败");
                    }
                }
            }

            @Override
            public void payback(String orderId, String status, String amount, String productName, String extra, String gameKey) throws RemoteException {
                if (payListener != null){
                    // Any status other than "0", including null, is reported as a payment failure.
                    if ("0".equals(status)) {
                        payListener.onPaySuc("成功");
                    }else {
                        payListener.onPayFail("失败");
                    }
                }
            }

            @Override
            public void queryback(String s, String s1, String s2, String s3) throws RemoteException {
                // Query results are only logged and reach no listener.
                logd("queryback s:" + s + " s1:" + s1 + " s2:" + s2 + " s3:" + s3);
            }
        };


        // The stub is registered before init is called, so initback has a receiver when it fires.
        OutFace.getInstance(activity)
                .callBack(callBackStub, zs_gamekey);
        OutFace.getInstance(activity).init(String.valueOf(zs_cpid), String.valueOf(zs_appid),
                zs_gamekey, zs_gamename);
    }

    @Override
    protected void onCreate(Activity activity) {
        super.onCreate(activity);
        //调用android onCreate后调用的接口
        OutFace.getInstance(activity).setDebug(ReleaseSwitch.ON_LINE);
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_UNDEFINED) {
        }

        // The callback only records hasBox, which later decides whether exitChannel hands the exit
        // to the SDK.
        OutFace.getInstance(activity).outInitLaunch(activity, false, new CallBackListener() {
            @Override
            public void callback(int code, boolean hasBox) {
                logd("CODE:"+code+" ISHASBOX:"+hasBox);
                isHasBox = hasBox;
            }
        });
        OutFace.getInstance(activity).outOnCreate(activity);
    }

    @Override
    protected void loginChannel(Activity activity, loginStateListener loginStateListener) {
        this.loginStateListener = loginStateListener;
        // The result does not come back from this call; it arrives later through loginback on the
        // stub.
        OutFace.getInstance(activity).login(activity, "test", zs_gamekey);
    }

    @Override
    protected void logoutChannel(Activity activity,  boolean isRelogin) {
        this.isRelogin = isRelogin;
        OutFace.getInstance(activity).outLogout(activity);
    }

    @Override
    protected void submitChannelData(Activity activity, FusionUserExtraData fusionUserExtraData) {
        String type;
        // Maps fusion data types 2 to 5 onto the SDK scene values noted below. For example, type 4
        // yields "2", which the note marks as entering the game. Any other type returns without
        // sending anything.
        switch (fusionUserExtraData.getDataType()){
            case 2:
                type = "1";
                break;
            case 3:
                type = "0";
                break;
            case 4:
                type = "2";
                break;
            case 5:
                type = "3";
                break;
            default:
                return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ingot", fusionUserExtraData.getBanlance()); //元宝
            jsonObject.put("playerId", fusionUserExtraData.getRoleId());
            jsonObject.put("factionName", fusionUserExtraData.getPartyName());
            jsonObject.put("vipLevel", fusionUserExtraData.getVip());
            jsonObject.put("serverName", fusionUserExtraData.getServerName());
            jsonObject.put("playerLevel", fusionUserExtraData.getRoleLevel());
            jsonObject.put("serverId", fusionUserExtraData.getServerId());
            jsonObject.put("playerName", fusionUserExtraData.getRoleName());
            jsonObject.put("campId", fusionUserExtraData.getPartyId());
            jsonObject.put("roleSex", fusionUserExtraData.getRoleGender());
            jsonObject.put("careerId", fusionUserExtraData.getProfessionId());
            jsonObject.put("experience", "");//经验
            jsonObject.put("coin", "");//银两
            jsonObject.put("payment","");//充值金额
            jsonObject.put("roleCTime", fusionUserExtraData.getRoleCreateTime());//角色创建时间
            jsonObject.put("sceneValue", type);//0 游戏退出，1创建角色，2 进入游戏，3 等级提升
            // This line is reached only if every put succeeded; a JSONException is printed and
            // nothing is sent.
            OutFace.getInstance(activity).outInGame(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void payChannel(Activity activity, FusionPayParams fusionPayParams, payListener payListener) {
        // Stored so payback can report to it. The price is divided by 100 as a float, so 648
        // becomes "6.48". The fusion order id is passed twice, as the order id and as the extra
        // data, and the notify URL is the base URL followed by 17wan_notify.php.
        this.payListener = payListener;
        /**调用17玩支付接口，传递支付所需要的参数*/
        OutFace.getInstance(activity).pay(activity, fusionPayParams.getFusionOrder().getOrder_id(),
                getBaseUrl() + "17wan_notify.php",
                String.valueOf(fusionPayParams.getTotalPrice()/100f), fusionPayParams.getProductName(),
                fusionPayParams.getFusionOrder().getOrder_id(), zs_gamekey);
    }


    @Override
    protected boolean exitChannel(Activity activity, dialogListener onExitListener) {
        // Returns true only after handing the exit to outQuit; otherwise it returns false and
        // calls nothing.
        if (isHasBox) {
            OutFace.getInstance(activity).outQuit(activity);
            return true;
        }
        return false;
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        OutFace.getInstance(activity).outActivityResult(activity, requestCode, resultCode, intent);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    public void onBackPressed(Activity activity) {
        OutFace.getInstance(activity).outBackPressed(activity);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {
        OutFace.getInstance(activity).outConfigurationChanged(configuration);
    }

    @Override
    public void onStart(Activity activity) {
        OutFace.getInstance(activity).outOnStart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        OutFace.getInstance(activity).outOnPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        OutFace.getInstance(activity).outOnResume(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        OutFace.getInstance(activity).outNewIntent(activity, intent);
    }

    @Override
    public void onStop(Activity activity) {
        OutFace.getInstance(activity).outOnStop(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        OutFace.getInstance(activity).outRestart(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        OutFace.getInstance(activity).outDestroy(activity);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public int getChannelId() {
        // Fixed channel id and name returned for this adapter.
        return 574;
    }

    @Override
    public String getChannelName() {
        return "17wan";
    }

    /**
     * The application-level hooks of the Appication interface do nothing in this class.
     */
    @Override
    public void onCreate(Application application) {

    }

    @Override
    public void onAttachBaseContext(Application application, Context context) {

    }

    @Override
    public void onConfigurationChanged(Application application, Configuration configuration) {

    }

    @Override
    public void onTerminate(Application application) {

    }

    @Override
    public String getChannelVersion() {
        return "5.3.1";
    }
}
