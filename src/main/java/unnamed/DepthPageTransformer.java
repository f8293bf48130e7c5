/*
 * Page transformer for a ViewPager that fades each page by its distance from the centred position.
 */
package unnamed;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class DepthPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        float startOffset = position;
        // Example: position 0 gives alpha 1, ±0.5 gives 0.5 and ±1 gives 0, while position ±2
        // gives 1 again, since the outer abs folds distances beyond one page back up.
        float endOffset = Math.abs(Math.abs(startOffset) - 1);

        view.setAlpha(endOffset);
    }
}
