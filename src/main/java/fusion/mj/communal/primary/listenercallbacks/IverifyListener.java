/*
 * Returns a string map built from a successful ServerLoginResponse.
 */
package fusion.mj.communal.primary.listenercallbacks;

import fusion.mj.communal.bean.ServerLoginResponse;

import java.util.Map;

/**
 * 登录验证成功后由渠道补充回传给游戏的参数
 */
public interface IverifyListener {
    Map<String, String> onVerifySuccess(ServerLoginResponse result);
}
