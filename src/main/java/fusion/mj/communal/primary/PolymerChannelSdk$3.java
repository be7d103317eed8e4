package fusion.mj.communal.primary;

import fusion.mj.communal.utils.various.AppPermissionUtil;
import fusion.mj.communal.utils.various.FLogger;

class PolymerChannelSdk$3 implements AppPermissionUtil.OnPermissionListener {
    final PolymerChannelSdk this$0;

    PolymerChannelSdk$3(PolymerChannelSdk polymerChannelSdk) {
        this.this$0 = polymerChannelSdk;
    }

    /**
     * URL setup carries on whether the permission is granted or denied; a denial only adds an
     * error log.
     */
    public void onPermissionGranted() {
        PolymerChannelSdk.awaitUrlResult(this.this$0, this.this$0.getUrlFuture);
    }

    public void onPermissionDenied() {
        PolymerChannelSdk.awaitUrlResult(this.this$0, this.this$0.getUrlFuture);
        FLogger.e(PolymerChannelSdk.TAG, " permission deny of  android.permission.READ_PHONE_STATE");
    }
}
