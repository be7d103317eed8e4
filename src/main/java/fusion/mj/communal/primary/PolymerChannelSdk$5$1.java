package fusion.mj.communal.primary;

class PolymerChannelSdk$5$1 implements Runnable {
    final InitCallback this$1;
    final String val$reason;

    PolymerChannelSdk$5$1(InitCallback polymerChannelSdk$5, String str) {
        this.this$1 = polymerChannelSdk$5;
        this.val$reason = str;
    }

    /**
     * Prefixes the reason with the channel-init failure text; sdkListener must be set.
     */
    public void run() {
        this.this$1.sdk.sdkListener.initFailed("渠道初始化失败:" + this.val$reason);
    }
}
