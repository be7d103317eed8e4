package fusion.mj.communal.primary;

import fusion.mj.communal.primary.listenercallbacks.initListener;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.UIUtil;

import java.util.Map;

class InitCallback implements initListener {
    final PolymerChannelSdk sdk;

    InitCallback(PolymerChannelSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void initSuc(Map<String, String> map) {
        FLogger.i(PolymerChannelSdk.TAG, "渠道sdk初始化成功 :" + (map != null ? map.toString() : "null"));
        // Only after the channel SDK reports success does the server handshake start.
        this.sdk.connectServer();
    }

    @Override
    public void initFailed(String error) {
        FLogger.i(PolymerChannelSdk.TAG, "回调cp 渠道sdk初始化失败:" + error);
        // Failure is reported to the game from the UI thread; InitFailedUiTask is handed this
        // callback and the error text.
        UIUtil.runUI(PolymerChannelSdk.access$400(this.sdk), new InitFailedUiTask(this, error));
    }
}
