package fusion.mj.communal.primary;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import fusion.mj.communal.bean.InitResult;
import fusion.mj.communal.element.FusionChaActivity;
import fusion.mj.communal.ui.NoticeDialog;
import fusion.mj.communal.ui.UpdateUIDialog;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.means.proxy.FusionPayParams;

/**
 * Runs UI work for the SDK on the looper given to it. Each message code expects a specific type in
 * msg.obj.
 */
class MessageHandler extends Handler {
    final PolymerChannelSdk sdk;

    MessageHandler(PolymerChannelSdk sdk, Looper looper) {
        super(looper);
        this.sdk = sdk;
    }

    @Override
    public void handleMessage(Message msg) {
        InitResult.InitNotice initNotice;
        switch (msg.what) {
            case 100:
                // Code 100: obj is the server's message. Null or empty falls back to a default
                // shutdown notice.
                String message = (String) msg.obj;
                if (TextUtils.isEmpty(message)) {
                    message = "服务器停机中...";
                }
                new NoticeDialog(PolymerChannelSdk.access$400(this.sdk), "公告", message, "", null).show(1);
                return;
            case 101:
                // Code 101 reads the stored init result, so send it only after init has returned a
                // notice.
                initNotice = PolymerChannelSdk.access$600(this.sdk).getInit_notice();
                String title = initNotice.getTitle();
                String content = initNotice.getContent();
                // The dialog is shown only when both title and content are non-empty. A banned
                // account gets dialog type 2 instead of 1.
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                    int dialogType = 1;
                    if (PolymerChannelSdk.access$600(this.sdk).isBan()) {
                        dialogType = 2;
                    }
                    new NoticeDialog(PolymerChannelSdk.access$400(this.sdk), title, content, "", null).show(dialogType);
                    return;
                }
                return;
            case 102:
                String url = (String) msg.obj;
                if (!TextUtils.isEmpty(url)) {
                    FLogger.e("qx_base_sdk" + url);
                    // The update dialog is kept on the SDK so it can be reached after it is shown.
                    PolymerChannelSdk.access$1002(this.sdk, new UpdateUIDialog(PolymerChannelSdk.access$400(this.sdk), url));
                    PolymerChannelSdk.access$1000(this.sdk).show();
                    return;
                }
                return;
            case 103:
                // The package check makes its request off this thread and reports through
                // subControllerlistener.
                new SubPackageController(this.sdk.subControllerlistener).check(PolymerChannelSdk.access$400(this.sdk), this.sdk.getChannelName(), this.sdk.getChannelVersion());
                return;
            case 200:
                // Code 200: obj must be a String[] of at least three items: url, platform order
                // id, game order id.
                String[] temp = (String[]) msg.obj;
                // The static listeners are set before the activity starts so it can reach them.
                // Launch errors are only logged.
                FusionChaActivity.setINafsdkListener(this.sdk.globalListener);
                FusionChaActivity.setICommonInterface(this.sdk);
                try {
                    Intent intent = new Intent(PolymerChannelSdk.access$400(this.sdk), FusionChaActivity.class);
                    intent.putExtra("url", temp[0]);
                    intent.putExtra("naf_orderId", temp[1]);
                    intent.putExtra("cp_orderId", temp[2]);
                    PolymerChannelSdk.access$400(this.sdk).startActivityForResult(intent, 200);
                    return;
                } catch (Exception e) {
                    FLogger.Ex(PolymerChannelSdk.TAG, e);
                    return;
                }
            case 300:
                FusionPayParams fusionPayParams = (FusionPayParams) msg.obj;
                // The pay listener is bound to this order's id so results map back to it.
                this.sdk.payChannel(PolymerChannelSdk.access$400(this.sdk), fusionPayParams, this.sdk.new MyPayListener(fusionPayParams.getOrderId()));
                return;
            default:
                return;
        }
    }
}
