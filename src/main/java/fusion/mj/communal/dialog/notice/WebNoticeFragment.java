package fusion.mj.communal.dialog.notice;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import fusion.mj.communal.element.NoticeActivity;

/**
 * A notice shown as a web page.
 */
public class WebNoticeFragment extends Fragment {

    private static final String ARG_URL = "url";

    private WebView webView;

    public static WebNoticeFragment newInstance(String url) {
        WebNoticeFragment fragment = new WebNoticeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        String url = args == null ? null : args.getString(ARG_URL);

        FrameLayout root = new FrameLayout(getActivity());
        webView = new WebView(getActivity());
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
        root.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        root.addView(createCloseButton(), closeButtonParams());

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    private View createCloseButton() {
        Button close = new Button(getActivity());
        close.setText("关闭");
        close.setContentDescription("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
        return close;
    }

    private FrameLayout.LayoutParams closeButtonParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END);
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        params.setMargins(margin, margin, margin, margin);
        return params;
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
