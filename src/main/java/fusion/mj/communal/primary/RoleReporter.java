/*
 * Sends a role event to the platform server as a signed POST. buildUserData flattens the role data
 * into string parameters, the caller's user id is added, and the type selects the add, login or
 * level endpoint. Types other than 2, 3 and 4 send nothing.
 */
package fusion.mj.communal.primary;

import android.text.TextUtils;

import fusion.mj.communal.request.RequestHelper;
import fusion.mj.communal.request.ServerConfig;
import fusion.mj.means.module.CommonInterface;
import fusion.mj.means.proxy.FusionUserExtraData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RoleReporter {
    public static void report(CommonInterface sdk, FusionUserExtraData data, String userId, int type) {
        Map<String, String> params = buildUserData(data);
        // user_id comes from the userId argument, not from the role data.
        params.put("user_id", userId);
        switch (type) {
            case 2:
                RequestHelper.postSigned(sdk, ServerConfig.getInstance().buildUrlWithParams(ServerConfig.PART_RHA, "role", "add"), params);
                return;
            case 3:
                RequestHelper.postSigned(sdk, ServerConfig.getInstance().buildUrlWithParams(ServerConfig.PART_RHA, "role", "login"), params);
                return;
            case 4:
                RequestHelper.postSigned(sdk, ServerConfig.getInstance().buildUrlWithParams(ServerConfig.PART_RHA, "role", "level"), params);
                return;
            default:
                return;
        }
    }

    private static Map<String, String> buildUserData(FusionUserExtraData data) {
        Map<String, String> params = new HashMap();
        params.put("role_id", data.getRoleId());
        params.put("role_name", data.getRoleName());
        // Numeric fields become strings by concatenation, so a role level of 12 is sent as "12";
        // string fields go in as they are and can be null.
        params.put("role_level", data.getRoleLevel() + "");
        params.put("server_id", data.getServerId() + "");
        params.put("server_name", data.getServerName());
        params.put("vip_level", data.getVip() + "");
        params.put("balance", data.getRemainCoinNum() + "");
        params.put("guild_name", data.getPartyName());
        params.put("guild_id", data.getPartyId() + "");
        params.put("fighting", data.getPower() + "");
        // The caller's spare map is changed in place: a non-empty transformLevel is also copied
        // under transform_level, and then the whole map is sent as one JSON string.
        Map<String, String> spare = data.getSpare();
        if (spare != null) {
            if (!TextUtils.isEmpty(spare.get("transformLevel"))) {
                spare.put("transform_level", spare.get("transformLevel"));
            }
            params.put("spare", new JSONObject(spare).toString());
        }
        params.put("fighting", data.getPower() + "");
        return params;
    }
}
