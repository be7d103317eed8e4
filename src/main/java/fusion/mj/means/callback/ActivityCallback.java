/*
 * Declares the Activity lifecycle, focus, intent, result and permission hooks that a channel
 * receives, each with the Activity it concerns. ActivityCallbackRegistry implements it and
 * forwards every call unchanged to each callback registered with it.
 */
package fusion.mj.means.callback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * 渠道接收 Activity 生命周期
 */
public interface ActivityCallback {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);

    void onBackPressed(Activity activity);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onStart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
