/*
 * Permission callback for the phone-state request. Channel init starts whether the permission is
 * granted or denied.
 */
package fusion.mj.communal.primary;

import fusion.mj.communal.common.utils.PermissionUtils;
import fusion.mj.communal.core.utils.LogUtil;

class PolymerChannelSdk$3 implements PermissionUtils.PermissionCallback {
    final PolymerChannelSdk this$0;

    PolymerChannelSdk$3(PolymerChannelSdk polymerChannelSdk) {
        this.this$0 = polymerChannelSdk;
    }

    public void onGranted() {
        this.this$0.initChannelAsync();
    }

    public void onDenied() {
        // On denial, init still starts first, and then the refusal is logged as an error.
        this.this$0.initChannelAsync();
        LogUtil.error(PolymerChannelSdk.LOG_TAG, " permission deny of  android.permission.READ_PHONE_STATE");
    }
}
