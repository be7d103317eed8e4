/*
 * Handles messages posted by PolymerChannelSdk on the given looper's thread, choosing the action
 * by msg.what and reading the payload from msg.obj. The actions are a server-stop notice, a notice
 * dialog, an update dialog, a channel package check, a web payment page and a channel payment. The
 * payload's type depends on the message: a String, an InitNotice, a three-entry String array or
 * FusionPayParams. Any other what value is ignored.
 */
package fusion.mj.communal.primary;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import fusion.mj.communal.bean.InitResult;
import fusion.mj.communal.element.FusionChaActivity;
import fusion.mj.communal.dialog.CommonDialog;
import fusion.mj.communal.dialog.UpdateDialog;
import fusion.mj.communal.core.utils.LogUtil;
import fusion.mj.means.proxy.FusionPayParams;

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
            case PolymerChannelSdk.MSG_SERVER_STOP:
                // A missing or empty text falls back to a fixed shutdown notice.
                String message = (String) msg.obj;
                if (TextUtils.isEmpty(message)) {
                    message = "服务器停机中...";
                }
                new CommonDialog(this.sdk.activity, "公告", message, "", null).show(1);
                return;
            case PolymerChannelSdk.MSG_SHOW_DIALOG:
                initNotice = (InitResult.InitNotice) msg.obj;
                String title = initNotice.getTitle();
                String content = initNotice.getContent();
                // Both title and content must be present, otherwise the notice is dropped without
                // a dialog; showSecondaryDialog switches the show mode from 1 to 2.
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                    int dialogType = 1;
                    if (this.sdk.showSecondaryDialog) {
                        dialogType = 2;
                    }
                    new CommonDialog(this.sdk.activity, title, content, "", null).show(dialogType);
                    return;
                }
                return;
            case PolymerChannelSdk.MSG_SHOW_UPDATE_DIALOG:
                String url = (String) msg.obj;
                if (!TextUtils.isEmpty(url)) {
                    LogUtil.error("qx_base_sdk" + url);
                    // The new dialog is stored in sdk.updateDialog and replaces any instance held
                    // there before.
                    this.sdk.updateDialog = new UpdateDialog(this.sdk.activity, url);
                    this.sdk.updateDialog.show();
                    return;
                }
                return;
            case PolymerChannelSdk.MSG_START_CHANNEL_CHECK:
                // The package check makes its request off this thread and reports through
                // controllerListener.
                new SubPackageController(this.sdk.controllerListener).check(this.sdk.activity, this.sdk.getChannelName(), this.sdk.getChannelVersion());
                return;
            case PolymerChannelSdk.MSG_OPEN_WEB_PAGE:
                // The array is read as page URL, platform order id and game order id, in that
                // order; an array shorter than three fails inside the try and is only logged.
                String[] temp = (String[]) msg.obj;
                // The pay listener is set before the page starts so that the page can report to
                // the game; request code 200 marks this page's result in onActivityResult.
                FusionChaActivity.setPayListener(this.sdk.sdkListener);
                try {
                    Intent intent = new Intent(this.sdk.activity, FusionChaActivity.class);
                    intent.putExtra("url", temp[0]);
                    intent.putExtra("naf_orderId", temp[1]);
                    intent.putExtra("cp_orderId", temp[2]);
                    this.sdk.activity.startActivityForResult(intent, 200);
                    return;
                } catch (Exception e) {
                    LogUtil.exception(PolymerChannelSdk.LOG_TAG, e);
                    return;
                }
            case PolymerChannelSdk.MSG_PAY_ORDER:
                FusionPayParams fusionPayParams = (FusionPayParams) msg.obj;
                // Each MyPayListener is bound to this order's id, so the channel's payment result
                // is tied to that order.
                this.sdk.payChannel(this.sdk.activity, fusionPayParams, this.sdk.new MyPayListener(fusionPayParams.getOrderId()));
                return;
            default:
                return;
        }
    }
}
