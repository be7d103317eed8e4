package fusion.mj.communal.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import fusion.mj.communal.core.utils.LogUtil;

/**
 * Keeps the process alive while the update downloads and holds the shared DownloadManager.
 * The manager exists before the service has started (without a context until onCreate).
 */
public class DownLoadService extends Service {

    private static final String TAG = "fusion_download";

    private static DownloadManager downloadManager;

    public static synchronized DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(null);
        }
        return downloadManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.debug(TAG, "DownLoadService onCreate");
        getDownloadManager().setContext(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        LogUtil.debug(TAG, "DownLoadService onDestroy");
        getDownloadManager().pauseAll();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
