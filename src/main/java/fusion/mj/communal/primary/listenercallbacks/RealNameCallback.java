package fusion.mj.communal.primary.listenercallbacks;

/**
 * 实名信息回调，由渠道按需使用
 */
public interface RealNameCallback {
}
