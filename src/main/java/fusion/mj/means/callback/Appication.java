/*
 * Declares the Application lifecycle hooks a channel receives; onAttachBaseContext also gets the
 * base Context being attached.
 */
package fusion.mj.means.callback;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 渠道接收 Application 生命周期
 */
public interface Appication {
    void onCreate(Application application);

    void onAttachBaseContext(Application application, Context base);

    void onConfigurationChanged(Application application, Configuration newConfig);

    void onTerminate(Application application);
}
