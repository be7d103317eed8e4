/*
 * Handles the protocol dialog for one activity. Agreeing dismisses the dialog, saves the agreement
 * flag in the private fusion_config preferences and starts the channel login with the shared login
 * callback. Cancelling reports a login failure.
 */
package fusion.mj.communal.primary;

import android.app.Activity;

import android.app.Dialog;
import android.content.Context;

class PolymerChannelSdk$10 {
    final PolymerChannelSdk this$0;
    final Activity val$activity;

    PolymerChannelSdk$10(PolymerChannelSdk polymerChannelSdk, Activity activity) {
        this.this$0 = polymerChannelSdk;
        this.val$activity = activity;
    }

    public void agreed(Dialog protocolDialog) {
        protocolDialog.dismiss();
        // apply writes to disk in the background, so loginChannel may start before the flag has
        // been persisted.
        this.val$activity.getSharedPreferences("fusion_config", Context.MODE_PRIVATE).edit().putBoolean("agreen_protocol", true).apply();
        this.this$0.loginChannel(this.val$activity, this.this$0.loginCallback);
    }

    public void cancle(Dialog protocolDialog) {
        if (this.this$0.loginCallback != null) {
            this.this$0.loginCallback.onLoginFailed("取消授权");
        }
    }
}
