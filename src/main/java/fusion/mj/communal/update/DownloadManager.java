/*
 * Tracks download tasks by id and runs each started task's HTTP GET on TaskRunner's executor.
 * Bytes go to a .tmp file, which a later start resumes with a Range request from its current
 * length and which is renamed to the target once complete. Each run holds a fresh token in
 * task.runToken. pauseDownload, pauseAll, deleteDownload and setEnabled(false) clear it, and the
 * worker stops at the next buffer once its token no longer matches. addTask must come before
 * startDownload, since an unknown id is ignored.
 */
package fusion.mj.communal.update;

import android.content.Context;
import android.text.TextUtils;

import fusion.mj.communal.core.utils.LogUtil;
import fusion.mj.communal.core.utils.TaskRunner;
import fusion.mj.communal.update.engine.model.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resumable HTTP downloads, one worker thread per running task.
 * A task's file is {@code <dir>/<taskId>/<fileName>}; while it downloads the bytes go to
 * {@code <fileName>.tmp}, which is renamed when complete. {@code <dir>} is the app's external
 * files dir (or files dir); before a context is known it is {@code <java.io.tmpdir>/fusion_download}.
 */
public class DownloadManager {

    private static final String TAG = "fusion_download";

    /** addTask: a new task was added. */
    public static final int STATUS_ADDED = 0;
    /** addTask: the task is already downloading. */
    public static final int STATUS_RUNNING = 1;
    /** addTask: the task was already known and is not running. */
    public static final int STATUS_EXISTS = 2;
    /** addTask: no id or url. */
    public static final int STATUS_INVALID = -1;

    private static final String TMP_SUFFIX = ".tmp";
    private static final int BUFFER_SIZE = 8 * 1024;
    /**
     * Progress events fire at most once per 64 KiB (65536 bytes). With full 8 KiB reads of a 200
     * KiB file from zero, they come at 64, 128 and 192 KiB, then once more after the rename.
     */
    private static final long PROGRESS_STEP = 64 * 1024;
    private static final int CONNECT_TIMEOUT_MS = 15 * 1000;
    private static final int READ_TIMEOUT_MS = 30 * 1000;

    /**
     * Guarded by this. The LinkedHashMap keeps getTasks in the order tasks were added.
     */
    private final Map<String, DownloadTask> tasks = new LinkedHashMap<>();
    /**
     * Concurrent because worker threads read it without holding the manager's lock.
     */
    private final Map<String, DownloadListener> listeners = new ConcurrentHashMap<>();
    /**
     * Volatile so that workers reading it in baseDir see a context set later by the service.
     */
    private volatile Context context;
    private volatile boolean enabled = true;

    DownloadManager(Context context) {
        setContext(context);
    }

    /**
     * Gives the manager the context that decides the download dir (the service does this).
     */
    void setContext(Context context) {
        if (context != null) {
            // Prefers the application context, so the manager keeps no reference to a service or
            // activity.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * When disabled, startDownload does nothing and running downloads are paused.
     */
    public void setEnabled(boolean enabled) {
        // Tasks stay in the map, so they can be started again after setEnabled(true).
        this.enabled = enabled;
        if (!enabled) {
            pauseAll();
        }
    }

    /**
     * Adds (or updates, when not running) a task.
     *
     * @return STATUS_RUNNING (1) when the task is already downloading, STATUS_ADDED, STATUS_EXISTS
     * or STATUS_INVALID otherwise
     */
    public synchronized int addTask(String taskId, String url, String fileName) {
        if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) {
            LogUtil.warn(TAG, "addTask: missing id, url or name");
            return STATUS_INVALID;
        }
        DownloadTask task = tasks.get(taskId);
        if (task == null) {
            tasks.put(taskId, new DownloadTask(taskId, url, fileName));
            return STATUS_ADDED;
        }
        // A non-null token means a worker owns the task. Its url and name stay unchanged, so the
        // running download keeps writing to the same file.
        if (task.runToken != null) {
            return STATUS_RUNNING;
        }
        task.setUrl(url);
        // With a new fileName, the next start looks for <fileName>.tmp, so a partial file under
        // the old name is not resumed.
        task.setFileName(fileName);
        return STATUS_EXISTS;
    }

    public synchronized DownloadTask getTask(String taskId) {
        return taskId == null ? null : tasks.get(taskId);
    }

    /**
     * A copy of the task list.
     */
    public synchronized List<DownloadTask> getTasks() {
        return new ArrayList<>(tasks.values());
    }

    /**
     * Path of the finished file of this task, or "" when there is none.
     */
    public String getFilePath(String taskId, String fileName) {
        if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(fileName)) {
            return "";
        }
        File file = targetFile(taskId, fileName);
        // Only the renamed final file counts, and a .tmp still in progress gives "". The path also
        // depends on baseDir, which changes once a context is set.
        return file.isFile() ? file.getAbsolutePath() : "";
    }

