/*
 * Runs the platform init request after the channel SDK has started. It checks connectivity, calls
 * the init endpoint up to three times, and copies plan, platform-name, package and pay settings
 * from the returned JSON into shared state. It then either reports failure through channelInitFail
 * or marks the SDK initialised. When the result carries an init notice, success is reported only
 * once NoticeActivity's page finishes, through NoticeFinishListener; otherwise notifyInitSuccess
 * is called at once.
 */
package fusion.mj.communal.primary;

import fusion.mj.communal.bean.InitResult;
import fusion.mj.communal.element.NoticeActivity;
import fusion.mj.communal.primary.listenercallbacks.PageFinishListener;
import fusion.mj.communal.request.RequestHelper;
import fusion.mj.communal.request.ServerConfig;
import fusion.mj.communal.core.utils.LogUtil;
import fusion.mj.communal.common.util.NetworkUtil;
import fusion.mj.communal.core.utils.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

class InitRequestTask implements Runnable {
    final PolymerChannelSdk sdk;

    /**
     * Holds back the success callback until NoticeActivity reports that its page has finished.
     */
    class NoticeFinishListener implements PageFinishListener {
        NoticeFinishListener() {
        }

        @Override
        public void pageFinish() {
            sdk.notifyInitSuccess();
        }
    }

    InitRequestTask(PolymerChannelSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        // Without a connection no request is tried, and the game is told of failure with a
        // no-network message.
        if (!NetworkUtil.isConnected(this.sdk.activity)) {
            ScreenUtils.showToast(this.sdk.activity, "检测到无网络...");
            this.sdk.channelInitFail("无网络");
            return;
        }
        // Up to three attempts until the server answers with code 0
        InitResult initResult = null;
        for (int i = 0; i < 3; i++) {
            initResult = RequestHelper.request(this.sdk, ServerConfig.getInstance().buildUrlWithParams(ServerConfig.PART_RHA, "init", ""), this.sdk.getChannelInitSpecialParam(), InitResult.class);
            // A null result or missing data ends the task at once, with no further attempts; only
            // a nonzero code on readable data leads to another attempt.
            if (initResult == null) {
                this.sdk.channelInitFail("服务端返回异常");
                return;
            }
            if (initResult.getData() == null) {
                this.sdk.channelInitFail("解析数据异常");
                return;
            } else if (initResult.getData().getCiphertext() == null) {
                this.sdk.channelInitFail("解析数据D异常");
                return;
            } else {
                try {
                    // The settings are applied on every attempt that returns data, even when its
                    // code is nonzero; a malformed JSON body is only printed, and the code check
                    // below still decides the outcome.
                    JSONObject dJson = new JSONObject(initResult.getData().getCiphertext());
                    String protocolUrl = dJson.optString("xieyi_url", "");
                    if (dJson.has("tf_planid")) {
                        PolymerParams.getInstance().setTfPlanId(dJson.getString("tf_planid"));
                    }
                    if (dJson.has("tf_pfname")) {
                        PolymerParams.getInstance().setTfPfname(dJson.getString("tf_pfname"));
                    }
                    if (dJson.has("package_id")) {
                        PolymerParams.getInstance().setPackageId(dJson.getString("package_id"));
                    }
                    if (dJson.has("pay_url")) {
                        // This replaces the shared pay URL for every later user of ServerConfig.
                        ServerConfig.payUrl = dJson.getString("pay_url");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (initResult.getCode() == 0) {
                    break;
                }
                LogUtil.error(PolymerChannelSdk.LOG_TAG, "第:" + (i + 1) + " 次初始化失败");
            }
        }
        // initResult cannot be null here: the loop runs at least once and every null case has
        // already returned. After three nonzero codes it holds the last attempt's answer.
        if (initResult.getCode() != 0) {
            LogUtil.verbose(PolymerChannelSdk.LOG_TAG, "initResult.getCode() :" + initResult.getCode());
            ScreenUtils.showToast(this.sdk.activity, "平台初始化失败,请检查网络重启再试");
            LogUtil.info(PolymerChannelSdk.LOG_TAG, "回调cp 初始化接口请求失败");
            this.sdk.channelInitFail("初始化接口请求失败");
            return;
        }
        LogUtil.debug(PolymerChannelSdk.LOG_TAG, "initResult:" + initResult);
        // This is set before any notice is shown, so the SDK counts as initialised while the
        // notice page is still open.
        this.sdk.initSucceeded = true;
        if (initResult.getInit_notice() == null) {
            LogUtil.verbose(PolymerChannelSdk.LOG_TAG, "没有配置公告 init_notice == null");
            this.sdk.notifyInitSuccess();
            return;
        }
        NoticeActivity.start(this.sdk.activity, initResult.getInit_notice().getNotice_cfg(), initResult.getInit_notice().getType_id(), new NoticeFinishListener());
    }
}
