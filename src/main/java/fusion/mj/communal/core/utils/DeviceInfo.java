/*
 * Collects device identifiers once into a shared instance built from the application context, so
 * later getInstance calls return the same values without reading the platform again. The
 * constructor fills each field through a private reader that checks its permission first and turns
 * any failure into "", or into "0"/"1" for the emulator and su checks. The local UUID is the one
 * value created here, and it is stored through PrefsHelper so later runs read the same value. Only
 * getNet and getLocation read the platform again on each call.
 */
package fusion.mj.communal.core.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

import fusion.mj.communal.common.crypto.MD5Provider;
import fusion.mj.communal.common.util.PrefsHelper;
import fusion.mj.communal.net.check.NetworkMonitor;
import fusion.mj.communal.util.EmulatorCheck;

/**
 * Device identifiers, read once from the platform. A value that cannot be read (no permission,
 * no such service) is "".
 */
public class DeviceInfo {

    /**
     * Preferences key under which the generated UUID is kept.
     */
    private static final String KEY_LOCAL_UUID = "local_uuid";

    /**
     * Common locations of an su binary; if a file exists at any of them, isRoot is "1".
     */
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su", "/su/bin/su",
    };

    private static DeviceInfo instance;

    /**
     * Static, so these are read when the class loads rather than in the constructor.
     */
    public static String model = Build.MODEL;
    public static String brand = Build.BRAND;

    public String imei;
    public String oaid;
    public String mac;
    public String deviceId;
    public String utma;
    public String screen;
    public int osApi;
    public String osVersion;
    public String simulator;
    public String isRoot;
    public String serial;
    public String serialNumber;
    public String imsi;
    public String androidId;
    public String operators;
    public String localUuid;
    public String abis;
    public String device;
    public String systemLanguage;

    /**
     * The application context when there is one, so the singleton keeps no Activity alive.
     */
    private final Context context;

    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            // The first caller's context builds the instance, and contexts passed later are
            // ignored.
            instance = new DeviceInfo(app != null ? app : context);
        }
        return instance;
    }

    private DeviceInfo(Context context) {
        this.context = context;
        androidId = readAndroidId();
        imei = readImei();
        imsi = readImsi();
        operators = readOperators();
        // no OAID provider is bundled, and apps cannot read the MAC address
        oaid = "";
        mac = "";
        // deviceId and utma both come from the Android ID; utma is its lowercase hex MD5, so it is
        // 32 characters even when the ID is "".
        deviceId = androidId;
        utma = MD5Provider.md5string(androidId);
        screen = readScreen();
        osApi = Build.VERSION.SDK_INT;
        osVersion = Build.VERSION.RELEASE;
        simulator = EmulatorCheck.isQemu() ? "1" : "0";
        isRoot = hasSu() ? "1" : "0";
        serial = readSerial();
        // serialNumber holds the same value as serial.
        serialNumber = serial;
        localUuid = readLocalUuid();
        // The supported ABIs joined with commas, for example arm64-v8a,armeabi-v7a.
        abis = Build.SUPPORTED_ABIS == null ? "" : TextUtils.join(",", Build.SUPPORTED_ABIS);
        device = Build.DEVICE;
        systemLanguage = Locale.getDefault().getLanguage();
    }

    public String getImei() {
        return imei;
    }

    public String getOaid() {
        return oaid;
    }

    public String getUtma() {
        return utma;
    }

    /**
     * The current network: "wifi", "mobile" or "none".
     */
    public String getNet() {
        // The NetType constant's name is lowercased with the ROOT locale, so NONE becomes none
        // whatever the device language.
        return NetworkMonitor.currentType(context).name().toLowerCase(Locale.ROOT);
    }

    /**
     * The last known "latitude,longitude", or "" without a location permission or a fix.
     */
    public String getLocation() {
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION)
                && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return "";
        }
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return "";
            }
            // Only enabled providers are tried, in the order the system lists them; the first one
            // with a cached fix gives the result, and no new fix is requested.
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    return location.getLatitude() + "," + location.getLongitude();
                }
            }
        } catch (Exception e) {
            LogUtil.exception("fusion_sdk", e);
        }
        return "";
    }

    /**
     * Asks about this process by its own pid and uid, which works with the application context
     * alone.
     */
    private boolean granted(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private String readAndroidId() {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    private String readImei() {
        if (!granted(Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            TelephonyManager tm = telephony();
            // API 26 and later read getImei, and older versions only have getDeviceId.
            String id = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            // from API 29 only privileged apps may read it
            return "";
        }
    }

    private String readImsi() {
        if (!granted(Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            String id = telephony().getSubscriberId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    private String readOperators() {
        // the SIM operator code (MCC+MNC) needs no permission
        try {
            String code = telephony().getSimOperator();
            return code == null ? "" : code;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    private String readSerial() {
        try {
            String value;
            // From API 26 the serial needs READ_PHONE_STATE and Build.getSerial; before that
            // Build.SERIAL is a plain field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!granted(Manifest.permission.READ_PHONE_STATE)) {
                    return "";
                }
                value = Build.getSerial();
            } else {
                value = Build.SERIAL;
            }
            // Build.UNKNOWN is returned when the platform withholds the serial, and it is stored
            // as "" like a missing value.
            return value == null || Build.UNKNOWN.equals(value) ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    private String readScreen() {
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Width then height in pixels for the current orientation, for example 1080x2340.
            return metrics.widthPixels + "x" + metrics.heightPixels;
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean hasSu() {
        for (String path : SU_PATHS) {
            // A path whose check throws a SecurityException is skipped, not counted as su.
            try {
                if (new File(path).exists()) {
                    return true;
                }
            } catch (SecurityException ignored) {
            }
        }
        return false;
    }

    private String readLocalUuid() {
        try {
            String uuid = PrefsHelper.getString(context, KEY_LOCAL_UUID);
            // A UUID is created and saved only when none is stored yet, so later runs read back
            // the same value.
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                PrefsHelper.putString(context, KEY_LOCAL_UUID, uuid);
            }
            return uuid;
        } catch (Exception e) {
            return "";
        }
    }
}
