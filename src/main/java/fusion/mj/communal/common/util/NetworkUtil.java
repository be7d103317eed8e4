package fusion.mj.communal.common.util;

import android.content.Context;

import fusion.mj.communal.net.check.NetType;
import fusion.mj.communal.net.check.NetworkMonitor;

public class NetworkUtil {

    /**
     * True when the active network is connected. A missing permission counts as not connected.
     */
    public static boolean isConnected(Context context) {
        return NetworkMonitor.currentType(context) != NetType.NONE;
    }
}
