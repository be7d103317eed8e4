/*
 * Application subclass that first runs the base MyApplication handling and then passes each of
 * four application events, together with this application, to the FusionCommonSdk singleton.
 */
package fusion.sdk.channel.yiqwan;

import android.content.Context;
import android.content.res.Configuration;

import fly.fish.asdk.MyApplication;

import fusion.mj.means.proxy.FusionCommonSdk;

public class YiqwanApplication extends MyApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // The event is forwarded only after super returns, so the base application has finished
        // its own handling first.
        FusionCommonSdk.getInstance().onCreate(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        FusionCommonSdk.getInstance().attachBaseContext(this, base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FusionCommonSdk.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        FusionCommonSdk.getInstance().onTerminate(this);
    }
}
