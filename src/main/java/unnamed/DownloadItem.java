package unnamed;

import android.view.View;

/**
 * An over-scroll effect attached to a scrolling view (see {@link ScrollerFactory}): the view it
 * acts on, and detaching it again.
 */
public interface DownloadItem {
    View getView();

    void detach();
}
