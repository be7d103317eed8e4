package fusion.mj.communal.request;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import fusion.mj.communal.core.utils.LogUtil;
import fusion.mj.communal.network.HttpClient;
import fusion.mj.communal.network.SyncHttpRequest;

/**
 * Blocking form POSTs to the fusion server. Call them off the main thread.
 */
public class FormPoster {

    /**
     * POSTs params as a form and returns the body, or "" on any failure.
     */
    public static String post(String url, Map<String, String> params) {
        try {
            SyncHttpRequest request = new SyncHttpRequest(url);
            request.setMode(HttpClient.HttpMethod.POST.getCode());
            Map<String, Object> form = new HashMap<String, Object>();
            if (params != null) {
                form.putAll(params);
            }
            request.setParams(form);
            String body = request.execute();
            return body == null ? "" : body;
        } catch (Exception e) {
            LogUtil.exception("fusion_http", e);
            return "";
        }
    }

    /**
     * POSTs like post and parses the body with Gson; null when it does not parse.
     *
     * @throws IOException when the request gets no answer
     */
    public static <T> T execute(String url, Map<String, String> params, Class<T> cls) throws IOException {
        String body = post(url, params);
        if (TextUtils.isEmpty(body)) {
            throw new IOException("no answer from " + url);
        }
        try {
            return new Gson().fromJson(body.trim(), cls);
        } catch (Exception e) {
            LogUtil.exception("fusion_http", e);
            return null;
        }
    }
}
