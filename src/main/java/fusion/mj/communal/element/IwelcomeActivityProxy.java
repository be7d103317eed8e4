/*
 * Declares hooks that mirror an activity's lifecycle and result callbacks. An implementer returns
 * one lifecycle object from getProxy, and the host activity forwards each callback to it with
 * itself as the first argument.
 */
package fusion.mj.communal.element;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import fusion.mj.means.callback.ICommonCallBack;

/**
 * 渠道模块可实现此接口，接收闪屏页的生命周期
 */
public interface IwelcomeActivityProxy {
    IwelcomeActivityLifeCycle getProxy();

    interface IwelcomeActivityLifeCycle {
        /**
         * Only the create hook also gets an ICommonCallBack. How it is reported back is left to
         * the implementer.
         */
        void welcomeActivityOnCreate(Activity activity, ICommonCallBack callBack);

        void welcomeActivityOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

        void onBackPressed(Activity activity);

        void welcomeActivityOnConfigurationChanged(Activity activity, Configuration newConfig);

        void welcomeActivityOnDestroy(Activity activity);

        void welcomeActivityOnNewIntent(Activity activity, Intent intent);

        void welcomeActivityOnPause(Activity activity);

        void welcomeActivityOnRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

        void welcomeActivityOnRestart(Activity activity);

        void welcomeActivityOnResume(Activity activity);

        void welcomeActivityOnStart(Activity activity);

        void welcomeActivityOnStop(Activity activity);

        void welcomeActivityOnWindowFocusChanged(Activity activity, boolean hasFocus);
    }
}
