package fusion.mj.communal.primary;

import android.text.TextUtils;

import fusion.mj.communal.bean.BaseResultInfo;
import fusion.mj.communal.primary.listenercallbacks.BaseListener;
import fusion.mj.communal.urlRequest.PolymerApiUtil;
import fusion.mj.communal.urlRequest.PolymerUrls;
import fusion.mj.communal.utils.various.GsonUtil;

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

    /**
     * Sends the whole data map as one JSON string in a single "data" field.
     */
    public void run() {
        String GsonToString = GsonUtil.GsonToString(this.val$datamap);
        HashMap hashMap = new HashMap();
        hashMap.put("data", GsonToString);
        BaseResultInfo baseResultInfo = (BaseResultInfo) PolymerApiUtil.postNafCommonApi(this.this$0, PolymerUrls.getInstance().getUrl(3, "user", "channel_loginParams"), hashMap, BaseResultInfo.class);
        // The request is sent even when no listener is set.
        if (this.val$baseListener != null) {
            // A missing result, a missing payload or an empty d all reach the listener as an empty
            // string, so the caller cannot tell a failure from an empty answer.
            if (baseResultInfo == null || baseResultInfo.getData_2() == null || TextUtils.isEmpty(baseResultInfo.getData_2().getD())) {
                this.val$baseListener.onResult("");
            } else {
                this.val$baseListener.onResult(baseResultInfo.getData_2().getD());
            }
        }
    }
}
