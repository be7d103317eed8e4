package fusion.mj.communal.primary;

import android.text.TextUtils;

import fusion.mj.communal.bean.ServerLoginResult;
import fusion.mj.communal.primary.listenercallbacks.IverifyListener;
import fusion.mj.communal.urlRequest.PolymerApiUtil;
import fusion.mj.communal.urlRequest.PolymerUrls;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.UIUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Verifies a channel login with the server, then either reports a failure or finishes the login.
 */
class PolymerChannelSdk$14 implements Runnable {
    final PolymerChannelSdk this$0;
    final HashMap val$datamap;
    final IverifyListener val$listener;
    final Map val$params;

    PolymerChannelSdk$14(PolymerChannelSdk polymerChannelSdk, HashMap hashMap, Map map, IverifyListener iverifyListener) {
        this.this$0 = polymerChannelSdk;
        this.val$datamap = hashMap;
        this.val$params = map;
        this.val$listener = iverifyListener;
    }

    public void run() {
        ServerLoginResult serverLoginResult = (ServerLoginResult) PolymerApiUtil.postNafCommonApi(this.this$0, PolymerUrls.getInstance().getUrl(3, "user", "login"), this.val$datamap, ServerLoginResult.class);
        FLogger.d(PolymerChannelSdk.TAG, "验证结果:" + serverLoginResult);
        // A non-zero code shows the server message, or a default one, then reports the failure on
        // the UI thread.
        if (serverLoginResult.getCode() != 0) {
            if (serverLoginResult.getMsg() != null) {
                UIUtil.toastShortOnMain(PolymerChannelSdk.getActivity(this.this$0), serverLoginResult.getMsg());
            } else {
                UIUtil.toastShortOnMain(PolymerChannelSdk.getActivity(this.this$0), "验证失败");
            }
            FLogger.i(PolymerChannelSdk.TAG, "回调 cp 验证失败 code is not 0");
            UIUtil.runUI(PolymerChannelSdk.getActivity(this.this$0), new Runnable() {
                public void run() {
                    if (PolymerChannelSdk.getLoginListener(PolymerChannelSdk$14.this.this$0) != null) {
                        PolymerChannelSdk.getLoginListener(PolymerChannelSdk$14.this.this$0).onLoginFailed("验证失败");
                    }
                    PolymerChannelSdk.setPendingLogin(PolymerChannelSdk$14.this.this$0, false);
                }
            });
        } else if (TextUtils.isEmpty(serverLoginResult.getUser_id())) {
            FLogger.i(PolymerChannelSdk.TAG, "回调 cp 验证失败 uid is null");
            UIUtil.runUI(PolymerChannelSdk.getActivity(this.this$0), new Runnable() {
                public void run() {
                    if (PolymerChannelSdk.getLoginListener(PolymerChannelSdk$14.this.this$0) != null) {
                        PolymerChannelSdk.getLoginListener(PolymerChannelSdk$14.this.this$0).onLoginFailed("验证失败");
                    }
                    // The pending flag is cleared inside the UI task, after the listener has been
                    // told.
                    PolymerChannelSdk.setPendingLogin(PolymerChannelSdk$14.this.this$0, false);
                }
            });
        } else {
            String user_id = serverLoginResult.getUser_id();
            // A repeat verification for the user already logged in stops here, with no call to the
            // listener or to finishLogin.
            if (user_id.equals(PolymerChannelSdk.getCurUserId(this.this$0))) {
                FLogger.d(PolymerChannelSdk.TAG, "cur_userid is equals userid");
                return;
            }
            // Age, realNameStatus and isVisitors come from the channel's login map, not the
            // server; each one that is missing defaults to "0".
            Object obj = this.val$params.containsKey("age") ? (String) this.val$params.get("age") : "0";
            Object obj2 = this.val$params.containsKey("realNameStatus") ? (String) this.val$params.get("realNameStatus") : "0";
            Object obj3 = this.val$params.containsKey("isVisitors") ? (String) this.val$params.get("isVisitors") : "0";
            serverLoginResult.setAge((String) obj);
            serverLoginResult.setAdultStatus((String) obj2);
            serverLoginResult.setIsVisitors((String) obj3);
            // The user id and the pending flag are set before finishLogin, so finishLogin already
            // sees the new state.
            PolymerChannelSdk.setCurUserId(this.this$0, user_id);
            PolymerChannelSdk.setPendingLogin(this.this$0, true);
            PolymerChannelSdk.finishLogin(this.this$0, serverLoginResult, this.val$listener);
        }
    }
}
