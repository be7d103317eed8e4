/*
 * Passes the finished login's result JSON to the global SDK listener's onLoginSuc, so sdkListener
 * must be set when this runs.
 */
package fusion.mj.communal.primary;

class PolymerChannelSdk$15 implements Runnable {
    final PolymerChannelSdk this$0;
    final String val$resultJson;

    PolymerChannelSdk$15(PolymerChannelSdk polymerChannelSdk, String str) {
        this.this$0 = polymerChannelSdk;
        this.val$resultJson = str;
    }

    public void run() {
        this.this$0.sdkListener.onLoginSuc(this.val$resultJson);
    }
}
