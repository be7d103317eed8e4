package fusion.mj.communal.update.engine.model;

/**
 * A snapshot of one download, handed to DownloadListener.
 */
public class DownloadInfo {

    private final String taskId;
    private final String filePath;
    private final long progress;
    private final long total;

    public DownloadInfo(String taskId, String filePath, long progress, long total) {
        this.taskId = taskId;
        this.filePath = filePath;
        this.progress = progress;
        this.total = total;
    }

    public String getTaskId() {
        return taskId;
    }

    /**
     * Path of the complete file (it exists once the download has succeeded).
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * Bytes on disk so far.
     */
    public long getProgress() {
        return progress;
    }

    /**
     * Size of the whole file in bytes, 0 while unknown.
     */
    public long getTotal() {
        return total;
    }
}
