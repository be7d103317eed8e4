package fusion.mj.communal.bean;

/**
 * 实名查询参数，由渠道按需使用
 */
public class CheckRealNameInfo {
}
