/*
 * Callable, run at init, that loads the server URL settings and returns them as a UrlResult.
 */
package fusion.mj.communal.primary;

import android.util.Base64;

import fusion.mj.communal.ReleaseSwitch;
import fusion.mj.communal.bean.UrlResult;
import fusion.mj.communal.request.RequestHelper;
import fusion.mj.communal.request.ServerConfig;
import fusion.mj.means.proxy.FusionCommonSdk;

import java.util.Map;
import java.util.concurrent.Callable;

class PolymerChannelSdk$2 implements Callable<UrlResult> {
    final PolymerChannelSdk this$0;

    PolymerChannelSdk$2(PolymerChannelSdk polymerChannelSdk) {
        this.this$0 = polymerChannelSdk;
    }

    /**
     * Fetches the URL settings from a fixed base address, then passes the JSON to onSetUrl before
     * ServerConfig is set up with it.
     */
    public UrlResult call() throws Exception {
        // The base address is stored Base64-encoded and decoded here with default flags.
        String str = new String(Base64.decode(new String(new char[]{'a', 'H', 'R', '0', 'c', 'H', 'M', '6', 'L', 'y', '9', 'y', 'a', 'C', '1', 'h', 'c', 'G', 'k', 'u', 'e', 'H', 'c', '4', 'O', 'D', 'g', 'u', 'b', 'm', 'V', '0', 'L', 'w', '=', '=', '\n'}), 0));
        Map headInfoWithoutPermission = RequestHelper.buildParams(FusionCommonSdk.getInstance().getContext(), this.this$0);
        // Non-release builds add is_test=1 to the request parameters.
        if (!ReleaseSwitch.ON_LINE) {
            headInfoWithoutPermission.put("is_test", "1");
        }
        // api_url=get_setting is appended to the base address as a query.
        UrlResult urlResult = (UrlResult) RequestHelper.parseResponse(ServerConfig.getInstance().appendQuery(str, "api_url", "get_setting"), headInfoWithoutPermission, UrlResult.class);
        // Any exception thrown here, including one from a null urlResult, leaves call and surfaces
        // from the Future as an ExecutionException.
        String buildJson = urlResult.buildJson();
        this.this$0.onSetUrl(buildJson);
        ServerConfig.getInstance().parseConfig(buildJson);
        return urlResult;
    }
}
