/*
 * Holds the single SDK entry instance and exposes the inherited SDK prefix as the key that
 * ChannelModuleFactory uses for its metadata lookup.
 */
package fusion.mj.means.proxy;

import fusion.mj.communal.channel.CommonSdk;

/**
 * 游戏调用 SDK 的入口
 */
public class FusionCommonSdk extends CommonSdk {
    private static final FusionCommonSdk instance = new FusionCommonSdk();

    public static FusionCommonSdk getInstance() {
        return instance;
    }

    public static String getKey() {
        return getSdkPrefix();
    }
}
