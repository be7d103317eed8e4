/*
 * Success delivers a string map, and failure delivers a message.
 */
package fusion.mj.communal.primary.listenercallbacks;

import java.util.Map;

/**
 * 渠道初始化回调
 */
public interface initListener {
    void initSuc(Map<String, String> result);

    void initFailed(String msg);
}
