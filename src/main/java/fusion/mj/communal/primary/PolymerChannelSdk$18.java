/*
 * Exit-dialog listener for one activity. Only a confirm changes state. Cancel and dismiss just
 * write a debug log, leaving the logged-in flag and the callback untouched.
 */
package fusion.mj.communal.primary;

import android.app.Activity;

import fusion.mj.communal.primary.listenercallbacks.dialogListener;
import fusion.mj.communal.core.utils.LogUtil;
import fusion.mj.communal.core.utils.ScreenUtils;

class PolymerChannelSdk$18 implements dialogListener {
    final PolymerChannelSdk this$0;
    final Activity val$activity;

    PolymerChannelSdk$18(PolymerChannelSdk polymerChannelSdk, Activity activity) {
        this.this$0 = polymerChannelSdk;
        this.val$activity = activity;
    }

    /**
     * Confirming exit clears the logged-in flag and passes it to the login listener as a login
     * failure on the UI thread.
     */
    public void clickConfirm() {
        // The flag is cleared at once on the calling thread, before the UI task runs.
        this.this$0.loggedIn = false;
        LogUtil.debug(PolymerChannelSdk.LOG_TAG, "回调cp 点击了确认退出");
        ScreenUtils.runOnUiThread(this.val$activity, new Runnable() {
            public void run() {
                if (PolymerChannelSdk$18.this.this$0.loginCallback != null) {
                    PolymerChannelSdk$18.this.this$0.loginCallback.onLoginFailed("点击了确认退出");
                }
            }
        });
    }

    public void clickCancel() {
        LogUtil.debug(PolymerChannelSdk.LOG_TAG, "点击了取消退出");
    }

    public void onDismiss() {
        LogUtil.debug(PolymerChannelSdk.LOG_TAG, "退出对话框消失");
    }
}
