/*
 * Background task that checks a channel login with the server's user/login endpoint and turns the
 * reply into the SDK's login state. datamap is the request body, and params is the channel's own
 * login map. A failed reply, or one with no user id, reports onLoginFailed on the UI thread. A
 * valid reply for a new user is given age, real-name and visitor values from params and is handed
 * to finishLogin with the verify listener.
 */
package fusion.mj.communal.primary;

import android.text.TextUtils;

import fusion.mj.communal.bean.ServerLoginResponse;
import fusion.mj.communal.primary.listenercallbacks.IverifyListener;
import fusion.mj.communal.request.RequestHelper;
import fusion.mj.communal.request.ServerConfig;
import fusion.mj.communal.core.utils.LogUtil;
import fusion.mj.communal.core.utils.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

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
        ServerLoginResponse serverLoginResult = (ServerLoginResponse) RequestHelper.request(this.this$0, ServerConfig.getInstance().buildUrlWithParams(ServerConfig.PART_RHA, "user", "login"), this.val$datamap, ServerLoginResponse.class);
        LogUtil.debug(PolymerChannelSdk.LOG_TAG, "验证结果:" + serverLoginResult);
        // No answer or a non-zero code shows the server message, or a default one, then reports
        // the failure on the UI thread.
        if (serverLoginResult == null || serverLoginResult.getCode() != 0) {
            // A null message falls back to the default text, while an empty but non-null one is
            // shown as it is.
            if (serverLoginResult != null && serverLoginResult.getMsg() != null) {
                ScreenUtils.showToast(this.this$0.activity, serverLoginResult.getMsg());
            } else {
                ScreenUtils.showToast(this.this$0.activity, "验证失败");
            }
            LogUtil.info(PolymerChannelSdk.LOG_TAG, "回调 cp 验证失败 code is not 0");
            ScreenUtils.runOnUiThread(this.this$0.activity, new Runnable() {
                public void run() {
                    if (PolymerChannelSdk$14.this.this$0.loginCallback != null) {
                        PolymerChannelSdk$14.this.this$0.loginCallback.onLoginFailed("验证失败");
                    }
                    PolymerChannelSdk$14.this.this$0.loggedIn = false;
                }
            });
        } else if (TextUtils.isEmpty(serverLoginResult.getUserId())) {
            // A zero code with a null or empty user id still counts as a failure, but shows no
            // toast.
            LogUtil.info(PolymerChannelSdk.LOG_TAG, "回调 cp 验证失败 uid is null");
            ScreenUtils.runOnUiThread(this.this$0.activity, new Runnable() {
                public void run() {
                    if (PolymerChannelSdk$14.this.this$0.loginCallback != null) {
                        PolymerChannelSdk$14.this.this$0.loginCallback.onLoginFailed("验证失败");
                    }
                    // The logged-in flag is cleared inside the UI task, after the listener has been
                    // told.
                    PolymerChannelSdk$14.this.this$0.loggedIn = false;
                }
            });
        } else {
            String user_id = serverLoginResult.getUserId();
            // When the reply names the current user, the task returns silently: no callback fires,
            // no state changes and finishLogin is not called, so the verify listener hears
            // nothing.
            if (user_id.equals(this.this$0.userId)) {
                LogUtil.debug(PolymerChannelSdk.LOG_TAG, "cur_userid is equals userid");
                return;
            }
            // Each missing key falls back to "0". For example, params holding only age=18 gives
            // age 18, realNameStatus 0 and isVisitors 0. The values are cast, so they must be
            // Strings.
            String age = this.val$params.containsKey("age") ? (String) this.val$params.get("age") : "0";
            String realNameStatus = this.val$params.containsKey("realNameStatus") ? (String) this.val$params.get("realNameStatus") : "0";
            String isVisitors = this.val$params.containsKey("isVisitors") ? (String) this.val$params.get("isVisitors") : "0";
            serverLoginResult.setAge(age);
            // realNameStatus is stored as the adult status.
            serverLoginResult.setAdultStatus(realNameStatus);
            serverLoginResult.setIsVisitors(isVisitors);
            // The user id and the logged-in flag are set before finishLogin, so finishLogin already
            // sees the new state.
            this.this$0.userId = user_id;
            this.this$0.loggedIn = true;
            this.this$0.finishLogin(serverLoginResult, this.val$listener);
        }
    }
}
