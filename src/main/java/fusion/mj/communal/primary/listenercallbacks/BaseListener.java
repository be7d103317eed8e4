/*
 * Single callback that receives the server query result as one string.
 */
package fusion.mj.communal.primary.listenercallbacks;

/**
 * 服务端查询结果回调，结果为解密后的 json 字符串，失败时为空串
 */
public interface BaseListener {
    void onResult(String result);
}
