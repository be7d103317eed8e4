package fusion.mj.communal.core.utils;

import android.app.Application;

/**
 * Prepares the app-wide SDK state once the Application exists.
 */
public class AppInitializer {

    private static AppInitializer instance;

    private final Application application;

    private AppInitializer(Application application) {
        this.application = application;
    }

    public static synchronized AppInitializer getInstance(Application application) {
        if (instance == null) {
            instance = new AppInitializer(application);
        }
        return instance;
    }

    /**
     * Reads the device identifiers now, so later requests find them ready.
     */
    public void initialize() {
        DeviceInfo.getInstance(application);
    }
}
