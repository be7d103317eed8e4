/*
 * Login success passes a result map plus an IverifyListener, and logout passes a boolean.
 */
package fusion.mj.communal.primary.listenercallbacks;

import java.util.Map;

/**
 * 渠道登录状态回调
 */
public interface loginStateListener {
    void onLoginSuc(Map<String, String> result, IverifyListener iverifyListener);

    void onLoginFailed(String msg);

    void onLogout(boolean isLogout);
}
