/*
 * Creates the channel module by reflection from a class name in app metadata and caches it. After
 * that, every caller gets the same instance, and the factory is a single static instance.
 */
package fusion.mj.means.module;

import android.content.Context;

import fusion.mj.communal.core.utils.AppInfo;
import fusion.mj.communal.core.utils.LogUtil;
import fusion.mj.means.proxy.FusionCommonSdk;

/**
 * 按 AndroidManifest 中 "<key>_module" 配置的类名创建渠道模块，只创建一次，所有调用方共用
 */
public class ChannelModuleFactory {
    private static final ChannelModuleFactory instance = new ChannelModuleFactory();
    private CommonInterface module;

    public static ChannelModuleFactory getInstance() {
        return instance;
    }

    /**
     * The method is synchronized, so two threads asking at once cannot create two modules.
     */
    public synchronized CommonInterface getChannelModule(Context context) {
        if (module == null) {
            // The metadata key is the SDK prefix from FusionCommonSdk.getKey() followed by
            // "_module".
            String className = AppInfo.getString(context, FusionCommonSdk.getKey() + "_module");
            try {
                module = (CommonInterface) Class.forName(className).newInstance();
                module.setModuleName(className);
            } catch (Exception e) {
                // When the class cannot be loaded, cast or instantiated, null is returned, and
                // because only a non-null module is cached, the next call tries again.
                LogUtil.exception("fusion_sdk", e);
            }
        }
        return module;
    }
}
