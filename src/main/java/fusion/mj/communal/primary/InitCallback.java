package fusion.mj.communal.primary;

import fusion.mj.communal.primary.listenercallbacks.initListener;
import fusion.mj.communal.core.utils.LogUtil;
import fusion.mj.communal.core.utils.ScreenUtils;

import java.util.Map;

class InitCallback implements initListener {
    final PolymerChannelSdk sdk;

    InitCallback(PolymerChannelSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void initSuc(Map<String, String> map) {
        LogUtil.info(PolymerChannelSdk.LOG_TAG, "渠道sdk初始化成功 :" + (map != null ? map.toString() : "null"));
        // Only after the channel SDK reports success does the server handshake start.
        this.sdk.requestInitConfig();
    }

    @Override
    public void initFailed(String error) {
        LogUtil.info(PolymerChannelSdk.LOG_TAG, "回调cp 渠道sdk初始化失败:" + error);
        // Failure is reported to the game from the UI thread; PolymerChannelSdk$5$1 is handed this
        // callback and the error text.
        ScreenUtils.runOnUiThread(this.sdk.activity, new PolymerChannelSdk$5$1(this, error));
    }
}
