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

import fusion.mj.communal.core.utils.LogUtil;
import fusion.mj.communal.element.NoticeActivity;
import fusion.mj.communal.request.ServerConfig;

/**
 * The notice list page: a WebView on the server's notice url. The page reads the notice
 * config through the "notice" JavaScript interface (NoticeActivity.JavaScriptImp).
 */
public class NoticeListFragment extends Fragment {

    private static final String TAG = "fusion_sdk";
    private static final String ARG_NOTICE_CFG = "noticeCfg";
    private static final String ARG_TYPE_ID = "typeId";

    private WebView webView;

    public static NoticeListFragment newInstance(String noticeCfg, String typeId) {
        NoticeListFragment fragment = new NoticeListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NOTICE_CFG, noticeCfg);
        args.putString(ARG_TYPE_ID, typeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        String typeId = args == null ? null : args.getString(ARG_TYPE_ID);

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
        Activity activity = getActivity();
        if (activity instanceof NoticeActivity) {
            webView.addJavascriptInterface(((NoticeActivity) activity).new JavaScriptImp(), "notice");
        }
        root.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        root.addView(createCloseButton(), closeButtonParams());

        String url = ServerConfig.getInstance().getNoticeUrl("1".equals(typeId));
        LogUtil.debug(TAG, "notice url: " + url);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.removeJavascriptInterface("notice");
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
