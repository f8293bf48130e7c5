// Stand-in for the Cast framework's ControlButtonsContainer: a controller UI with button slots.
package com.google.android.gms.cast.framework.media.widget;

import android.widget.ImageView;

import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;

public interface ControlButtonsContainer {
    UIMediaController getUIMediaController();

    int getButtonSlotCount();

    int getButtonTypeAt(int slotIndex) throws IndexOutOfBoundsException;

    ImageView getButtonImageViewAt(int slotIndex) throws IndexOutOfBoundsException;
}
