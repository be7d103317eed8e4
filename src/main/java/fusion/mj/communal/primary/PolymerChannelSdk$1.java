package fusion.mj.communal.primary;


/**
 * Runs one account check, then posts a fresh check task after ACCOUNT_CHECK_INTERVAL_MS, so the
 * checks keep repeating.
 */
class PolymerChannelSdk$1 implements Runnable {
    final PolymerChannelSdk this$0;

    PolymerChannelSdk$1(PolymerChannelSdk polymerChannelSdk) {
        this.this$0 = polymerChannelSdk;
    }

    public void run() {
        this.this$0.startAccountCheck();
        this.this$0.handler.postDelayed(this.this$0.createAccountCheckTask(), PolymerChannelSdk.ACCOUNT_CHECK_INTERVAL_MS);
    }
}
