/*
 * Tells the game's listener that initialisation succeeded, passing an empty string; sdkListener
 * must be set.
 */
package fusion.mj.communal.primary;

class InitSuccessTask implements Runnable {
    final PolymerChannelSdk sdk;

    InitSuccessTask(PolymerChannelSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        this.sdk.sdkListener.initSuc("");
    }
}
