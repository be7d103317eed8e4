/*
 * Shows a non-cancelable update dialog that reads a JSON update description, displays it in a
 * ProgressView and, on request, downloads the new APK through the DownloadManager from
 * DownLoadService and passes the file to the installer. ProgressView button presses arrive through
 * the ProgressCallback methods. DownloadCallback turns events from the download manager into
 * Message codes for a main-looper Handler, which updates progressView and shows toasts. While the
 * dialog is attached to a window it is registered with NetworkMonitor, and onNetworkChanged keeps
 * networkAvailable up to date and pauses the display when the network drops during a download.
 * onCreate creates progressView and sets appId, so it must run before any click callback.
 */
package fusion.mj.communal.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import fusion.mj.communal.core.utils.InstallUtils;
import fusion.mj.communal.core.utils.LogUtil;
import fusion.mj.communal.common.utils.PermissionUtils;
import fusion.mj.communal.core.utils.ResourceLoader;
import fusion.mj.communal.net.check.NetChange;
import fusion.mj.communal.net.check.NetType;
import fusion.mj.communal.net.check.NetworkMonitor;
import fusion.mj.communal.primary.PolymerParams;
import fusion.mj.communal.update.DownLoadService;
import fusion.mj.communal.update.DownloadListener;
import fusion.mj.communal.update.DownloadManager;
import fusion.mj.communal.update.DownloadTask;
import fusion.mj.communal.update.engine.model.DownloadInfo;
import fusion.mj.means.proxy.FusionCommonSdk;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDialog extends AlertDialog implements ProgressView.ProgressCallback {

    /**
     * Created in onCreate; every handler branch except MSG_SHOW uses it without a null check.
     */
    ProgressView progressView;
    /**
     * Set by the two- and three-argument constructors; the one-argument constructor leaves it
     * null.
     */
    private Context context;
    private DownloadManager downloadManager;


    DownloadCallback downloadCallback;

    private String content;
    private String downloadUrl;
    private String updateType;
    private String gameVersion;

    private String appId;
    private String updateJson;

    private boolean downloading;
    /**
     * Holds downloadInfo.getTotal() from the latest onProgress event; the handler passes it as the
     * second argument of setProgress, so it is 0 until the first progress event.
     */
    private long downloadedBytes;
    private DownloadInfo lastInfo;
    /**
     * Message codes shared by DownloadCallback, onResumeClick, onNetworkChanged and the handler;
     * they only need to differ from each other.
     */
    private final int MSG_START = 1000;
    private final int MSG_PROGRESS = 1001;
    private final int MSG_PAUSE = 1002;
    private final int MSG_DONE = 1003;
    private final int MSG_SHOW = 1004;
    private final int MSG_NO_NET = 1005;
    private final int MSG_TOAST = 1006;
    /**
     * Starts true; only onNetworkChanged changes it, and it sets it false only on a NONE event
     * while a download is running.
     */
    private boolean networkAvailable = true;

    /**
     * onCreate puts game_version in front of it, so version "2.1" gives "2.1gameupdate.apk"; the
     * same name is used for the file path lookup and for the download task.
     */
    private String apkName = "gameupdate.apk";

    /**
     * Tied to the main looper so that progressView and Toast calls triggered by download events
     * run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == MSG_START) {
                progressView.setProgress(0, downloadedBytes);
            } else if (what == MSG_PROGRESS) {
                String progress = msg.obj.toString();
                // The progress value arrives as an object and is converted to a long through its
                // string form.
                long p = Long.valueOf(progress);
                progressView.setProgress(p, downloadedBytes);
            } else if (what == MSG_PAUSE) {
                downloading = false;
                progressView.showPaused();
            } else if (what == MSG_DONE) {
                // Fills the bar to the stored total before installing; this branch calls
                // InstallUtils directly rather than this class's installApk.
                progressView.setProgress(downloadedBytes, downloadedBytes);
                String filePath = msg.obj.toString();
                InstallUtils.installApk(context, filePath);
            } else if (what == MSG_SHOW) {
                if (progressView != null)
                    progressView.onWifiAvailable();
            } else if (what == MSG_NO_NET) {
                // Losing the network is shown the same way as a pause.
                downloading = false;
                progressView.showPaused();
            } else if (what == MSG_TOAST) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public void onPauseClick() {
        if (downloadManager != null) {
            downloading = false;
            downloadManager.pauseDownload(appId);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtil.debug("fusion_sdk","onAttachedToWindow ======");
        // Paired with the unregister in onDetachedFromWindow, so network changes are delivered
        // only while the dialog is attached.
        NetworkMonitor.getInstance().register(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressView = new ProgressView(context);
        // progressView must exist before showNewVersion and the handler use it.
        setContentView(progressView.getRootLayout());

        Intent intent = new Intent(context, DownLoadService.class);
        // Started ahead of any click, because startDownload later takes its manager from
        // DownLoadService.
        context.startService(intent);

        setCancelable(false);
        // dismiss does not return, so parsing still runs; an empty string makes the JSONObject
        // constructor throw a JSONException, which is caught below.
        if (TextUtils.isEmpty(updateJson)) {
            dismiss();
        }
        try {
            // link, type and game_version are required; a missing key throws and skips the
            // assignments after it, while content is optional.
            JSONObject jsonObject = new JSONObject(updateJson);
            downloadUrl = jsonObject.getString("link");
            updateType = jsonObject.getString("type");
            content = jsonObject.has("content") ? jsonObject.getString("content") : "";
            gameVersion = jsonObject.getString("game_version");
            // Only reached when all three required keys are present; otherwise apkName keeps its
            // default.
            apkName = gameVersion + apkName;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showNewVersion();
        // Every later call to the manager uses appId as the task id.
        appId = PolymerParams.getInstance().getGameId();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtil.debug("fusion_sdk","onDetachedFromWindow ======");
        NetworkMonitor.getInstance().unregister(this);
    }

    @Override
    public void onDownloadClick() {
        startDownload();
    }

    @Override
    public void onCancelClick() {
        // Unlike pausing, this also deletes the task, so the next start begins again through
        // startDownload.
        if (downloadManager != null) {
            downloading = false;
            downloadManager.pauseDownload(appId);
            downloadManager.deleteDownload(appId);
        }
    }

    @Override
    public void onInstallClick() {
        if (downloadManager == null) {
            return;
        }
        // The task id and file name have to match the ones given to addTask, or this path will not
        // point at the downloaded file.
        String downloadPath = downloadManager.getFilePath(appId, apkName);
        File apkFile = new File(downloadPath);
        if (apkFile.exists()) {
            installApk(downloadPath);
        } else {
            DownloadTask downloadTask = downloadManager.getTask(appId);
            if (downloadTask == null) {
                return;
            }

            // If no file exists at the path, apkFile.length() is 0, so this branch installs only
            // when the task reports a size of 0; any other size shows the error toast and deletes
            // the task.
            long remoteSize = downloadTask.getFileSize();

            long localSize = apkFile.length();

            if (localSize != remoteSize) {
                Toast.makeText(context, "下载文件异常...", Toast.LENGTH_SHORT).show();
                downloadManager.deleteDownload(appId);
                apkFile.deleteOnExit();
            } else {
                installApk(downloadPath);
            }
        }
    }

    @Override
    public void onExitClick() {
        // The cast needs an Activity context, which the one-argument constructor never stores.
        FusionCommonSdk.getInstance().exit((Activity) context);
    }

    @Override
    public void onResumeClick() {
        // While offline, the view stays paused and any queued toast is replaced by one shown after
        // 100 ms; nothing is started.
        if (!networkAvailable) {
            progressView.showPaused();
            handler.removeMessages(MSG_TOAST);
            Message message = Message.obtain();
            message.what = MSG_TOAST;
            message.obj = "往前无网络，请检查网络后再试";
            handler.sendMessageDelayed(message, 100); //毫秒
            return;
        }
        downloading = true;
        // A null manager means no download has started yet, so the full startDownload path,
        // including the permission request, runs.
        if (downloadManager == null) {
            startDownload();
        } else {
            downloadManager.startDownload(appId);
        }
    }

    /**
     * Each call creates a new DownloadCallback and registers it for appId once the permissions are
     * granted.
     */
    void startDownload() {
        if (downloadManager == null) {
            downloadManager = DownLoadService.getDownloadManager();
        }
        downloadManager.setEnabled(true);
        downloadCallback = new DownloadCallback();
        LogUtil.debug("fusion_sdk","mDownloadBtn ==");
        PermissionUtils.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                // When updateType is "1" the link is opened with InstallUtils.openUrl and nothing
                // is downloaded in the app.
                if (!"1".equals(updateType)) {
                    downloading = true;
                    String downloadPath = downloadManager.getFilePath(appId, apkName);
                    // The returned status decides further down whether startDownload is called; a
                    // status of 1 skips it.
                    int status = downloadManager.addTask(appId, downloadUrl, apkName);

                    if (TextUtils.isEmpty(downloadPath)) {
                        LogUtil.debug("fusion_sdk","status =="+status);
                        // Listen before starting: a quick download must not end unheard.
                        downloadManager.registerListener(appId, downloadCallback);
                        if (status != 1) {
                            downloadManager.startDownload(appId);
                        }
                    } else {
                        File file = new File(downloadPath);
                        // An existing file fills the bar from its own length and starts no
                        // download.
                        if (file.exists()) {
                            progressView.setProgress(file.length(), file.length());
                        } else {
                            downloadManager.deleteDownload(appId);

                            downloadManager.startDownload(appId);
                        }
                        downloadManager.registerListener(appId, downloadCallback);
                    }

                } else {
                    InstallUtils.openUrl(context, downloadUrl);
                }
            }

            @Override
            public void onDenied() {
                // If the storage permissions are denied, the link is opened externally instead of
                // being downloaded.
                InstallUtils.openUrl(context, downloadUrl);
            }
        });
    }

    public void showNewVersion() {
        progressView.showUpdateInfo("发现新版本" + gameVersion, content, this);
    }

    /**
     * Each method matches the event to a task in downloadManager.getTasks() by task id; events for
     * ids that are not in the list are ignored.
     */
    private class DownloadCallback implements DownloadListener {

        @Override
        public void onProgress(DownloadInfo downloadInfo,boolean fileExite) {
            LogUtil.debug("fusion_sdk","onProgress===");

            List<DownloadTask> list = downloadManager.getTasks();
            for (DownloadTask task : list) {
                if (task.getTaskId().equals(downloadInfo.getTaskId())) {
                    // Keeps the manager's task object in step with the event before the UI is
                    // told.
                    task.setProgress(downloadInfo.getProgress());
                    task.setTotal(downloadInfo.getTotal());
                    downloadedBytes = downloadInfo.getTotal();

                    Message message = handler.obtainMessage();
                    message.what = MSG_PROGRESS;
                    // The handler reads this boxed value back through toString, e.g. 52428800
                    // becomes the long 52428800.
                    message.obj = downloadInfo.getProgress();
                    handler.sendMessage(message);
                    break;
                }
            }
        }

        @Override
        public void onStop(DownloadInfo downloadInfo,boolean fileExite) {
            LogUtil.debug("fusion_sdk", "onStop:" + downloadInfo.getTaskId());
        }

        @Override
        public void onStart(DownloadInfo downloadInfo) {
            LogUtil.debug("fusion_sdk","onStart===");
            Message message = handler.obtainMessage();
            message.what = MSG_START;
            message.obj = "onStartDownload";
            handler.sendMessage(message);
        }

        @Override
        public void onSuccess(DownloadInfo downloadInfo) {
            LogUtil.debug("fusion_sdk","onSuccess===");
            lastInfo = downloadInfo;
            List<DownloadTask> list = downloadManager.getTasks();
            for (DownloadTask task : list) {
                if (task.getTaskId().equals(downloadInfo.getTaskId())) {
                    Message message = handler.obtainMessage();
                    message.what = MSG_DONE;
                    // The handler receives the finished file's path and starts the install from
                    // it.
                    message.obj = downloadInfo.getFilePath();
                    handler.sendMessage(message);
                    break;
                }
            }
        }

        @Override
        public void onError(DownloadInfo downloadInfo) {
            LogUtil.debug("fusion_sdk","onError===");
            List<DownloadTask> list = downloadManager.getTasks();
            for (DownloadTask task : list) {
                if (task.getTaskId().equals(downloadInfo.getTaskId())) {
                    // Marks the task as stopped so it can be resumed; the handler then shows the
                    // paused state.
                    task.setDownloading(false);
                    Message message = handler.obtainMessage();
                    message.what = MSG_PAUSE;
                    message.obj = "onDownloadErr";
                    handler.sendMessage(message);

                    Message message1 = handler.obtainMessage();
                    message1.what = MSG_TOAST;
                    message1.obj = "下载异常，请检查网络";
                    // The 100 ms delay queues the toast after the pause message sent just before
                    // it.
                    handler.sendMessageDelayed(message1, 100);
                    break;
                }
            }
        }
    }

    void installApk(String path) {
        // From Android 8.0 (O) on, installing an APK needs the install-unknown-apps permission; if
        // it is missing, it is requested and this call ends without installing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !InstallUtils.canInstallPackages(context)) {
            InstallUtils.requestInstallPermission(context);
            return;
        }
        InstallUtils.installApk(context, path);
    }

    /**
     * 网络发生变化
     *
     * @param netType 网络类型
     */
    @NetChange(netType = NetType.AUTO)
    public void onNetworkChanged(NetType netType) {
        // The network event drives networkAvailable, which onResumeClick checks before it restarts
        // anything.
        switch (netType) {
            case WIFI:
                networkAvailable = true;
                // MSG_SHOW lets the progress view react to Wi-Fi through onWifiAvailable.
                handler.sendEmptyMessage(MSG_SHOW);
                break;
            case MOBILE:
                networkAvailable = true;
                // Any queued toast is removed first, so quick network changes show only the latest
                // message, 2 s later.
                handler.removeMessages(MSG_TOAST);
                Message message = Message.obtain();
                message.what = MSG_TOAST;
                message.obj = "当前不是wifi环境，请注意流量消耗";
                handler.sendMessageDelayed(message, 2000);
                break;
            case NONE:
                // A NONE event while nothing is downloading is ignored and leaves networkAvailable
                // unchanged.
                if (downloading) {
                    networkAvailable = false;
                    handler.removeMessages(MSG_TOAST);
                    Message message1 = Message.obtain();
                    message1.what = MSG_TOAST;
                    message1.obj = "当前无网络，请连接网络后再试";
                    handler.sendMessageDelayed(message1, 2000);
                    // The pause is shown at once through MSG_NO_NET, while its toast follows 2 s
                    // later.
                    handler.sendEmptyMessage(MSG_NO_NET);
                }
                break;
        }
    }

    public UpdateDialog(Context context, String updateInfo) {
        // The style is looked up by name through ResourceLoader; this is the only constructor that
        // sets updateJson, which onCreate parses.
        super(context, ResourceLoader.getInstance().getStyleId("updata_dialog"));
        this.updateJson = updateInfo;
        this.context = context;
    }

    public UpdateDialog(Context context) {
        // Leaves context and updateJson null, which onCreate dereferences when it builds
        // ProgressView and starts the service.
        super(context);
    }

    protected UpdateDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }
}
