package fusion.mj.communal.dialog.notice;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import fusion.mj.communal.core.utils.InstallUtils;
import fusion.mj.communal.element.NoticeActivity;

/**
 * What the notice pages share: the close button and opening a link.
 */
abstract class NoticeFragment extends Fragment {

    /**
     * Adds the "关闭" button to the top corner of root.
     */
    void addCloseButton(FrameLayout root) {
        Button close = new Button(getActivity());
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END);
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        params.setMargins(margin, margin, margin, margin);
        root.addView(close, params);
    }

    /**
     * A WebView with JavaScript on that follows links itself.
     */
    WebView createWebView() {
        WebView webView = new WebView(getActivity());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        return webView;
    }

    void openUrl(String url) {
        if (!TextUtils.isEmpty(url) && getActivity() != null) {
            InstallUtils.openUrl(getActivity(), url);
        }
    }

    /**
     * Lets the SDK go on (notifyPageFinish) and closes the notice activity.
     */
    private void closePage() {
        Activity activity = getActivity();
        if (activity instanceof NoticeActivity) {
            ((NoticeActivity) activity).notifyPageFinish();
        }
        if (activity != null) {
            activity.finish();
        }
    }
}
