/*
 * Sends one GET or POST on the calling thread and returns the response text. It uses the same
 * http-only fallback as AsyncHttpTask: a non-200 reply to a URL not starting with "https:" is
 * retried with the host removed from the URL and sent as a Host header. The setters prepare
 * params, body and mode before execute. Mode 2 means POST, and any other value means GET. Every
 * failure yields an empty string instead of an exception.
 */
package fusion.mj.communal.network;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class SyncHttpRequest {

    private static int TYPE_GET = 1;
    private static int TYPE_POST = 2;

    private static int TIMEOUT_MS = 5000;

    private String url;
    private int mode;
    private Map<String, Object> params;
    private Map<String, String> headers;
    private ResponseCallback<String> callback;
    private byte[] body;

    public SyncHttpRequest(String url) {
        mode = TYPE_GET;
        this.url = url;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setParams(Map<String, Object> params) {
        // Entries are copied into this object's own map, so later changes to the caller's map do
        // not reach the request.
        if (this.params == null)
            this.params = new HashMap<>(params);
        this.params.clear();
        this.params.putAll(params);
    }

    public void setHeaders(Map<String, String> headers) {
        if (this.headers == null)
            this.headers = new HashMap<>(headers);
        this.headers.clear();
        this.headers.putAll(headers);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String execute() {
        Result<String> result = new Result<>(null);
        if (mode == TYPE_POST) {
            int code = HttpConnector.doPost(url, params, body, result, TIMEOUT_MS);
            if (code != HttpURLConnection.HTTP_OK && !url.regionMatches(true, 0, "https:", 0, 6)) {
                // http 请求失败后去掉域名，并通过 Host 头重试
                String host = "";
                try {
                    URL url0 = new URL(url);
                    host = url0.getHost();
                    url = url.replaceFirst(Pattern.quote(host), "");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                code = HttpConnector.doPostWithHost(url, params, body, true, host, result, TIMEOUT_MS);
            }
            // A 200 with an empty body is reported the same way as a failure, as an empty string.
            if (code == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(result.value)) {
                return result.value;
            } else {
                return "";
            }
        } else {
            int code = HttpConnector.doGet(url, false, "", result, TIMEOUT_MS);
            if (code != HttpURLConnection.HTTP_OK && !url.regionMatches(true, 0, "https:", 0, 6)) {
                // http 请求失败后去掉域名，并通过 Host 头重试
                String host = "";
                try {
                    URL url0 = new URL(url);
                    host = url0.getHost();
                    url = url.replaceFirst(Pattern.quote(host), "");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                code = HttpConnector.doGet(url, true, host, result, TIMEOUT_MS);
            }
            if (code == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(result.value)) {
                return result.value;
            } else {
                return "";
            }
        }
    }

}
