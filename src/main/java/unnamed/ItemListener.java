/*
 * Notified when a download item at a list position changes.
 */
package unnamed;

public interface ItemListener {
    void onItemChanged(DownloadItem item, int position, int action);
}