    /**
     * Listener for one task (replaces an earlier one); null removes it.
     */
    public void registerListener(String taskId, DownloadListener listener) {
        if (taskId == null) {
            return;
        }
        if (listener == null) {
            listeners.remove(taskId);
        } else {
            listeners.put(taskId, listener);
        }
    }

    /**
     * Starts or resumes a task on a background thread. Does nothing when it is already
     * running, unknown, or the manager is disabled.
     */
    public void startDownload(String taskId) {
        final DownloadTask task;
        // A fresh object per call, so a worker queued by an earlier start can tell it has been
        // superseded.
        final Object token = new Object();
        synchronized (this) {
            task = getTask(taskId);
            if (task == null) {
                LogUtil.warn(TAG, "startDownload: no task " + taskId);
                return;
            }
            if (!enabled) {
                LogUtil.warn(TAG, "startDownload: disabled");
                return;
            }
            // Claimed under the manager lock, so two concurrent starts cannot both take the task.
            if (task.runToken != null) {
                return;
            }
            task.runToken = token;
            task.setDownloading(true);
        }
        TaskRunner.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // runLock serialises the workers of one task. After a pause and restart, the new
                // worker waits here until the old one has left its loop and closed the file.
                synchronized (task.runLock) {
                    // A pause or restart while this job waited in the queue or on the lock
                    // replaced the token, so the job does nothing.
                    if (task.runToken != token) {
                        return;
                    }
                    try {
                        download(task, token);
                    } finally {
                        synchronized (DownloadManager.this) {
                            // Clears only its own token, since a newer start may already have
                            // installed another one.
                            if (task.runToken == token) {
                                task.runToken = null;
                            }
                        }
                        task.setDownloading(false);
                    }
                }
            }
        });
    }

    /**
     * Stops a running task after its current buffer; the partial file is kept.
     */
    public synchronized void pauseDownload(String taskId) {
        DownloadTask task = getTask(taskId);
        if (task != null) {
            // Clearing the token is the only signal the worker gets. It stops at its next loop
            // check, after at most one more buffer is written.
            task.runToken = null;
            task.setDownloading(false);
        }
    }

    /**
     * Stops and removes a task, its listener and its files.
     */
    public void deleteDownload(String taskId) {
        DownloadTask task;
        synchronized (this) {
            // Removed under the lock, so no later start can find the task.
            task = tasks.remove(taskId);
            if (task != null) {
                task.runToken = null;
                task.setDownloading(false);
            }
        }
        listeners.remove(taskId);
        if (task != null) {
            File target = targetFile(taskId, task.getFileName());
            // Removes the partial file, then the finished file, then tries the task directory.
            deleteFile(new File(target.getPath() + TMP_SUFFIX));
            deleteFile(target);
            File dir = target.getParentFile();
            if (dir != null) {
                // Removed only when empty.
                dir.delete();
            }
        }
    }

    /**
     * Used by setEnabled(false) and by the service's onDestroy. Tasks are kept, and each worker
     * stops at its next buffer.
     */
    synchronized void pauseAll() {
        for (DownloadTask task : tasks.values()) {
            task.runToken = null;
            task.setDownloading(false);
        }
    }

    private void download(DownloadTask task, Object token) {
        String taskId = task.getTaskId();
        String url = task.getUrl();
        File target = targetFile(taskId, task.getFileName());
        File tmp = new File(target.getPath() + TMP_SUFFIX);

        // A finished file with no .tmp beside it counts as complete. Listeners get start, progress
        // and success without any request.
        if (target.isFile() && !tmp.exists()) {
            // Already complete.
            long length = target.length();
            updateTask(task, length, length);
            notifyStart(task, target);
            notifyProgress(task, target, true);
            notifySuccess(task, target);
            return;
        }
        File dir = target.getParentFile();
        // Creates <dir>/<taskId> if needed. If that fails, the run ends with onError before any
        // request.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            LogUtil.error(TAG, "cannot create " + dir);
            notifyError(task, target);
            return;
        }

        // Resume point is the bytes already in .tmp. For example, 300000 becomes the header Range:
        // bytes=300000- in open.
        long existing = tmp.isFile() ? tmp.length() : 0;
        // Until the response arrives, total keeps the previous run's value.
        updateTask(task, existing, task.getTotal());
        notifyStart(task, target);

        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        boolean stopped = false;
        try {
            connection = open(url, existing);
            int code = connection.getResponseCode();
            boolean append;
            // A 206 answer for an existing partial file means the server honoured the range, so
            // bytes are appended.
            if (code == HttpURLConnection.HTTP_PARTIAL && existing > 0) {
                append = true;
            } else if (code >= 200 && code < 300) {
                // Any other 2xx, typically 200 when the range is ignored, restarts from zero and
                // truncates the .tmp.
                append = false;
                existing = 0;
            } else {
                LogUtil.error(TAG, "download " + taskId + " http " + code);
                notifyError(task, target);
                return;
            }

            long length = contentLength(connection);
            // For a 206, Content-Length counts only the remaining bytes, so existing is added:
            // 300000 kept plus 700000 sent gives 1000000. A missing length gives 0, meaning
            // unknown, which skips the length check below.
            long total = length >= 0 ? length + existing : 0;
            long progress = existing;
            updateTask(task, progress, total);
            // fileExists is true only when resumed bytes are already on disk.
            notifyProgress(task, target, progress > 0);

            in = connection.getInputStream();
            out = new FileOutputStream(tmp, append);
            byte[] buffer = new byte[BUFFER_SIZE];
            long lastReported = progress;
            int read;
            while (true) {
                // Checked before every read, so a pause or delete stops the loop within one
                // buffer.
                if (task.runToken != token) {
                    stopped = true;
                    break;
                }
                read = in.read(buffer);
                if (read == -1) {
                    break;
                }
                out.write(buffer, 0, read);
                progress += read;
                if (progress - lastReported >= PROGRESS_STEP) {
                    lastReported = progress;
                    updateTask(task, progress, total);
                    notifyProgress(task, target, true);
                }
            }
            // Closed before the checks and the rename so all bytes are written. Setting out to
            // null keeps finally from closing it again.
            out.close();
            out = null;

            // A paused run keeps the .tmp, and the next start resumes from its length.
            if (stopped) {
                updateTask(task, progress, total);
                LogUtil.debug(TAG, "download " + taskId + " paused at " + progress);
                notifyStop(task, target, tmp.exists());
                return;
            }
            // A short body, for example from a connection that closed early, keeps the .tmp for a
            // resume. With total 0, any length is accepted.
            if (total > 0 && progress != total) {
                updateTask(task, progress, total);
                LogUtil.error(TAG, "download " + taskId + " ended at " + progress + " of " + total);
                notifyError(task, target);
                return;
            }
            if (task.runToken != token) {
                // Paused or deleted right at the end: leave the files alone.
                notifyStop(task, target, tmp.exists());
                return;
            }
            // The old final file is removed first, because File.renameTo can fail when the target
            // exists.
            if (target.exists()) {
                deleteFile(target);
            }
            if (!tmp.renameTo(target)) {
                LogUtil.error(TAG, "cannot rename " + tmp + " to " + target);
                notifyError(task, target);
                return;
            }
            // Total becomes the real byte count, which also replaces an unknown total of 0.
            updateTask(task, progress, progress);
            notifyProgress(task, target, true);
            LogUtil.debug(TAG, "download " + taskId + " done: " + target);
            notifySuccess(task, target);
        } catch (IOException e) {
            LogUtil.exception(TAG, e);
            notifyError(task, target);
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Allows 15 s to connect and 30 s between reads.
     */
    private static HttpURLConnection open(String url, long from) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        connection.setRequestMethod("GET");
        // No transparent gzip: lengths and ranges must count the file's own bytes.
        connection.setRequestProperty("Accept-Encoding", "identity");
        // Only a resume asks for a range. A start from 0 requests the whole file.
        if (from > 0) {
            connection.setRequestProperty("Range", "bytes=" + from + "-");
        }
        return connection;
    }

    /**
     * Parsed as a long, so lengths above Integer.MAX_VALUE are kept. -1 means the header is
     * missing or unparsable.
     */
    private static long contentLength(HttpURLConnection connection) {
        String value = connection.getHeaderField("Content-Length");
        if (value == null) {
            return -1;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Read at each call, so paths built before and after the service sets the context differ.
     * Before then, tasks write under java.io.tmpdir.
     */
    private File baseDir() {
        Context ctx = context;
        File dir = null;
        if (ctx != null) {
            dir = ctx.getExternalFilesDir(null);
            if (dir == null) {
                dir = ctx.getFilesDir();
            }
        }
        if (dir == null) {
            dir = new File(System.getProperty("java.io.tmpdir", "/tmp"), "fusion_download");
        }
        return dir;
    }

    private File targetFile(String taskId, String fileName) {
        // Example: task "app" with file "a.apk" gives <dir>/app/a.apk, and <dir>/app/a.apk.tmp
        // while downloading.
        return new File(new File(baseDir(), taskId), fileName);
    }

    private static void updateTask(DownloadTask task, long progress, long total) {
        task.setProgress(progress);
        task.setTotal(total);
    }

    /**
     * Captures the task's progress and total at call time, along with the absolute target path.
     */
    private DownloadInfo info(DownloadTask task, File target) {
        return new DownloadInfo(task.getTaskId(), target.getAbsolutePath(), task.getProgress(), task.getTotal());
    }

    private void notifyStart(DownloadTask task, File target) {
        // Looked up at each event, so a listener registered or removed during a download applies
        // from the next event.
        DownloadListener listener = listeners.get(task.getTaskId());
        if (listener != null) {
            listener.onStart(info(task, target));
        }
    }

    private void notifyProgress(DownloadTask task, File target, boolean fileExists) {
        DownloadListener listener = listeners.get(task.getTaskId());
        if (listener != null) {
            listener.onProgress(info(task, target), fileExists);
        }
    }

    private void notifyStop(DownloadTask task, File target, boolean fileExists) {
        DownloadListener listener = listeners.get(task.getTaskId());
        if (listener != null) {
            listener.onStop(info(task, target), fileExists);
        }
    }

    private void notifySuccess(DownloadTask task, File target) {
        DownloadListener listener = listeners.get(task.getTaskId());
        if (listener != null) {
            listener.onSuccess(info(task, target));
        }
    }

    private void notifyError(DownloadTask task, File target) {
        DownloadListener listener = listeners.get(task.getTaskId());
        if (listener != null) {
            listener.onError(info(task, target));
        }
    }

    private static void deleteFile(File file) {
        // Failure is only logged, and the caller carries on.
        if (file.exists() && !file.delete()) {
            LogUtil.warn(TAG, "cannot delete " + file);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
