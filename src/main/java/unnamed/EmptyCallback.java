/*
 * A listener whose item-change callback deliberately does nothing.
 */
package unnamed;

public class EmptyCallback implements ItemListener {
    @Override
    public void onItemChanged(DownloadItem item, int hasSub, int position) {

    }
}
