package fusion.mj.communal.update;

import fusion.mj.communal.update.engine.model.DownloadInfo;

/**
 * Download events. Called on the download thread.
 */
public interface DownloadListener {

    /**
     * Bytes written so far; fileExists is true when a file (partial or complete) is on disk.
     */
    void onProgress(DownloadInfo info, boolean fileExists);

    /**
     * The download was paused; fileExists is true when the partial file was kept.
     */
    void onStop(DownloadInfo info, boolean fileExists);

    void onStart(DownloadInfo info);

    /**
     * The file is complete at info.getFilePath().
     */
    void onSuccess(DownloadInfo info);

    /**
     * Network or file error, or a non-2xx answer. The partial file is kept for a later resume.
     */
    void onError(DownloadInfo info);
}
