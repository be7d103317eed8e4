package fusion.mj.communal.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import fusion.mj.communal.primary.listenercallbacks.dialogListener;

/**
 * A plain AlertDialog: a notice with one button (type 1, type 2 not cancelable)
 * or the exit confirm (type 3). Call show() on the main thread.
 */
public class CommonDialog {

    private static final int TYPE_NOTICE = 1;
    private static final int TYPE_NOTICE_FORCED = 2;
    private static final int TYPE_EXIT = 3;

    private final Activity activity;
    private final String title;
    private final String message;
    private final String buttonText;
    private final dialogListener listener;

    public CommonDialog(Activity activity, String title, String message, String buttonText, dialogListener listener) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
        this.listener = listener;
    }

    public void show(int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String confirmText = TextUtils.isEmpty(buttonText) ? "确定" : buttonText;
        if (type == TYPE_EXIT) {
            builder.setTitle(TextUtils.isEmpty(title) ? "退出游戏" : title);
            builder.setMessage(TextUtils.isEmpty(message) ? "确定要退出游戏吗?" : message);
            builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.clickConfirm();
                    }
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.clickCancel();
                    }
                }
            });
            builder.setCancelable(true);
        } else {
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            builder.setMessage(message == null ? "" : message);
            builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.clickConfirm();
                    }
                }
            });
            builder.setCancelable(type != TYPE_NOTICE_FORCED);
        }
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        AlertDialog dialog = builder.create();
        if (type == TYPE_NOTICE_FORCED) {
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.show();
    }
}
