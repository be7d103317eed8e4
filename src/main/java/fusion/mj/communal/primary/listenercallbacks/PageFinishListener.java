/*
 * One no-argument callback, invoked when a page has finished.
 */
package fusion.mj.communal.primary.listenercallbacks;

/**
 * 公告等页面关闭回调
 */
public interface PageFinishListener {
    void pageFinish();
}
