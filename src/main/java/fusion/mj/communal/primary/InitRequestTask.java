package fusion.mj.communal.primary;

import fusion.mj.communal.bean.InitResult;
import fusion.mj.communal.element.NoticeActivity;
import fusion.mj.communal.primary.listenercallbacks.PageFinishListener;
import fusion.mj.communal.urlRequest.PolymerApiUtil;
import fusion.mj.communal.urlRequest.PolymerUrls;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.NetWorkUtils;
import fusion.mj.communal.utils.various.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests the platform init config, applies the values it returns, then either starts the notice
 * page or moves straight on.
 */
class InitRequestTask implements Runnable {
    final PolymerChannelSdk sdk;

    class NoticeFinishListener implements PageFinishListener {
        NoticeFinishListener() {
        }

        @Override
        public void pageFinish() {
            PolymerChannelSdk.access$900(sdk);
        }
    }

    InitRequestTask(PolymerChannelSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        // With no network, init fails at once and no request is made.
        if (!NetWorkUtils.isNetworkAvailable(PolymerChannelSdk.access$400(this.sdk))) {
            UIUtil.toastShortOnMain(PolymerChannelSdk.access$400(this.sdk), "检测到无网络...");
            this.sdk.channelInitFail("无网络");
            return;
        }
        // Up to three attempts until the server answers with code 0
        for (int i = 0; i < 3; i++) {
            PolymerChannelSdk.access$602(this.sdk, (InitResult) PolymerApiUtil.postNafCommonApi(this.sdk, PolymerUrls.getInstance().getUrl(3, "init", ""), this.sdk.getChannelInitSpecialParam(), InitResult.class));
            if (PolymerChannelSdk.access$600(this.sdk) == null) {
                this.sdk.channelInitFail("服务端返回异常");
                return;
            }
            if (PolymerChannelSdk.access$600(this.sdk).getData_2() == null) {
                this.sdk.channelInitFail("解析数据异常");
                return;
            } else if (PolymerChannelSdk.access$600(this.sdk).getData_2().getD() == null) {
                this.sdk.channelInitFail("解析数据D异常");
                return;
            } else {
                try {
                    JSONObject dJson = new JSONObject(PolymerChannelSdk.access$600(this.sdk).getData_2().getD());
                    // Values from "d" are applied on every attempt, even one whose code is
                    // non-zero, so a later attempt overwrites an earlier one.
                    PolymerChannelSdk.access$702(this.sdk, dJson.optString("xieyi_url", ""));
                    if (dJson.has("tf_planid")) {
                        PolymerParams.getInstance().setTf_planId(dJson.getString("tf_planid"));
                    }
                    if (dJson.has("tf_pfname")) {
                        PolymerParams.getInstance().setTf_pfname(dJson.getString("tf_pfname"));
                    }
                    if (dJson.has("package_id")) {
                        PolymerParams.getInstance().setNaf_package_id(dJson.getString("package_id"));
                    }
                    if (dJson.has("pay_url")) {
                        // This replaces the shared pay URL for every later user of PolymerUrls.
                        PolymerUrls.PARPY_URL = dJson.getString("pay_url");
                    }
                } catch (JSONException e) {
                    // A malformed "d" is only logged. The code check below still decides success.
                    e.printStackTrace();
                }
                if (PolymerChannelSdk.access$600(this.sdk).getCode() == 0) {
                    break;
                }
                FLogger.e(PolymerChannelSdk.TAG, "第:" + (i + 1) + " 次初始化失败");
            }
        }
        // The result of the last attempt decides: three non-zero codes end in failure.
        if (PolymerChannelSdk.access$600(this.sdk).getCode() != 0) {
            FLogger.v(PolymerChannelSdk.TAG, "initResult.getCode() :" + PolymerChannelSdk.access$600(this.sdk).getCode());
            UIUtil.toastShortOnMain(PolymerChannelSdk.access$400(this.sdk), "平台初始化失败,请检查网络重启再试");
            FLogger.i(PolymerChannelSdk.TAG, "回调cp 初始化接口请求失败");
            this.sdk.channelInitFail("初始化接口请求失败");
            return;
        }
        FLogger.d(PolymerChannelSdk.TAG, "initResult:" + PolymerChannelSdk.access$600(this.sdk));
        PolymerChannelSdk.access$802(this.sdk, true);
        if (PolymerChannelSdk.access$600(this.sdk).getInit_notice() == null) {
            FLogger.v(PolymerChannelSdk.TAG, "没有配置公告 init_notice == null");
            // The same continuation runs here when no notice is configured, and from
            // NoticeFinishListener once the notice page closes.
            PolymerChannelSdk.access$900(this.sdk);
            return;
        }
        NoticeActivity.startAnnouncementActivity(PolymerChannelSdk.access$400(this.sdk), PolymerChannelSdk.access$600(this.sdk).getInit_notice().getNotice_cfg(), PolymerChannelSdk.access$600(this.sdk).getInit_notice().getType_id(), new NoticeFinishListener());
    }
}
