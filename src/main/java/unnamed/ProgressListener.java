/*
 * Receives one progress report per call for the download identified by downloadId.
 */
package unnamed;

public interface ProgressListener {
    void onProgress(long downloadId, int status, int percent, int episodeId, long bytesDone, long totalBytes, int reason, int notificationType);
}
