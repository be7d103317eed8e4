package fusion.mj.communal.primary;

import fusion.mj.communal.utils.MessageManager;

/**
 * Runs one account check, then posts a fresh check task after accountCheckDelay(), so the checks
 * keep repeating.
 */
class PolymerChannelSdk$1 implements Runnable {
    final PolymerChannelSdk this$0;

    PolymerChannelSdk$1(PolymerChannelSdk polymerChannelSdk) {
        this.this$0 = polymerChannelSdk;
    }

    public void run() {
        PolymerChannelSdk.startAccountCheck(this.this$0);
        MessageManager.getInstance().getHandler().postDelayed(PolymerChannelSdk.createAccountCheckTask(this.this$0), PolymerChannelSdk.accountCheckDelay());
    }
}
