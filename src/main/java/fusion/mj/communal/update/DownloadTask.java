package fusion.mj.communal.update;

/**
 * One download: where from, under which name, and how far it is.
 */
public class DownloadTask {

    private final String taskId;
    private volatile String url;
    private volatile String fileName;
    private volatile long progress;
    private volatile long total;
    private volatile boolean downloading;

    /** Identifies the running worker; a worker stops as soon as this no longer is its own. */
    volatile Object runToken;
    /** Held by a worker for its whole run, so two workers never write the same file. */
    final Object runLock = new Object();

    DownloadTask(String taskId, String url, String fileName) {
        this.taskId = taskId;
        this.url = url;
        this.fileName = fileName;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Size of the whole file in bytes, 0 while unknown.
     */
    public long getFileSize() {
        return total;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }
}
