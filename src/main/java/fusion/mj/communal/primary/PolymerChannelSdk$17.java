/*
 * Background task that creates a payment order on the server's pay/make_order endpoint. It fills
 * the request from the pay params and the current user id, and parses the reply into the channel's
 * order class. It then stores the order and an H5 pay URL on the params and sends the handler
 * either an open-web-page message or a pay-order message.
 */
package fusion.mj.communal.primary;

import android.app.Activity;
import android.os.Message;

import fusion.mj.communal.bean.IOrder;
import fusion.mj.communal.request.RequestHelper;
import fusion.mj.communal.request.ServerConfig;
import fusion.mj.communal.core.utils.LogUtil;
import fusion.mj.communal.core.utils.GsonUtil;
import fusion.mj.communal.core.utils.ScreenUtils;
import fusion.mj.means.proxy.FusionPayParams;

import java.util.HashMap;
import java.util.Map;

class PolymerChannelSdk$17 implements Runnable {
    final PolymerChannelSdk this$0;
    final Activity val$activity;
    final FusionPayParams val$params;

    PolymerChannelSdk$17(PolymerChannelSdk polymerChannelSdk, FusionPayParams fusionPayParams, Activity activity) {
        this.this$0 = polymerChannelSdk;
        this.val$params = fusionPayParams;
        this.val$activity = activity;
    }

    public void run() {
        Map hashMap = new HashMap();
        // ext holds the channel-specific order fields as one JSON string.
        hashMap.put("ext", GsonUtil.toJson(this.this$0.getChannelOrderSpecialParam(this.val$params)));
        hashMap.put("user_id", this.this$0.userId);
        hashMap.put("server_id", this.val$params.getServerId());
        hashMap.put("server_name", this.val$params.getServerName());
        hashMap.put("role_id", this.val$params.getRoleId());
        hashMap.put("role_name", this.val$params.getRoleName());
        // Level and amount become strings by concatenation, so a level of 12 is sent as "12".
        hashMap.put("role_level", this.val$params.getRoleLevel() + "");
        hashMap.put("amount", this.val$params.getTotalPrice() + "");
        hashMap.put("notify_url", this.val$params.getCallBackUrl());
        hashMap.put("callback_info", this.val$params.getExtension());
        hashMap.put("cp_product_id", this.val$params.getProductId());
        IOrder iOrder = (IOrder) RequestHelper.request(this.this$0, ServerConfig.getInstance().buildUrlWithParams(ServerConfig.PART_RHA, "pay", "make_order"), hashMap, this.this$0.getOrderClass());
        // A null reply ends the task silently, with no toast and no message.
        if (iOrder == null) {
            return;
        }
        // A non-zero code logs the error and shows it in a toast, for example "订单获取失败 code:5", and
        // sends no message.
        if (iOrder.getCode() != 0) {
            LogUtil.error(PolymerChannelSdk.LOG_TAG, "订单获取失败 code:" + iOrder.getCode());
            ScreenUtils.showToast(this.val$activity, "订单获取失败 code:" + iOrder.getCode());
            return;
        }
        LogUtil.info(PolymerChannelSdk.LOG_TAG, "order:" + iOrder);
        this.val$params.setNafOrder(iOrder);
        // The URL is built after setNafOrder, so the params already carry the order at that point.
        String h5PayUrl = this.this$0.buildH5PayUrl(this.val$params);
        this.val$params.setH5PayUrl(h5PayUrl);
        Message message = new Message();
        if (iOrder.isChapy()) {
            // In this branch the URL is built a second time from the same params and then logged.
            h5PayUrl = this.this$0.buildH5PayUrl(this.val$params);
            LogUtil.info(PolymerChannelSdk.LOG_TAG, "Chapay_url:" + h5PayUrl);
            // MSG_OPEN_WEB_PAGE carries a String array of the URL, the fusion order id and the order
            // id; MSG_PAY_ORDER carries the whole params object.
            message.what = PolymerChannelSdk.MSG_OPEN_WEB_PAGE;
            message.obj = new String[]{h5PayUrl, this.val$params.getFusionOrder().getOrder_id(), this.val$params.getOrderId()};
        } else {
            message.what = PolymerChannelSdk.MSG_PAY_ORDER;
            message.obj = this.val$params;
        }
        // sendMessage queues the message for the handler's looper thread.
        this.this$0.handler.sendMessage(message);
    }
}
