package fusion.mj.communal.primary;

import android.os.Process;
import android.text.TextUtils;

import fusion.mj.communal.core.utils.ScreenUtils;

class PolymerChannelSdk$13 implements SubPackageController.Listener {
    final PolymerChannelSdk this$0;

    PolymerChannelSdk$13(PolymerChannelSdk polymerChannelSdk) {
        this.this$0 = polymerChannelSdk;
    }

    public void onRestrict(int type, String msg) {
        // Code 1 blocks play: it shows the server text or a default toast, sets isBanned and logs
        // out through the global listener.
        if (type == 1) {
            if (TextUtils.isEmpty(msg)) {
                ScreenUtils.showToast(this.this$0.activity, "游戏异常，请咨询开发商...");
            } else {
                ScreenUtils.showToast(this.this$0.activity, msg);
            }
            this.this$0.isBanned = true;
            this.this$0.loggedIn = false;
            if (this.this$0.sdkListener != null) {
                this.this$0.sdkListener.onLogout(false);
            }
        } else if (type == 2) {
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }
}
