/*
 * Background task that asks the server's user/forbids endpoint whether the current user is
 * blocked, and logs out if so. The reply's data object holds an encrypted d field and a ts value.
 * The key is derived from the MD5 of ts, d is decrypted with AES, and a decrypted code of 1001
 * triggers logout.
 */
package fusion.mj.communal.primary;

import android.text.TextUtils;
import android.util.Log;

import fusion.mj.communal.request.RequestHelper;
import fusion.mj.communal.request.ServerConfig;
import fusion.mj.communal.common.crypto.AesCipher;
import fusion.mj.communal.common.crypto.MD5Provider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class PolymerChannelSdk$19 implements Runnable {
    final PolymerChannelSdk this$0;

    PolymerChannelSdk$19(PolymerChannelSdk polymerChannelSdk) {
        this.this$0 = polymerChannelSdk;
    }

    public void run() {
        try {
            Map hashMap = new HashMap();
            hashMap.put("user_id", this.this$0.getUser_id());
            Log.e("naf_sdk", "checkAccountStatus");
            String response = RequestHelper.postSigned(this.this$0, ServerConfig.getInstance().buildUrlWithParams(ServerConfig.PART_RHA, "user", "forbids"), hashMap);
            // An empty reply, or one without a data object, ends the check with no action.
            if (!TextUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                if (json.has("data")) {
                    json = json.getJSONObject("data");
                    response = json.getString("d");
                    String md5string = MD5Provider.md5string(json.getString("ts"));
                    // The MD5 string is doubled and passed with the current time to buildKey. The
                    // last 13 characters of the result are dropped before it is used as the AES
                    // key.
                    String encKey = RequestHelper.buildKey(md5string + md5string, "" + System.currentTimeMillis());
                    response = AesCipher.decrypt(response, encKey.substring(0, encKey.length() - 13));
                    Log.e("naf_sdk", response);
                    if (new JSONObject(response).getInt("code") == 1001) {
                        this.this$0.logout(this.this$0.activity, false);
                    }
                }
            }
        } catch (JSONException e) {
            // Only JSON errors are caught. They are printed, and the check ends without logging
            // out.
            e.printStackTrace();
        }
    }
}
