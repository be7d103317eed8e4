package fusion.mj.communal.util;

import android.os.Build;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Simple emulator hints read from the system.
 */
public class EmulatorCheck {

    private static final String[] EMULATOR_FILES = {
            "/system/bin/qemu-props",
            "/system/bin/qemud",
            "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/dev/qemu_pipe",
            "/dev/socket/qemud",
    };

    /**
     * True when the system property ro.kernel.qemu is "1".
     */
    public static boolean isQemu() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            return "1".equals(get.invoke(null, "ro.kernel.qemu", ""));
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * True when any supported ABI is an x86 one.
     */
    public static boolean hasX86() {
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis == null) {
            return false;
        }
        for (String abi : abis) {
            if (abi != null && abi.startsWith("x86")) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when one of the files only emulators ship exists.
     */
    public static boolean hasBin() {
        for (String path : EMULATOR_FILES) {
            try {
                if (new File(path).exists()) {
                    return true;
                }
            } catch (SecurityException ignored) {
            }
        }
        return false;
    }
}
