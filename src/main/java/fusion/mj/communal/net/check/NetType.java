package fusion.mj.communal.net.check;

/**
 * Network kinds reported to @NetChange methods. AUTO is only used in the annotation, meaning
 * "every change".
 */
public enum NetType {
    AUTO,
    WIFI,
    MOBILE,
    NONE
}
