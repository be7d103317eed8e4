/*
 * Hosts a payment web page in a WebView and reports the outcome to a static listener. onCreate
 * reads the page URL, order ids and channel from the launching intent. It then wires the close
 * button, the WebView settings with a JavaScript bridge exposed to the page as "webView", and a
 * client that hands some URLs to external apps. The page calls payClick through the bridge to set
 * payClicked. When the activity is destroyed with that flag set, checkOrderStatus waits five
 * seconds, queries the server on TaskRunner and calls onPaySuc or onPayFail on payListener if one
 * has been registered through setPayListener.
 */
package fusion.mj.communal.element;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fusion.mj.communal.bean.OrderStatusResponse;
import fusion.mj.communal.core.utils.LogUtil;
import fusion.mj.communal.core.utils.ScreenUtils;
import fusion.mj.communal.core.utils.TaskRunner;
import fusion.mj.communal.request.RequestHelper;
import fusion.mj.communal.request.ServerConfig;
import fusion.mj.means.callback.FusionsdkListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FusionChaActivity extends Activity {

    /**
     * Static, so it outlives any one activity instance; it is read on the TaskRunner thread when
     * the status check completes, and skipped when null.
     */
    public static FusionsdkListener payListener;
    /**
     * Bound to the main looper, so the delayed runnable in checkOrderStatus starts on the UI
     * thread before handing the request to TaskRunner.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final String LOG_TAG = "fusion_sdk";
    private String nafOrderId;
    private String cpOrderId;
    private int channelId;
    private String channelName;
    /**
     * Set by the page through the bridge's payClick; onDestroy reads it to decide whether an order
     * status query is needed.
     */
    private boolean payClicked = false;
    ProtocolWebDialog pageView;
    String url;

    /**
     * Installs the URL-routing client, starts loading url with a custom User-Agent header, then
     * installs a chrome client that only logs progress; relies on url having been read in
     * onCreate.
     */
    private void setupWebView() {
        pageView.getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String pageUrl) {
                LogUtil.debug("fusion_http", pageUrl + "");
                // URLs with the first decoded prefix are always sent to an external app through
                // ACTION_VIEW; returning true keeps the WebView from loading them.
                if (pageUrl.startsWith(new String(Base64.decode(new String(new char[]{}), 0)))) {

                    try {
                        LogUtil.debug("fusion_http", new String(Base64.decode(new String(new char[]{}), 0)));
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(pageUrl));
                        startActivity(intent);

                    } catch (Exception e) {
                        // When no app can handle the URL, startActivity throws and its message is
                        // matched here; the user gets a toast and the payment screen closes.
                        if (e.getMessage().contains("No Activity found")) {
                            ScreenUtils.showToast(FusionChaActivity.this, new String(Base64.decode(new String(new char[]{}), 0)));
                            finish();
                            return true;
                        }
                        // Any other launch failure also closes the screen, and the exception is
                        // logged.
                        ScreenUtils.showToast(FusionChaActivity.this, "");
                        finish();
                        LogUtil.exception("fusion_http", e);
                    }
                    return true;
                } else {
                    // Other URLs go to an external app only when parseScheme accepts them; if that
                    // launch fails, true is returned so the WebView does not load the URL.
                    if (parseScheme(pageUrl)) {
                        LogUtil.debug("fusion_http", new String(Base64.decode(new String(new char[]{}), 0)));
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(pageUrl));
                            startActivity(intent);
                        } catch (Exception e) {
                            if (e.getMessage().contains("No Activity found")) {
                                ScreenUtils.showToast(FusionChaActivity.this, new String(Base64.decode(new String(new char[]{}), 0)));
                            }
                            LogUtil.exception("fusion_http", e);
                            return true;
                        }
                    }
                    // Returning false lets the WebView load the URL itself.
                    return false;
                }
            }
        });


        // These headers go only with this first load; later navigations inside the page use the
        // WebView's own headers.
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("User-Agent", "Android");
        pageView.getWebView().loadUrl(url, extraHeaders);

        pageView.getWebView().setWebChromeClient(new WebChromeClient() {

            // Defers to the default alert handling and adds no behaviour of its own.
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LogUtil.debug("fusion_http", newProgress + "");
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog supplies both the content view and the WebView that every setup step below
        // uses, so it is created first.
        pageView = new ProtocolWebDialog(FusionChaActivity.this);
        setContentView(pageView.getContentView());

        url = getIntent().getStringExtra("url");
        // Both order ids come from intent extras and are later sent in the status query.
        nafOrderId = getIntent().getStringExtra("");
        cpOrderId = getIntent().getStringExtra("");
        // channelId falls back to 0 when the extra is missing; it and channelName tag the status
        // request.
        channelId = getIntent().getIntExtra("channel_id", 0);
        channelName = getIntent().getStringExtra("channel_name");
        LogUtil.debug(LOG_TAG, url + "");
        setBackListener();
        configureWebSettings();
        setupWebView();
    }

    /**
     * The status check is started from onDestroy, so it runs however the screen closes: the close
     * button, PayConfirm from the page, or an external-app hand-off that calls finish.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payClicked) {
            checkOrderStatus(nafOrderId, cpOrderId);
        } else {
            LogUtil.info(LOG_TAG, "NOT click");
        }
    }

    private void setBackListener() {
        pageView.setCloseListener(new ProtocolWebDialog.CloseListener() {
            @Override
            public void onClose() {
                // Sets result code 1 before finishing, which a caller waiting for a result
                // receives.
                setResult(1);
                finish();
            }
        });
    }

    private void configureWebSettings() {
        WebSettings mWebSettings = pageView.getWebView().getSettings();
        // Mixed content mode exists only from Lollipop on, hence the version check; compatibility
        // mode lets an HTTPS page load some HTTP resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pageView.getWebView().getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setAllowFileAccess(false);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebSettings.setAllowFileAccess(false);
        // Page scripts reach the bridge as the "webView" object; its methods run on a WebView
        // background thread, not the UI thread.
        JsBridge jsBridge = new JsBridge(this);
        pageView.getWebView().addJavascriptInterface(jsBridge, "webView");
    }

    /**
     * Returns true for URLs with the decoded prefix; above Android M it also returns true for URLs
     * containing both "platformapi" and "startapp", while on M and below only the prefix test
     * applies.
     */
    public boolean parseScheme(String url) {
        if (url.startsWith(new String(Base64.decode(new String(new char[]{}), 0)))) {
            return true;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (url.contains("platformapi") && url.contains(("startapp"))) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static void setPayListener(FusionsdkListener payListener) {
        FusionChaActivity.payListener = payListener;
    }

    /**
     * Waits five seconds on the main handler, then moves the network request to TaskRunner so it
     * runs off the UI thread; the payload always carries cpOrderId as "orderId", and a null
     * response or a false isStatus both count as failure.
     */
    private void checkOrderStatus(final String nafOrderId, final String cpOrderId) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TaskRunner.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> params = new HashMap<>();
                        params.put("order_id", nafOrderId);
                        params.put("cp_order_id", cpOrderId);
                        // Builds the check endpoint from the server config; the request is tagged
                        // with the channel read in onCreate.
                        String url = ServerConfig.getInstance().buildUrlWithParams(ServerConfig.PART_RHA, "order", "check_h5");
                        OrderStatusResponse orderStatus = RequestHelper.requestWithChannel(String.valueOf(channelId), channelName, url, params, OrderStatusResponse.class);
                        LogUtil.debug(LOG_TAG, String.valueOf(orderStatus));

                        try {
                            JSONObject result = new JSONObject();
                            result.put("orderId", cpOrderId);
                            if (orderStatus != null && orderStatus.isStatus()) {
                                result.put("", "");
                                LogUtil.debug("fusion_http", result.toString() + "");
                                // With no listener registered, the result is only logged.
                                if (payListener != null) {
                                    payListener.onPaySuc(result.toString());
                                }

                            } else {
                                result.put("", "");
                                LogUtil.debug("fusion_http", result.toString() + "");
                                if (payListener != null) {
                                    payListener.onPayFail(result.toString());

                                }

                            }
                        } catch (Exception e) {
                            // Any exception here, from building the JSON or from the listener
                            // itself, is printed and swallowed.
                            e.printStackTrace();
                        }

                    }
                });
            }
        }, 5 * 1000);
    }

    /**
     * Has the same three page-callable methods as JsBridge: PayConfirm finishes the given
     * activity, payClick sets the enclosing payClicked flag and anLog forwards page messages to
     * the log.
     */
    public class DaqianCutJS {
        private Activity mContext = null;

        public DaqianCutJS(Activity c) {
            mContext = c;
        }


        @JavascriptInterface
        public void PayConfirm() {
            mContext.finish();
        }

        @JavascriptInterface
        public void payClick() {
            LogUtil.info("fusion_http", "payClick");
            payClicked = true;
        }

        @JavascriptInterface
        public void anLog(String msg) {
            LogUtil.info("fusion_http", "from js:" + msg);
        }

    }

    /**
     * As an inner class it writes payClicked on the enclosing activity; this is the object
     * registered under "webView".
     */
    public class JsBridge {
        private Activity mContext = null;

        public JsBridge(Activity c) {
            mContext = c;
        }

        @JavascriptInterface
        public void PayConfirm() {
            // Finishing here triggers onDestroy, which starts the status check if payClick was
            // called earlier.
            mContext.finish();
        }

        @JavascriptInterface
        public void payClick() {
            LogUtil.info("fusion_http", "payClick");
            payClicked = true;
        }

        @JavascriptInterface
        public void anLog(String msg) {
            LogUtil.info("fusion_http", "from js:" + msg);
        }

    }
}
