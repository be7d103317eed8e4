package fusion.mj.communal.primary;

import fusion.mj.communal.primary.listenercallbacks.IverifyListener;
import fusion.mj.communal.primary.listenercallbacks.loginStateListener;
import fusion.mj.communal.core.utils.LogUtil;
import fusion.mj.communal.core.utils.ScreenUtils;

import java.util.Map;

/**
 * Bridges channel login events to the login listener, always on the UI thread, and keeps the
 * logged-in flag and current user id in step.
 */
class PolymerChannelSdk$12 implements loginStateListener {
    final PolymerChannelSdk this$0;

    PolymerChannelSdk$12(PolymerChannelSdk polymerChannelSdk) {
        this.this$0 = polymerChannelSdk;
    }

    public void onLoginSuc(Map<String, String> map, IverifyListener iverifyListener) {
        LogUtil.info(PolymerChannelSdk.LOG_TAG, "渠道登录成功,开始验证...");
        this.this$0.verifyLogin(map, iverifyListener);
    }

    public void onLoginFailed(final String msg) {
        // Clears the logged-in flag first. The user id is reset once the callback is posted, which
        // may be before it has run.
        this.this$0.loggedIn = false;
        ScreenUtils.runOnUiThread(this.this$0.activity, new Runnable() {
            public void run() {
                if (PolymerChannelSdk$12.this.this$0.loginCallback != null) {
                    PolymerChannelSdk$12.this.this$0.loginCallback.onLoginFailed(msg);
                }
            }
        });
        this.this$0.userId = "";
    }

    public void onLogout(final boolean isLogout) {
        this.this$0.loggedIn = false;
        LogUtil.debug(PolymerChannelSdk.LOG_TAG, "回调 cp登出:" + isLogout);
        ScreenUtils.runOnUiThread(this.this$0.activity, new Runnable() {
            public void run() {
                if (PolymerChannelSdk$12.this.this$0.loginCallback != null) {
                    PolymerChannelSdk$12.this.this$0.loginCallback.onLogout(isLogout);
                } else {
                    // With no login listener to hear the logout, the user gets a toast instead.
                    ScreenUtils.showToast(PolymerChannelSdk$12.this.this$0.activity, "");
                }
            }
        });
        // Clearing the user id keeps a later login with the same id from being skipped as a repeat
        // in the verify step.
        this.this$0.cancelAccountCheck();
        this.this$0.userId = "";
    }
}
