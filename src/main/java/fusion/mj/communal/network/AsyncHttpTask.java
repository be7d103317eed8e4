/*
 * Runs one HTTP GET or POST on a background thread and reports the outcome to a ResponseCallback
 * on the UI thread. doInBackground sends the request through HttpConnector. For a URL not starting
 * with "https:", a reply other than 200 is retried with the host removed from the URL and sent as
 * a Host header. The status and Result go out through publishProgress, so onProgressUpdate, not
 * onPostExecute, chooses between onSuccess and onError.
 */
package fusion.mj.communal.network;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

class AsyncHttpTask extends AsyncTask<Object, Object, String> {

    private static int TYPE_GET = 1;
    private static int TYPE_POST = 2;

    private static int TIMEOUT_MS = 5000;

    private String url;
    private int mode;
    private Map<String, Object> params;
    private ResponseCallback<String> callback;
    private byte[] body;

    AsyncHttpTask(String url, ResponseCallback<String> callback) {
        mode = TYPE_GET;
        this.url = url;
        this.callback = callback;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        // values comes from publishProgress(code, result) in doInBackground. Index 0 is the
        // status, which is -1 when no response arrived, and index 1 is the shared Result.
        Integer code = (Integer) values[0];
        Result<String> result = (Result<String>) values[1];
        // A 200 with an empty body still counts as a failure, and with no recorded error it falls
        // through to the generic exception.
        if (code == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(result.value)) {
            callback.onSuccess(result.value);
        } else {
            if (result.error != null) {
                callback.onError(result.error);
            } else {
                callback.onError(new Exception("网络异常，请求失败！"));
            }
        }
    }

    public void setParams(Map<String, Object> params) {
        if (this.params == null)
            this.params = new HashMap<>();
        this.params = params;
    }

    @Override
    protected String doInBackground(Object... objects) {
        // HttpClient passes the same URL to the constructor and to execute, so objects[0] is read
        // only when the constructor got null.
        if (url == null) {
            url = (String) objects[0];
        }
        Result<String> result = new Result<>(null);
        if (mode == TYPE_POST) {
            int code = HttpConnector.doPost(url, params, body, result, TIMEOUT_MS);
            // The retry writes into the same result, so result.error may still hold the first
            // attempt's exception after a successful retry. onProgressUpdate checks the code and
            // value first, so the success is still reported.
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
            publishProgress(code, result);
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
            publishProgress(code, result);
        }
        return null;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }


}
