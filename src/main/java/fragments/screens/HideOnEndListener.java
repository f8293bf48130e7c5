/*
 * When an animation finishes, hides the preview's top thumbnail layer by making it INVISIBLE, so
 * the layer keeps its layout space.
 */
package fragments.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideOnEndListener extends AnimatorListenerAdapter {

	final ContentPreviewFragment screen;

	HideOnEndListener(ContentPreviewFragment screen) {
		this.screen = screen;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);
		screen.thumbTopLayer.setVisibility(View.INVISIBLE);
	}
}
