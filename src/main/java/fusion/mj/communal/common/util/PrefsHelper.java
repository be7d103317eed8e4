package fusion.mj.communal.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept in the SDK's own SharedPreferences file.
 */
public class PrefsHelper {

    private static final String PREFS_NAME = "fusion_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored text, or "" when there is none.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Returns the stored number, or 0 when there is none.
     */
    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
