/*
 * Reports role data for the current user id through RoleReporter with the given data type.
 */
package fusion.mj.communal.primary;

import fusion.mj.means.proxy.FusionUserExtraData;

class PolymerChannelSdk$16 implements Runnable {
    final PolymerChannelSdk this$0;
    final int val$dataType;
    final FusionUserExtraData val$params;

    PolymerChannelSdk$16(PolymerChannelSdk polymerChannelSdk, FusionUserExtraData fusionUserExtraData, int i) {
        this.this$0 = polymerChannelSdk;
        this.val$params = fusionUserExtraData;
        this.val$dataType = i;
    }

    public void run() {
        RoleReporter.report(this.this$0, this.val$params, this.this$0.userId, this.val$dataType);
        // Type 2 is reported twice, first as 2 and then as type 4, with the same params and user
        // id.
        if (this.val$dataType == 2) {
            RoleReporter.report(this.this$0, this.val$params, this.this$0.userId, 4);
        }
    }
}
