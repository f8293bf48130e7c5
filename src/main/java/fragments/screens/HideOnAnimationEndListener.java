/*
 * Animator callback bound to one ContentPreviewFragment; when the animation ends it sets
 * previewThumb to INVISIBLE rather than GONE, so the thumbnail keeps its layout space.
 */
package fragments.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Listener that hides the preview thumbnail once
 * its animation ends.
 */
class HideOnAnimationEndListener extends AnimatorListenerAdapter {

    final ContentPreviewFragment owner;

    HideOnAnimationEndListener(ContentPreviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        owner.previewThumb.setVisibility(View.INVISIBLE);
    }
}
