/*
 * Background task that queries one order's status from the server's order/channel_order_query
 * endpoint. It sends the order id along with the game, platform game, package and channel values.
 * The reply's ciphertext is then passed to the listener.
 */
package fusion.mj.communal.primary;

import fusion.mj.communal.bean.LogStatus;
import fusion.mj.communal.primary.listenercallbacks.BaseListener;
import fusion.mj.communal.request.RequestHelper;
import fusion.mj.communal.request.ServerConfig;

import java.util.HashMap;
import java.util.Map;

class PolymerChannelSdk$20 implements Runnable {
    final PolymerChannelSdk this$0;
    final BaseListener val$listener;
    final String val$orderId;

    PolymerChannelSdk$20(PolymerChannelSdk polymerChannelSdk, String str, BaseListener baseListener) {
        this.this$0 = polymerChannelSdk;
        this.val$orderId = str;
        this.val$listener = baseListener;
    }

    public void run() {
        Map hashMap = new HashMap();
        hashMap.put("order_id", this.val$orderId);
        hashMap.put("game_id", PolymerParams.getInstance().getGameId());
        hashMap.put("pf_game_id", PolymerParams.getInstance().getPfGameId());
        hashMap.put("package_id", this.this$0.getGamePackageId());
        hashMap.put("channel", this.this$0.getChannelName());
        LogStatus logStatus = (LogStatus) RequestHelper.request(this.this$0, ServerConfig.getInstance().buildUrlWithParams(ServerConfig.PART_RHA, "order", "channel_order_query"), hashMap, LogStatus.class);
        if (this.val$listener != null) {
            // Unlike the login-params task, this one passes an empty but non-null ciphertext on
            // unchanged. Only a null reply, null data or null ciphertext gives an empty string.
            if (logStatus == null || logStatus.getData() == null || logStatus.getData().getCiphertext() == null) {
                this.val$listener.onResult("");
            } else {
                this.val$listener.onResult(logStatus.getData().getCiphertext());
            }
        }
    }
}
