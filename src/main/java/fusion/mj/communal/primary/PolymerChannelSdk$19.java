package fusion.mj.communal.primary;

import android.text.TextUtils;
import android.util.Log;

import fusion.mj.communal.urlRequest.PolymerApiUtil;
import fusion.mj.communal.urlRequest.PolymerUrls;
import fusion.mj.communal.utils.encode.Encryption;
import fusion.mj.communal.utils.encode.MD5Provider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class PolymerChannelSdk$19 implements Runnable {
    final PolymerChannelSdk this$0;

    PolymerChannelSdk$19(PolymerChannelSdk polymerChannelSdk) {
        this.this$0 = polymerChannelSdk;
    }

    /**
     * Asks the forbids endpoint about the current user. A code of 1001 in the decrypted reply logs
     * that user out.
     */
    public void run() {
        try {
            Map hashMap = new HashMap();
            hashMap.put("user_id", this.this$0.getUser_id());
            Log.e("naf_sdk", "checkAccountStatus");
            String postNafDataApi = PolymerApiUtil.postNafDataApi(this.this$0, PolymerUrls.getInstance().getUrl(3, "user", "forbids"), hashMap);
            if (!TextUtils.isEmpty(postNafDataApi)) {
                JSONObject jSONObject = new JSONObject(postNafDataApi);
                if (jSONObject.has("data")) {
                    jSONObject = jSONObject.getJSONObject("data");
                    postNafDataApi = jSONObject.getString("d");
                    // The key comes from the MD5 of the reply's ts, doubled, and its last 13
                    // characters are cut off before decryption.
                    String md5string = MD5Provider.md5string(jSONObject.getString("ts"));
                    String encKey = PolymerApiUtil.getEncKey(md5string + md5string, "" + System.currentTimeMillis());
                    postNafDataApi = Encryption.decrypt(postNafDataApi, encKey.substring(0, encKey.length() - 13));
                    Log.e("naf_sdk", postNafDataApi);
                    if (new JSONObject(postNafDataApi).getInt("code") == 1001) {
                        this.this$0.logout(PolymerChannelSdk.getActivity(this.this$0), false);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
