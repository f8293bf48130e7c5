/*
 * Base for the pages of a demographic flow hosted in a DemographicInfoFragment parent. Subclasses
 * call bindViews and loadColors, and showNavigation then draws one numbered button per page. The
 * bottom button submits the subclass's tracking params and advances, and skip reports whether play
 * was allowed. Nav buttons jump to pages already reached, or only log taps on locked ones. Every
 * handler casts getParentFragment() to DemographicInfoFragment, so these fragments must be nested
 * in one.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mellenex.tvfplay.R;

import java.util.HashMap;

import utilities.AppUtils;

public abstract class BaseDemoFragment extends Fragment implements NavigationListener {

    /**
     * Text colors for completed, locked and current nav labels; they stay 0 until loadColors runs,
     * so call it before showNavigation.
     */
    int colorCompleted;
    int colorUncompleted;
    int colorCurrent;
    TextView skipButton;
    /**
     * Nav
     */
    LinearLayout navContainer;
    protected LinearLayout bottomContainer;

    public abstract boolean isPlayAllowed();

    protected void bindViews(View v) {
        bottomContainer = (LinearLayout) v.findViewById(R.id.btn_bottom_container);
        bottomContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The single & evaluates isPlayAllowed even when offline; advancing needs both a
                // connection and the subclass's permission.
                if (AppUtils.isNetworkConnected((Context) getActivity()) & isPlayAllowed()) {
                    DemographicInfoFragment parent = (DemographicInfoFragment) getParentFragment();
                    parent.submitAndAdvance(getTrackingParams());
                }
            }
        });

        // Nav
        navContainer = (LinearLayout) v.findViewById(R.id.demo_nav_container);
        skipButton = (TextView) v.findViewById(R.id.btn_skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected((Context) getActivity())) {
                    DemographicInfoFragment parent = (DemographicInfoFragment) getParentFragment();
                    // Passes "0" when the page was in a playable state and "1" otherwise.
                    parent.skipScreen(isPlayAllowed() ? "0" : "1");
                }
            }
        });
    }

    protected void loadColors() {
        colorCompleted = ContextCompat.getColor(getActivity(), R.color.white_50_alpha);
        colorUncompleted = ContextCompat.getColor(getActivity(), R.color.white_30_alpha);
        colorCurrent = ContextCompat.getColor(getActivity(), R.color.white_100_alpha);
    }

    @Override
    public void showNavigation(int totalPage, int furthest, final int currentPage) {
        Log.i("mnbvcmnbvc", "==" + totalPage + "/" + furthest + "/" + currentPage);
        // navContainer is null until bindViews has run, and then nothing is drawn.
        if (navContainer != null) {
            // Clears earlier buttons so repeated calls rebuild the row rather than append to it.
            navContainer.removeAllViews();
            for (int page = 0; page < totalPage; page++) {
                // Final copy of the loop index for the click listeners to capture.
                final int pageIndex = page;
                LinearLayout buttonView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.demography_navigation_button, null);
                LinearLayout btn1 = (LinearLayout) buttonView.findViewById(R.id.btn_nav1);
                TextView text = (TextView) buttonView.findViewById(R.id.nav_text1);

                // page + 1 is summed before the string concatenation, so page 2 shows "3".
                text.setText(page + 1 + "");

                if (page <= furthest) {
                    btn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DemographicInfoFragment parent = (DemographicInfoFragment) getParentFragment();
                            parent.goToPage(pageIndex);
                            parent.trackEvent("SCORE_CARD", "success", pageIndex, null, "UNLOCKED");
                        }
                    });

                    if (currentPage == page) {
                        text.setBackgroundResource(R.drawable.bg_demo_nav_current);
                        text.setTextColor(colorCurrent);
                    } else {
                        text.setBackgroundResource(R.drawable.bg_demo_nav_completed);
                        text.setTextColor(colorCompleted);
                    }
                } else {
                    text.setBackgroundResource(R.drawable.bg_demo_nav_uncompleted);
                    text.setTextColor(colorUncompleted);
                    btn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DemographicInfoFragment parent = (DemographicInfoFragment) getParentFragment();
                            parent.trackEvent("SCORE_CARD", "success", pageIndex, null, "LOCKED");
                        }
                    });
                }

                navContainer.addView(buttonView);
            }
        }
    }

    public abstract HashMap<String, String> getTrackingParams();
}
