/*
 * Static helpers that each perform one blocking HTTP exchange with HttpURLConnection and report
 * through both a return value and a Result. Each method returns the status code, or -1 when the
 * failure came before a status was read. A 200 body is read fully and stored as UTF-8 text in
 * result.value, while any other status or exception is stored in result.error. doGet and
 * doPostWithHost can set a Host header, which the fallback in AsyncHttpTask and SyncHttpRequest
 * uses after removing the host from the URL. Streams and connections are closed in finally blocks.
 */
package fusion.mj.communal.network;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

class HttpConnector {

    static {
        // The JDK's HttpURLConnection refuses restricted headers such as Host unless this property
        // is set. It is set once, when the class loads, before any method here runs.
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
    }

    /**
     * Only the connect timeout is set; reads use the connection's default. A Host header is sent
     * only when useHost is true and host is non-empty.
     */
    static int doGet(String url, boolean useHost, String host, Result<String> result, int timeout) {
        // Stays -1 if URL parsing, connecting or reading the status throws, so callers can tell
        // "no response" apart from a non-200 response.
        int feedback = -1;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            URL requestUrl = new URL(url);
            connection = (HttpURLConnection) requestUrl.openConnection(); // 新建一个URL连接
            connection.setRequestProperty("Charset", "UTF-8"); //设置请求属性
            // With useHost false, or with useHost true and a null or empty host, no Host header is
            // sent. The fallback passes an empty host when the URL could not be parsed.
            if (useHost) {
                if (!TextUtils.isEmpty(host)) {
                    connection.setRequestProperty("Host", host);
                }
            }
            connection.setRequestMethod("GET");// 使用GET请求
            connection.setConnectTimeout(timeout); //链接超时
            connection.setDoInput(true); // 允许输入流
            connection.setDoOutput(false); // 不允许输出流

            connection.setUseCaches(false); // 不允许使用缓存
            connection.connect(); // 开连接
            int responseCode = connection.getResponseCode();
            // Recorded before the 200 check, so the method returns a non-200 code even though the
            // throw below sends control into the catch.
            feedback = responseCode;
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream(); // 开流
                outputStream = new ByteArrayOutputStream(); // 新流
                byte[] buffer = new byte[2048]; // 字节数组
                int len; // 读取到的长度
                // read returns -1 at end of stream, which ends the loop. Bytes are gathered first
                // and decoded once, so a multi-byte UTF-8 character split across two reads stays
                // intact.
                while ((len = inputStream.read(buffer)) > 0) //循环读取流
                {
                    outputStream.write(buffer, 0, len); // 将缓存数组中指定数量的数据输出到输出流
                }
                byte[] bb = outputStream.toByteArray();
                String json = new String(bb, "UTF-8"); // 设置字符串的编码(输出字符串)
                if (result != null)
                    result.value = json;
            } else {
                // Sends a non-200 status down the same path as a thrown exception, so result.error
                // is set while feedback keeps the status.
                throw new Exception("网络错误:" + responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (result != null) {
                result.error = e;
            }
        } finally {
            // Closes the input stream, the buffer and the connection in that order. Each close has
            // its own try, so one failing close does not skip the rest.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //关闭连接
            if (connection != null) {
                connection.disconnect();
            }
        }
        return feedback;
    }

