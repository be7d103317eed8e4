/*
 * Reads the app's manifest meta-data and version through PackageManager, turning any lookup
 * failure into a logged default instead of an exception. Every getter loads the meta-data bundle
 * again, so nothing is kept between calls. Entries may come back as numbers, booleans or strings,
 * and each getter converts what it finds to its own type or falls back to the default it is given.
 */
package fusion.mj.communal.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data and version.
 */
public class AppInfo {

    /**
     * Returns null both when the package lookup fails and when the app declares no meta-data at
     * all.
     */
    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            LogUtil.exception("fusion_sdk", e);
            return null;
        }
    }

    /**
     * Returns the meta-data value as text, or null when it is missing.
     */
    public static String getString(Context context, String key) {
        Bundle metaData = getMetaData(context);
        if (metaData == null || !metaData.containsKey(key)) {
            return null;
        }
        Object value = metaData.get(key);
        // Values that are not strings are turned into text, so a numeric entry of 5 comes back as
        // "5".
        return value == null ? null : String.valueOf(value);
    }

    public static int getInt(Context context, String key, int def) {
        Bundle metaData = getMetaData(context);
        if (metaData == null || !metaData.containsKey(key)) {
            return def;
        }
        Object value = metaData.get(key);
        // Numbers convert directly, and a float 2.9 becomes 2 by truncation.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            // Text such as " 42 " parses to 42 after trimming, while "4x" returns def.
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        Bundle metaData = getMetaData(context);
        if (metaData == null || !metaData.containsKey(key)) {
            return def;
        }
        Object value = metaData.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Only the words true and false are read, in any case and with spaces trimmed; an Integer
        // 1 or the text yes returns def.
        if (value instanceof String) {
            String text = ((String) value).trim();
            if ("true".equalsIgnoreCase(text)) {
                return true;
            }
            if ("false".equalsIgnoreCase(text)) {
                return false;
            }
        }
        return def;
    }

    /**
     * Returns the versionName of the app, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null, and "" is returned in its place so callers can concatenate
            // it.
            return name == null ? "" : name;
        } catch (Exception e) {
            LogUtil.exception("fusion_sdk", e);
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
