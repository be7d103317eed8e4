/*
 * Reports an init failure to the global SDK listener with the given text, and skips it when no
 * listener is set.
 */
package fusion.mj.communal.primary;

class PolymerChannelSdk$21 implements Runnable {
    final PolymerChannelSdk this$0;
    final String val$ret;

    PolymerChannelSdk$21(PolymerChannelSdk polymerChannelSdk, String str) {
        this.this$0 = polymerChannelSdk;
        this.val$ret = str;
    }

    public void run() {
        if (this.this$0.sdkListener != null) {
            this.this$0.sdkListener.initFailed(this.val$ret);
        }
    }
}
