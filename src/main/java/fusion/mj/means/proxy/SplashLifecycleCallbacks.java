/*
 * Puts a full-screen welcome image over the entry activity once per listener instance and fades it
 * out. onActivityStarted reads the entry activity's class name from app configuration. The first
 * time a started activity's class matches that name, it sets the shown flag and calls showSplash.
 * showSplash builds a tagged FrameLayout layer with an orientation-specific drawable, adds it to
 * the activity's content view with an alpha animation, and removes it by tag when the animation
 * ends. Every other lifecycle callback is empty.
 */
package fusion.mj.means.proxy;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import fusion.mj.communal.core.utils.AppInfo;
import fusion.mj.communal.core.utils.LogUtil;
import fusion.mj.communal.core.utils.ResourceLoader;

import java.util.Locale;

public class SplashLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Holds the entry activity class name. It stays empty until a lookup succeeds, and until then
     * it is looked up again on every activity start.
     */
    private String splashActivityName = "";
    /**
     * Set before showSplash runs, so the splash is tried at most once per listener even when
     * showSplash returns without adding a view.
     */
    private boolean splashShown = false;

    //在入口Activity上覆盖闪屏图并淡出
    void showSplash(final Activity activity) {
        LogUtil.debug("fusion_sdk", "尝试覆盖闪屏");

        final FrameLayout contentLayout = new FrameLayout(activity);
        // The tag is what onAnimationEnd searches for to find and remove this layer.
        contentLayout.setTag("game_for_splash");

        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);

        // The key is built from the SDK key; for a key of "abc" the value read is
        // "abc_splash_time_millis", with 2000 ms as the default.
        int time = AppInfo.getInt(activity, String.format(Locale.CHINA, "%s_splash_time_millis", FusionCommonSdk.getKey()), 2000);
        // Goes from fully opaque (1) to fully transparent (0) over the configured duration.
        Animation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(time);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogUtil.debug("fusion_sdk", "onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtil.debug("fusion_sdk", "onAnimationEnd");
                // If the content view is null the layer was never added, so there is nothing to
                // remove here.
                if (null != content) {
                    View sdkContentLayout = content.findViewWithTag("game_for_splash");
                    if (sdkContentLayout != null) {
                        content.removeView(sdkContentLayout);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        int ori = activity.getResources().getConfiguration().orientation;
        LogUtil.debug("ori:" + ori);
        Drawable backgroundDrawable = null;
        // Landscape uses the "_land" drawable name and portrait uses the plain one. Any other
        // orientation value leaves the drawable null, and the method returns below without showing
        // anything.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            backgroundDrawable = ResourceLoader.getInstance().getDrawable(String.format(Locale.CHINA, "%s_commonsdk_welecome_land", FusionCommonSdk.getKey()));
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            backgroundDrawable = ResourceLoader.getInstance().getDrawable(String.format(Locale.CHINA, "%s_commonsdk_welecome", FusionCommonSdk.getKey()));
        }
        if (backgroundDrawable == null) {
            LogUtil.error("drawable == null");
            return;
        }
        LogUtil.error("drawable:" + backgroundDrawable);
        // setBackground needs API 16. On older devices this is skipped, and the layer is still
        // added, but without an image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            contentLayout.setBackground(backgroundDrawable);
        }
        contentLayout.setAnimation(alphaAnimation);
        if (null != content) {
            // This is the addView(View, int) overload, so MATCH_PARENT (-1) is passed as the
            // index, which appends the layer as the topmost child. FrameLayout's default layout
            // params make it fill the content view.
            content.addView(contentLayout, FrameLayout.LayoutParams.MATCH_PARENT);
        } else {
            LogUtil.debug("content layout is null");
        }
    }

    /**
     * This callback and the other empty overrides do nothing; only onActivityStarted acts.
     */
    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityPreStarted(Activity activity) {

    }

    @Override
    public void onActivityPostStarted(Activity activity) {

    }

    @Override
    public void onActivityPreResumed(Activity activity) {

    }

    @Override
    public void onActivityPostResumed(Activity activity) {

    }

    @Override
    public void onActivityPrePaused(Activity activity) {

    }

    @Override
    public void onActivityPostPaused(Activity activity) {

    }

    @Override
    public void onActivityPreStopped(Activity activity) {

    }

    @Override
    public void onActivityPostStopped(Activity activity) {

    }

    @Override
    public void onActivityPreSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityPostSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityPreDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPostDestroyed(Activity activity) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The name is read again while it is empty, so a lookup that returns an empty value is
        // retried on the next start.
        if (TextUtils.isEmpty(splashActivityName)) {
            splashActivityName = AppInfo.getString(activity, String.format(Locale.CHINA, "%s_entryactivity", FusionCommonSdk.getKey()));
        }
        // The full class name is compared exactly, so a subclass of the entry activity does not
        // match.
        if (!splashShown && activity.getClass().getName().equals(splashActivityName)) {
            splashShown = true;
            showSplash(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
