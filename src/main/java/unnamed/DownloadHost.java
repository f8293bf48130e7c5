package unnamed;

import videodownloadmanager.DownloadActions;

/** A screen that queues downloads: the dialogs it opens reach the download manager through it. */
public interface DownloadHost {
    DownloadActions getDownloadManager();
}
