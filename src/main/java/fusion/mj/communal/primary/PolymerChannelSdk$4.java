package fusion.mj.communal.primary;

import fusion.mj.communal.bean.UrlResult;
import fusion.mj.communal.core.utils.ScreenUtils;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

class PolymerChannelSdk$4 implements Runnable {
    final PolymerChannelSdk this$0;
    final Future val$future;

    PolymerChannelSdk$4(PolymerChannelSdk polymerChannelSdk, Future future) {
        this.this$0 = polymerChannelSdk;
        this.val$future = future;
    }

    /**
     * Blocks until the URL fetch ends. On success the future is cleared and channelInited set
     * before init is posted, while a null result, an error or an interrupt ends in
     * channelInitFail.
     */
    public void run() {
        try {
            if (this.val$future.get() != null) {
                this.this$0.userInfoFuture = null;
                this.this$0.channelInited = true;
                ScreenUtils.runOnUiThread(this.this$0.activity, new PolymerChannelSdk$4$1(this));
                return;
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
        this.this$0.channelInitFail("读取配置失败");
    }
}
