/*
 * Background task that sends login data to the server's user/channel_loginParams endpoint and
 * passes the reply's ciphertext to a listener. The map is turned into JSON and sent as a single
 * data field. A missing reply, missing data or empty ciphertext each give the listener an empty
 * string.
 */
package fusion.mj.communal.primary;

import android.text.TextUtils;

import fusion.mj.communal.bean.ResponseEnvelope;
import fusion.mj.communal.primary.listenercallbacks.BaseListener;
import fusion.mj.communal.request.RequestHelper;
import fusion.mj.communal.request.ServerConfig;
import fusion.mj.communal.core.utils.GsonUtil;

import java.util.HashMap;

class PolymerChannelSdk$11 implements Runnable {
    final PolymerChannelSdk this$0;
    final BaseListener val$baseListener;
    final HashMap val$datamap;

    PolymerChannelSdk$11(PolymerChannelSdk polymerChannelSdk, HashMap hashMap, BaseListener baseListener) {
        this.this$0 = polymerChannelSdk;
        this.val$datamap = hashMap;
        this.val$baseListener = baseListener;
    }

    public void run() {
        String json = GsonUtil.toJson(this.val$datamap);
        HashMap hashMap = new HashMap();
        hashMap.put("data", json);
        // request returns the parsed reply synchronously, so this must run off the UI thread.
        ResponseEnvelope baseResultInfo = (ResponseEnvelope) RequestHelper.request(this.this$0, ServerConfig.getInstance().buildUrlWithParams(ServerConfig.PART_RHA, "user", "channel_loginParams"), hashMap, ResponseEnvelope.class);
        // With no listener the reply is fetched and then dropped.
        if (this.val$baseListener != null) {
            if (baseResultInfo == null || baseResultInfo.getData() == null || TextUtils.isEmpty(baseResultInfo.getData().getCiphertext())) {
                this.val$baseListener.onResult("");
            } else {
                this.val$baseListener.onResult(baseResultInfo.getData().getCiphertext());
            }
        }
    }
}
