/*
 * Lists the results the SDK reports to the game: init, login and pay outcomes as strings, logout
 * as a flag, and exit.
 */
package fusion.mj.means.callback;

/**
 * 游戏接收 SDK 结果的回调
 */
public interface FusionsdkListener {
    void initSuc(String result);

    void initFailed(String msg);

    void onLoginSuc(String result);

    void onLoginFailed(String msg);

    void onLogout(boolean isLogout);

    void onPaySuc(String result);

    void onPayFail(String result);

    void onExit();
}