    /**
     * Same contract as doGet, with params sent form-encoded in the request body, or body as it is
     * when it is not null.
     */
    static int doPost(String urlString, Map<String, Object> params, byte[] body, Result<String> result, int timeout) {
        int feedback = -1;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            URL url = new URL(urlString); // 把字符串转换为URL请求地址
            connection = (HttpURLConnection) url.openConnection();// 打开连接
            connection.setRequestProperty("Charset", "UTF-8"); //设置请求属性
            // The Content-Type is form-encoded even when a raw body is supplied. Accept asks for
            // JSON, which matches the Gson parsing in JsonResponseHandler.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); //设置请求属性
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(timeout); //链接超时
            connection.setDoInput(true); // 允许输入流
            connection.setUseCaches(false); // 不允许使用缓存
            // writebytes is never null here, because a null body falls back to the encoded params.
            // So the request is always a POST, with an empty body when params are null or empty.
            byte[] writebytes = body != null ? body : buildQuery(params).getBytes(StandardCharsets.UTF_8); // 请求参数的字节
            if (writebytes != null) {
                connection.setDoOutput(true); // 允许输出流
                // setDoOutput and the method must be set before getOutputStream. getOutputStream
                // opens the connection, which makes the later connect() a no-op.
                connection.setRequestMethod("POST");// 使用POST请求
                DataOutputStream os = new DataOutputStream(connection.getOutputStream()); // 获取输出流
                os.write(writebytes); //设置参数
                os.close(); // 关闭数据输出流
            }
            connection.connect(); // 开启连接
            int responseCode = connection.getResponseCode();
            feedback = responseCode;
            // From here on, response handling matches doGet: the whole body is decoded as UTF-8
            // into result.value, and any other status is thrown into the catch.
            if (responseCode == HttpURLConnection.HTTP_OK) // 判断是否响应成功
            {
                inputStream = connection.getInputStream(); // 开始获取数据
                outputStream = new ByteArrayOutputStream();// 新建一个拥有32字节的缓冲流
                byte[] buffer = new byte[2048]; // 字节数组
                int len; // 读取到的长度
                while ((len = inputStream.read(buffer)) > 0) //循环读取流
                {
                    outputStream.write(buffer, 0, len); // 将缓存数组中指定数量的数据输出到输出流
                }
                byte[] bb = outputStream.toByteArray();
                String json = new String(bb, "UTF-8"); // 设置字符串的编码(输出字符串)
                if (result != null)
                    result.value = json;
            } else {
                throw new Exception("网络异常：" + responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (result != null) {
                result.error = e;
            }
        } finally {
            // 关闭流
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //关闭连接
            if (connection != null) {
                connection.disconnect();
            }
        }
        return feedback;
    }

    /**
     * Variant of doPost used for the retry: it sends no Charset header, and sets the Host header when
     * useHost is true and host is non-empty.
     */
    static int doPostWithHost(String urlString, Map<String, Object> params, byte[] body, boolean useHost, String host, Result<String> result, int timeout) {
        int feedback = -1;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            URL url = new URL(urlString); // 把字符串转换为URL请求地址
            connection = (HttpURLConnection) url.openConnection();// 打开连接
            connection.setConnectTimeout(timeout); //链接超时
            // The Host header is set before any output is written, because request headers cannot
            // change once getOutputStream opens the connection.
            if (useHost) {
                if (!TextUtils.isEmpty(host)) {
                    connection.setRequestProperty("Host", host);
                }
            }
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); //设置请求属性
            connection.setRequestProperty("Accept", "application/json");
            connection.setDoInput(true); // 允许输入流
            connection.setUseCaches(false); // 不允许使用缓存
            // getBytes with a charset name can throw UnsupportedEncodingException, which the catch
            // below records like any other failure.
            byte[] writebytes = body != null ? body : buildQuery(params).getBytes("UTF-8"); // 请求参数的字节
            if (writebytes != null) {
                connection.setDoOutput(true); // 允许输出流
                connection.setRequestMethod("POST");// 使用POST请求
                DataOutputStream os = new DataOutputStream(connection.getOutputStream()); // 获取输出流
                os.write(writebytes); //设置参数
                os.close(); // 关闭数据输出流
            }
            connection.connect(); // 开启连接
            int responseCode = connection.getResponseCode();
            feedback = responseCode;
            if (responseCode == HttpURLConnection.HTTP_OK) // 判断是否响应成功
            {
                inputStream = connection.getInputStream(); // 开始获取数据
                outputStream = new ByteArrayOutputStream();// 新建一个拥有32字节的缓冲流
                byte[] buffer = new byte[2048]; // 字节数组
                int len; // 读取到的长度
                while ((len = inputStream.read(buffer)) > 0) //循环读取流
                {
                    outputStream.write(buffer, 0, len); // 将缓存数组中指定数量的数据输出到输出流
                }
                byte[] bb = outputStream.toByteArray();
                String json = new String(bb, "UTF-8"); // 设置字符串的编码(输出字符串)
                if (result != null)
                    result.value = json;
            } else {
                throw new Exception("网络异常：" + responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (result != null) {
                result.error = e;
            }
        } finally {
            // 关闭流
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //关闭连接
            if (connection != null) {
                connection.disconnect();
            }
        }
        return feedback;
    }

    /**
     * Joins URL-encoded entries as key=value separated by '&', in map iteration order; e.g.
     * {a=1, b=x&y} gives "a=1&b=x%26y". Values go through String.valueOf, so null becomes "null".
     */
    private static String buildQuery(Map<String, Object> params) throws UnsupportedEncodingException {
        StringBuffer text = new StringBuffer();
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                // The first entry is written without a leading '&', and every later one is
                // prefixed with it.
                if (text.length() < 1) {
                    text.append(URLEncoder.encode(key, "UTF-8"));
                    text.append("=");
                    text.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                } else {
                    text.append("&");
                    text.append(URLEncoder.encode(key, "UTF-8"));
                    text.append("=");
                    text.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                }
            }
            return text.toString();
        }
        // Null or empty params give an empty string, which the POST methods send as an empty body.
        return "";
    }

}
