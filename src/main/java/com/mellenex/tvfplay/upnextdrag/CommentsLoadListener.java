package com.mellenex.tvfplay.upnextdrag;

/**
 * Told by the comments page when the Facebook comments plugin has rendered its list.
 */
public interface CommentsLoadListener {
    void onCommentsLoaded();
}
