/*
 * Builds a full-screen WebView with a small close icon pinned over its top-right corner, all
 * inside a RelativeLayout that is added to the BaseView root layout. getWebView exposes the
 * WebView to the caller, and a tap on the icon is passed to the registered CloseListener.
 */
package fusion.mj.communal.element;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fusion.mj.communal.core.utils.ScreenUtils;
import fusion.mj.communal.ui.base.BaseView;

/**
 * 协议网页框
 */
class ProtocolWebDialog extends BaseView implements View.OnClickListener {

    /**
     * Null until setCloseListener is called; until then a tap on the close icon does nothing.
     */
    private CloseListener closeListener;
    WebView webView;
    ImageView closeButton;

    public ProtocolWebDialog(Context context) {
        super(context);
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }




    @Override
    protected void initView() {
        ScreenUtils.init(getHostContext());
        RelativeLayout frame = new RelativeLayout(getHostContext());
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        webView = new WebView(getHostContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The WebView is added before the icon, so in the RelativeLayout the icon draws on top of
        // the page.
        frame.addView(webView, layoutParams);

        closeButton = new ImageView(getHostContext());
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setOnClickListener(this);
        // A 30dp square icon; the two rules below pin it to the top-right corner, 8dp in from each
        // edge.
        RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(dp2px(30), dp2px(30));
        imgLayoutParams.topMargin = dp2px(8);
        imgLayoutParams.rightMargin = dp2px(8);
        imgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        frame.addView(closeButton,imgLayoutParams);
        getRootLayout().addView(frame, layoutParams1);
    }



    /**
     * Returns null until initView has run, because the WebView is only created there.
     */
    public WebView getWebView ()
    {
        return webView;
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            if (closeListener != null) {
                closeListener.onClose();
            }
        }
    }

    interface CloseListener {
        void onClose();
    }
}
