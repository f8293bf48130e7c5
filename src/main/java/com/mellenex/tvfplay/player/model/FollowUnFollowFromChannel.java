/*
 * Plain holder pairing a followed flag with an int type; the type is fixed at construction, while
 * the flag can be changed later with setFollowed.
 */
package com.mellenex.tvfplay.player.model;

public class FollowUnFollowFromChannel {
    /**
     * The only mutable state; setFollowed replaces it, and the type stays as given.
     */
    private boolean isFollowed;
    private int type;

    public FollowUnFollowFromChannel(boolean isFollowed, int type) {
        this.isFollowed = isFollowed;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }
}
