/*
 * Reports a failed initialisation to the game's listener, passing the given error text or a fixed
 * default message when the text is null or empty; without a listener it does nothing.
 */
package fusion.mj.communal.primary;

import android.text.TextUtils;

class InitFailTask implements Runnable {
    final PolymerChannelSdk sdk;
    final String errorMsg;

    InitFailTask(PolymerChannelSdk sdk, String errorMsg) {
        this.sdk = sdk;
        this.errorMsg = errorMsg;
    }

    @Override
    public void run() {
        if (this.sdk.sdkListener != null) {
            if (TextUtils.isEmpty(this.errorMsg)) {
                this.sdk.sdkListener.initFailed("初始化失败");
                return;
            }
            this.sdk.sdkListener.initFailed(this.errorMsg);
        }
    }
}
