package fusion.mj.communal.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission check with a granted/denied answer.
 */
public class PermissionUtils {

    private static final int REQUEST_CODE = 0x5f5d;

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * Answers onGranted when every permission is already held. Otherwise the missing ones are
     * requested from the system (an Activity on API 23+) for a later attempt, and onDenied is
     * answered at once: the SDK receives no permission results, so it never waits for them.
     */
    public static void requestPermissions(Context context, String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), REQUEST_CODE);
        }
        if (callback != null) {
            callback.onDenied();
        }
    }
}
