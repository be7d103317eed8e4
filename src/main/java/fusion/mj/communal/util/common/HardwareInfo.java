/*
 * Reads two hardware hints: a CPU description string and whether the device has a light sensor.
 * Both methods catch every exception and fall back to a default, so callers get a non-null string
 * or a boolean and never an exception.
 */
package fusion.mj.communal.util.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

public class HardwareInfo {

    /**
     * The "Hardware" (ARM) or "model name" (x86) value of /proc/cpuinfo, else Build.HARDWARE.
     */
    public static String getCpuInfo() {
        BufferedReader reader = null;
        try {
            // Scans lines of the form "name : value"; the first matching line with a non-empty
            // value wins, so with several "model name" lines the first one is returned.
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String name = line.substring(0, colon).trim();
                if ("Hardware".equals(name) || "model name".equals(name)) {
                    String value = line.substring(colon + 1).trim();
                    // An empty value does not end the scan, because a later matching line may
                    // still supply one.
                    if (!value.isEmpty()) {
                        return value;
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Reached when the file cannot be read or holds no usable line.
        return Build.HARDWARE == null ? "" : Build.HARDWARE;
    }

    public static boolean hasLightSensor(Context context) {
        try {
            // A null context throws here and is caught, giving false.
            SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            return sm != null && sm.getDefaultSensor(Sensor.TYPE_LIGHT) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
