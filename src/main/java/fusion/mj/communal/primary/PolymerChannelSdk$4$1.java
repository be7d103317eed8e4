/*
 * UI-thread step, posted once the URL settings have loaded, that starts channel init with the
 * SDK's activity and init callback.
 */
package fusion.mj.communal.primary;

class PolymerChannelSdk$4$1 implements Runnable {
    final PolymerChannelSdk$4 this$1;

    PolymerChannelSdk$4$1(PolymerChannelSdk$4 polymerChannelSdk$4) {
        this.this$1 = polymerChannelSdk$4;
    }

    public void run() {
        this.this$1.this$0.initChannel(this.this$1.this$0.activity, this.this$1.this$0.initCallback);
    }
}
