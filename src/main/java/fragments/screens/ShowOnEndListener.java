/*
 * When an animation finishes, makes the preview's top thumbnail layer visible again, undoing the
 * INVISIBLE state that HideOnEndListener sets.
 */
package fragments.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ShowOnEndListener extends AnimatorListenerAdapter {

	final ContentPreviewFragment screen;

	ShowOnEndListener(ContentPreviewFragment screen) {
		this.screen = screen;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);
		screen.thumbTopLayer.setVisibility(View.VISIBLE);

	}
}
