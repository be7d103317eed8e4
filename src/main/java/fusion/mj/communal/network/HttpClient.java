/*
 * A singleton entry point that wraps a method, a URL and an optional body or form parameters in an
 * AsyncHttpTask and starts it. The HttpMethod codes 1 and 2 match the task's GET and POST modes.
 * Each call builds its own task, because an AsyncTask runs only once. Results arrive only through
 * the supplied callback.
 */
package fusion.mj.communal.network;

import android.os.Build;

import fusion.mj.communal.core.utils.TaskRunner;

import java.util.Map;

public class HttpClient {

    private static HttpClient instance;

    private HttpClient() {
    }

    public static synchronized HttpClient getInstance() {
        if (instance == null)
            instance = new HttpClient();
        return instance;
    }


    public enum HttpMethod {
        GET(1),
        POST(2);

        private int code;

        HttpMethod(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }


    public void get(String url, ResponseCallback<String> callback) {
        request(HttpMethod.GET, url, callback);
    }

    public void request(HttpMethod method, String url, ResponseCallback<String> callback) {
        request(method, url, (byte[]) null, callback);
    }

    public void request(HttpMethod method, String url, byte[] body, ResponseCallback<String> callback) {
        AsyncHttpTask task = new AsyncHttpTask(url, callback);
        task.setMode(method.getCode());
        task.setBody(body);
        // GINGERBREAD_MR1 is API 10, so from API 11 on, tasks run on TaskRunner's executor, and
        // older devices use execute.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            task.executeOnExecutor(TaskRunner.getInstance().getExecutor(), url);
        } else {
            task.execute(url);
        }
    }

    public <T> void request(HttpMethod method, String url, Map<String, Object> parameters, JsonResponseHandler<T> handler) {
        // The handler's String callback parses the body with Gson before it calls the handler's
        // own onSuccess.
        AsyncHttpTask task = new AsyncHttpTask(url, handler.getCallback());
        task.setMode(method.getCode());
        // No body is set, so a POST sends these parameters form-encoded.
        task.setParams(parameters);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            task.executeOnExecutor(TaskRunner.getInstance().getExecutor(), url);
        } else {
            task.execute(url);
        }
    }

    public void request(HttpMethod method, String url, Map<String, Object> parameters, ResponseCallback<String> callback) {
        AsyncHttpTask task = new AsyncHttpTask(url, callback);
        task.setMode(method.getCode());
        task.setParams(parameters);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            task.executeOnExecutor(TaskRunner.getInstance().getExecutor(), url);
        } else {
            task.execute(url);
        }
    }

}
