/*
 * Holds one shared instance with the Application and the channel's name and version for
 * statistics. init and setChannelInfo only store values, so they may be called in either order.
 */
package fusion.mj.communal.core;

import android.app.Application;

/**
 * Holds what statistics need to know about the app and its channel.
 */
public class SdkStatistics {

    private static final SdkStatistics INSTANCE = new SdkStatistics();

    private Application application;
    private String channelName;
    private String channelVersion;

    private SdkStatistics() {
    }

    public static SdkStatistics getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    /**
     * Both values are replaced together, so passing null clears them.
     */
    public void setChannelInfo(String channelName, String channelVersion) {
        this.channelName = channelName;
        this.channelVersion = channelVersion;
    }
}
