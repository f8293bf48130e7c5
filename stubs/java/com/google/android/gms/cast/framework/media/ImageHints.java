// Stand-in for the Cast framework's ImageHints: which of the item's images a view wants (type and
// size in pixels). The stand-in's UIMediaController shows the item's first image.
package com.google.android.gms.cast.framework.media;

public class ImageHints {

    private final int type;
    private final int widthInPixels;
    private final int heightInPixels;

    public ImageHints(int type, int widthInPixels, int heightInPixels) {
        this.type = type;
        this.widthInPixels = widthInPixels;
        this.heightInPixels = heightInPixels;
    }
}
