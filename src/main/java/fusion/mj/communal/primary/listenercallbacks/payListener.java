/*
 * Payment outcome callbacks, each carrying a message string.
 */
package fusion.mj.communal.primary.listenercallbacks;

/**
 * 渠道支付结果回调
 */
public interface payListener {
    void onPaySuc(String msg);

    void onPayFail(String msg);
}
