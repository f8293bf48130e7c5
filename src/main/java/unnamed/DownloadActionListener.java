package unnamed;

/**
 * Receives the action picked in InterruptDownloadDialog: 901 resume, 902 pause, 905 cancel.
 */
public interface DownloadActionListener {
    void onDownloadAction(int action);
}
