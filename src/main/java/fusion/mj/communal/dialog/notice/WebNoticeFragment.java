/*
 * Builds the notice view in code: a full-size WebView inside a FrameLayout, with NoticeFragment's
 * close button on top, loading the url that newInstance stored in the arguments. onDestroyView
 * destroys and drops the WebView, so each onCreateView makes a fresh one.
 */
package fusion.mj.communal.dialog.notice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;


/**
 * A notice shown as a web page.
 */
public class WebNoticeFragment extends NoticeFragment {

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
        // With no arguments or no url key, url is null and loadUrl is skipped below, so the page
        // stays blank.
        String url = args == null ? null : args.getString(ARG_URL);

        FrameLayout root = new FrameLayout(getActivity());
        webView = createWebView();
        root.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Added after the WebView, so the FrameLayout draws it above the page.
        addCloseButton(root);

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        // Null when the view was never created or was already torn down, which stops a second
        // destroy.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
