package fusion.mj.communal;

/**
 * Global switches: ON_LINE selects the live servers, SHOW_LOG turns on LogUtil output.
 */
public class ReleaseSwitch {

    public static boolean ON_LINE = true;

    public static boolean SHOW_LOG = false;
}
