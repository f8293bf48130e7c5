/*
 * Base data-binding class for an in-app offer layout. It exposes the title, price and action text
 * views and the container as public final fields, and setResponse binds an InAppResponse to them.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.mellenex.tvfplay.model.InAppResponse;

import customview.AspectRatioImageView;

public abstract class InAppResponseBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatTextView actionText;
    @NonNull
    public final ConstraintLayout container;
    @NonNull
    public final AppCompatTextView priceText;
    @NonNull
    public final AppCompatTextView titleText;
    /**
     * Holds the bound response for a subclass, which implements setResponse.
     */
    protected InAppResponse response;

    /**
     * The close button, icon and background image are accepted but not stored, so the binding does
     * not expose them.
     */
    protected InAppResponseBinding(Object data, View root, int localFieldCount, AppCompatTextView titleText, CardView closeButton, AppCompatImageView icon, AspectRatioImageView backgroundImage, ConstraintLayout container, AppCompatTextView priceText, AppCompatTextView actionText) {
        super(data, root, localFieldCount);
        this.titleText = titleText;
        this.container = container;
        this.priceText = priceText;
        this.actionText = actionText;
    }

    public abstract void setResponse(@Nullable InAppResponse response);
}
