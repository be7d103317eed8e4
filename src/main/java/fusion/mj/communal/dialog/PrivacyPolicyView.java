/*
 * Shows a privacy-policy screen: a header strip with a title, a WebView that loads the policy
 * address, a red notice line and a row with cancel and agree buttons. All of these are stacked in
 * the root RelativeLayout with BELOW rules on generated ids. initView builds the views once; show
 * then stores the notice text and the Listener and loads the URL. Pressing cancel copies the
 * stored notice into the red line and makes it visible before calling onCancel, while agree only
 * calls onConfirm. show uses the WebView that initView creates, so initView must run first.
 */
package fusion.mj.communal.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fusion.mj.communal.core.utils.ScreenUtils;
import fusion.mj.communal.ui.base.BaseView;

public class PrivacyPolicyView extends BaseView implements View.OnClickListener{
    private LinearLayout policyContainer;
    private WebView policyWebView;

    private Button cancelButton;
    private Button confirmButton;
    private TextView contentText;

    /**
     * Starts empty, so the notice line built in initView has no text until show supplies some and
     * cancel is pressed.
     */
    private String content = "";

    /**
     * Package-private and set by show; while it is null, button presses only update the notice
     * line.
     */
    Listener listener;
    public PrivacyPolicyView(Context context) {
        super(context);
    }

    /**
     * Only the URL takes effect right away; content is not written into the TextView here and is
     * kept for the cancel path.
     */
    protected void show(String url,String content,Listener listener) {
        this.content = content;
        this.listener = listener;
        policyWebView.loadUrl(url);
    }

    @Override
    protected void initView() {
        policyContainer = new LinearLayout(getContext());
        policyContainer.setVisibility(View.GONE);
        // Given an id because the WebView is placed BELOW this container, even though the
        // container starts GONE.
        policyContainer.setId(generateViewId());
        TextView titleText = new TextView(getContext());
        titleText.setText("隐私政策");
        titleText.setTextSize(dp2px(6));
        titleText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        policyContainer.addView(titleText, titleLayoutParams);

        // The header is a fixed 36 dp high, whatever the title's size.
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,dp2px(36));

        getRootLayout().addView(policyContainer, containerParams);

        policyWebView = new WebView(getContext());
        // Keeps link navigation inside this WebView: each clicked URL is loaded in place, and
        // returning true tells the WebView that the click has been handled.
        policyWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,String url) {
                view.loadUrl(url);
                return true; //返回false,调用系统浏览器或第三方浏览器
            }
        });
        policyWebView.setId(generateViewId());
        RelativeLayout.LayoutParams scrollViewParams = null;
        // The policy area is 300 dp high in portrait and 260 dp in landscape, where there is less
        // vertical room.
        if (ScreenUtils.isPortrait(getContext())) {
            scrollViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dp2px(300));
        } else {
            scrollViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dp2px(260));
        }
        // The 4 dp bottom margin separates the web page from the red notice line under it.
        scrollViewParams.setMargins(dp2px(1), dp2px(1), dp2px(1), dp2px(4));
        scrollViewParams.addRule(RelativeLayout.BELOW,policyContainer.getId());

        getRootLayout().addView(policyWebView,scrollViewParams);


        contentText = new TextView(getContext());
        contentText.setId(generateViewId());
        contentText.setTextSize(dp2px(6));

        // content is still empty at this point, because initView runs before show can store any
        // text.
        contentText.setText(content);
        contentText.setTextColor(Color.RED);
        contentText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        RelativeLayout.LayoutParams contentTextParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentTextParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentTextParam.addRule(RelativeLayout.BELOW,policyWebView.getId());
        getRootLayout().addView(contentText, contentTextParam);

        LinearLayout buttonContainer = new LinearLayout(getContext());

        cancelButton = new Button(getContext());
        cancelButton.setTextColor(Color.parseColor("#ffffff"));
        cancelButton.setBackgroundColor(Color.parseColor("#ddcf4231"));
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(this);
        // The cancel button gets plain ViewGroup params with no margin; the 30 dp left margin on
        // the confirm button makes the gap between the two.
        ViewGroup.LayoutParams btnParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonContainer.addView(cancelButton, btnParams);

        confirmButton = new Button(getContext());
        confirmButton.setTextColor(Color.parseColor("#ffffff"));
        confirmButton.setText("同意");
        confirmButton.setOnClickListener(this);
        confirmButton.setBackgroundColor(Color.parseColor("#dd23b260"));
        LinearLayout.LayoutParams conBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        conBtnParams.leftMargin = dp2px(30);
        buttonContainer.addView(confirmButton, conBtnParams);

        // The button row is only as wide as its buttons, 36 dp high and centered under the notice
        // line.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,dp2px(36));
        layoutParams.addRule(RelativeLayout.BELOW,contentText.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        getRootLayout().addView(buttonContainer, layoutParams);
    }

    @Override
    public void onClick(View v) {
        // The buttons are told apart by reference against the fields; clicks from any other view
        // are ignored.
        if (v == cancelButton) {
            // Reloads the text from the stored content on every press, so the text from the latest
            // show call is the one shown.
            contentText.setText(content);
            contentText.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onCancel();
            }

        } else if (v == confirmButton) {
            if (listener != null) {
                listener.onConfirm();
            }
        }
    }
    /**
     * Implemented by the package code that calls show; it receives the user's cancel or agree
     * choice.
     */
    interface Listener {
        void onCancel();
        void onConfirm();
    }
}
