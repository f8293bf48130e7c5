/*
 * Callback receiving a DownloadItem together with an int and a float value.
 */
package unnamed;

public interface ValueChangeListener {
    void onValueChanged(DownloadItem downloadItem, int i, float f);
}
