/*
 * Reports one outcome, either success or failure, each with a code and a message.
 */
package fusion.mj.means.callback;

/**
 * 通用结果回调
 */
public interface ICommonCallBack {
    void onSuccess(int code, String message);

    void onFailed(int errorCode, String errorMessage);
}
