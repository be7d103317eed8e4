/*
 * Declares the operations the SDK calls on a channel module. ChannelModuleFactory creates the
 * module by reflection and passes the implementing class name to setModuleName right after
 * construction. Most operations take the Activity they act on. The getters at the end report the
 * channel's identity.
 */
package fusion.mj.means.module;

import android.app.Activity;

import fusion.mj.communal.bean.CheckRealNameInfo;
import fusion.mj.communal.primary.listenercallbacks.RealNameCallback;
import fusion.mj.means.callback.FusionsdkListener;
import fusion.mj.means.proxy.FusionPayParams;
import fusion.mj.means.proxy.FusionUserExtraData;

/**
 * 渠道模块对外接口，由渠道适配类实现
 */
public interface CommonInterface {
    void setModuleName(String name);

    String getModuleName();

    /**
     * The listener passed here is where the module reports init, login, pay, logout and exit
     * results.
     */
    void initModule(Activity activity, FusionsdkListener listener);

    void login(Activity activity);

    void logout(Activity activity, boolean resetAccount);

    void pay(Activity activity, FusionPayParams params);

    void submitData(Activity activity, FusionUserExtraData data);

    void exit(Activity activity);

    void showFloatView(Activity activity);

    void hideFloatView(Activity activity);

    /**
     * The real-name info is delivered through the callback instead of a return value.
     */
    void onGetRealNameInfo(Activity activity, RealNameCallback callback);

    void checkRealNameInfo(Activity activity, CheckRealNameInfo info);

    void uploadAccountTimes(Activity activity, long time);

    String getGamePackageId();

    String getChannelName();

    String getChannelVersion();

    int getChannelId();
}
