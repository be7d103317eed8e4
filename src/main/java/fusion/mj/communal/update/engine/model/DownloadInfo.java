package fusion.mj.communal.update.engine.model;

/**
 * A snapshot of one download, handed to DownloadListener.
 */
public class DownloadInfo {

    private final String taskId;
    private final String url;
    private final String fileName;
    private final String filePath;
    private final long progress;
    private final long total;

    public DownloadInfo(String taskId, String url, String fileName, String filePath, long progress, long total) {
        this.taskId = taskId;
        this.url = url;
        this.fileName = fileName;
        this.filePath = filePath;
        this.progress = progress;
        this.total = total;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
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

    @Override
    public String toString() {
        return "DownloadInfo{taskId=" + taskId + ", progress=" + progress + ", total=" + total
                + ", filePath=" + filePath + "}";
    }
}
