package fusion.mj.communal.dialog.notice;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import fusion.mj.communal.core.utils.LogUtil;
import fusion.mj.communal.element.NoticeActivity;
import fusion.mj.communal.request.ServerConfig;

/**
 * The notice list page: a WebView on the server's notice url. The page reads the notice
 * config through the "notice" JavaScript interface (NoticeActivity.JavaScriptImp).
 */
public class NoticeListFragment extends NoticeFragment {

    private static final String TAG = "fusion_sdk";
    private static final String ARG_TYPE_ID = "typeId";

    private WebView webView;

    public static NoticeListFragment newInstance(String noticeCfg, String typeId) {
        NoticeListFragment fragment = new NoticeListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE_ID, typeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        String typeId = args == null ? null : args.getString(ARG_TYPE_ID);

        FrameLayout root = new FrameLayout(getActivity());
        webView = createWebView();
        Activity activity = getActivity();
        if (activity instanceof NoticeActivity) {
            webView.addJavascriptInterface(((NoticeActivity) activity).new JavaScriptImp(), "notice");
        }
        root.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addCloseButton(root);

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
}
