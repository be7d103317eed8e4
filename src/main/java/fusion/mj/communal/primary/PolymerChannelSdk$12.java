package fusion.mj.communal.primary;

import fusion.mj.communal.primary.listenercallbacks.IverifyListener;
import fusion.mj.communal.primary.listenercallbacks.loginStateListener;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.UIUtil;

import java.util.Map;

/**
 * Bridges channel login events to the login listener, always on the UI thread, and keeps the
 * pending flag and current user id in step.
 */
class PolymerChannelSdk$12 implements loginStateListener {
    final PolymerChannelSdk this$0;

    PolymerChannelSdk$12(PolymerChannelSdk polymerChannelSdk) {
        this.this$0 = polymerChannelSdk;
    }

    public void onLoginSuc(Map<String, String> map, IverifyListener iverifyListener) {
        FLogger.i(PolymerChannelSdk.TAG, "渠道登录成功,开始验证...");
        PolymerChannelSdk.verifyLogin(this.this$0, map, iverifyListener);
    }

    public void onLoginFailed(final String str) {
        // Clears the pending flag first. The user id is reset once the callback is posted, which
        // may be before it has run.
        PolymerChannelSdk.setPendingLogin(this.this$0, false);
        UIUtil.runUI(PolymerChannelSdk.getActivity(this.this$0), new Runnable() {
            public void run() {
                if (PolymerChannelSdk.getLoginListener(PolymerChannelSdk$12.this.this$0) != null) {
                    PolymerChannelSdk.getLoginListener(PolymerChannelSdk$12.this.this$0).onLoginFailed(str);
                }
            }
        });
        PolymerChannelSdk.setCurUserId(this.this$0, "");
    }

    public void onLogout(final boolean z) {
        PolymerChannelSdk.setPendingLogin(this.this$0, false);
        FLogger.d(PolymerChannelSdk.TAG, "回调 cp登出:" + z);
        UIUtil.runUI(PolymerChannelSdk.getActivity(this.this$0), new Runnable() {
            public void run() {
                if (PolymerChannelSdk.getLoginListener(PolymerChannelSdk$12.this.this$0) != null) {
                    PolymerChannelSdk.getLoginListener(PolymerChannelSdk$12.this.this$0).onLogout(z);
                } else {
                    // With no login listener to hear the logout, the user gets a toast instead.
                    PolymerChannelSdk.toastLoginInvalid(PolymerChannelSdk.getActivity(PolymerChannelSdk$12.this.this$0));
                }
            }
        });
        // Clearing the user id keeps a later login with the same id from being skipped as a repeat
        // in the verify step.
        this.this$0.removeHeart();
        PolymerChannelSdk.setCurUserId(this.this$0, "");
    }
}
