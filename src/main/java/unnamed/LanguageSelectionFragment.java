/*
 * Lays out the demographic languages passed in the fragment's arguments as a grid of square
 * images, three per row with a shorter last row, and lets the user toggle each image between
 * selected and unselected. Selection state is kept only in each image's tag, so isPlayAllowed,
 * updateButtonAlpha and selectedLanguagesCsv all read it back by walking the container's rows.
 * onCreateView runs loadColors before bindViews because the grid is built from the languages array
 * and clicks tint with accentColor.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.mellenex.tvfplay.R;

import customobjects.responces.DemographicLanguage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import utilities.AppUtils;

public class LanguageSelectionFragment extends BaseDemoFragment {

    /**
     * Null when the arguments carry no array, in which case no grid is built.
     */
    DemographicLanguage[] languages;
    LinearLayout container;
    int accentColor;
    float itemMargin = 0;
    /**
     * End margin for a lone last-row image: two item widths plus two margins, the space the
     * missing images would take.
     */
    float singleItemWidth = 0;
    /**
     * Side of each square image in pixels: a third of the screen width left after margins and
     * padding.
     */
    int itemSize = 0;

    @Override
    protected void loadColors() {
        super.loadColors();
        Parcelable[] parcelables = getArguments().getParcelableArray("DEMOGRAPHIC_LANGUAGES");
        // An array read back from a Bundle is typed Parcelable[], so it is copied into a
        // DemographicLanguage[] rather than cast.
        languages = parcelables == null ? null : Arrays.copyOf(parcelables, parcelables.length, DemographicLanguage[].class);
        accentColor = ColorCompat.getColor(getActivity(), R.color.maccent);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_language_collection, container, false);
        loadColors();
        bindViews(view);
        return view;
    }

    @Override
    public boolean isPlayAllowed() {
        // Returns true as soon as any image is tagged selected; with nothing selected or an empty
        // grid it returns false.
        for (int i = 0; i < container.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) container.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                ImageView imageView = (ImageView) row.getChildAt(j);
                if (imageView.getTag().equals("selected")) {
                    return true;
                }
            }
        }

        return false;
    }

    public static LanguageSelectionFragment newInstance(DemographicLanguage[] languages) {
        LanguageSelectionFragment fragment = new LanguageSelectionFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArray("DEMOGRAPHIC_LANGUAGES", languages);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Both branches leave 32 dp outside the row: 52 dp minus two 10 dp margins, or 90 dp minus
        // two 29 dp margins. For example, if dpToPx(90) gives 270 on a 1080 px wide screen,
        // itemSize = (1080 - 270) / 3 = 270.
        if (displayMetrics.widthPixels < AppUtils.dpToPx(getActivity(), 328)) {
            //Use slightly smaller sizes
            itemSize = (displayMetrics.widthPixels - (int) AppUtils.dpToPx(getActivity(), 52)) / 3;
            itemMargin = AppUtils.dpToPx(getActivity(), 10);
            singleItemWidth = itemSize * 2 + itemMargin * 2;
        } else {
            itemSize = (displayMetrics.widthPixels - (int) AppUtils.dpToPx(getActivity(), 90)) / 3;
            itemMargin = AppUtils.dpToPx(getActivity(), 29);
            singleItemWidth = itemSize * 2 + itemMargin * 2;
        }
        if (languages != null) {
            container = view.findViewById(R.id.choose_pref_container);
            int valuesCount = languages.length;
            // For example, 7 languages give 2 full rows and remainder 1, so the last language goes
            // into a one-image row.
            int rows = valuesCount /3;
            int remainder = valuesCount % 3;
            for (int i = 0; i < rows * 3; i += 3) {
                LinearLayout row = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.row_demography_three_images, null);
                bindImage((ImageView) row.getChildAt(0), languages[i].getMobileImageUrl(), itemMargin);
                bindImage((ImageView) row.getChildAt(1), languages[i + 1].getMobileImageUrl(), itemMargin);
                // The third image of a row gets margin 0, which bindImage treats as no end margin.
                bindImage((ImageView) row.getChildAt(2), languages[i + 2].getMobileImageUrl(), 0);
                container.addView(row);
            }


            if (remainder == 1) {
                LinearLayout row = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.row_demography_one_image, null);
                bindImage((ImageView) row.getChildAt(0), languages[valuesCount - 1].getMobileImageUrl(), singleItemWidth);
                container.addView(row);
            }

            if (remainder == 2) {
                LinearLayout row = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.row_demography_two_images, null);
                bindImage((ImageView) row.getChildAt(0), languages[valuesCount - 2].getMobileImageUrl(), itemMargin);
                bindImage((ImageView) row.getChildAt(1), languages[valuesCount - 1].getMobileImageUrl(), 0);
                container.addView(row);
            }


        }
    }

    private void updateButtonAlpha() {
        if (isPlayAllowed()) {
            // bottomContainer comes from the base fragment; it is fully opaque once any language
            // is selected and half transparent otherwise.
            bottomContainer.setAlpha(1);
        } else {
            bottomContainer.setAlpha(.5f);
        }
    }

    private void bindImage(ImageView imageView, String url, float marginEnd) {
        // Without an attached context the image is not loaded, but the tag, click handling and
        // size are still set.
        if(getContext() != null) {
            Glide.with(getContext())
                    .load(url)
                    .into(imageView);
        }
        imageView.setTag("unselected");
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click flips the tag and the accent tint together, then refreshes the button
                // opacity.
                if (view.getTag().toString().equals("selected")) {
                    view.setTag("unselected");
                    ((ImageView) view).setColorFilter(null);
                } else {
                    view.setTag("selected");
                    ((ImageView) view).setColorFilter(accentColor);
                }
                updateButtonAlpha();
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
        // A zero or negative margin leaves the default layout margins unchanged.
        if (marginEnd > 0) {
            layoutParams.setMargins(0, 0, (int) marginEnd, 0);
        }
        imageView.setLayoutParams(layoutParams);

    }

    @Override
    public HashMap<String, String> getTrackingParams() {
        HashMap<String, String> params = new HashMap<>();
        String languagesString = selectedLanguagesCsv();

        // The languages key is left out entirely when nothing is selected.
        if(!languagesString.trim().equals("")) {
            params.put("languages", languagesString);
        }
        return params;

    }

    private String selectedLanguagesCsv() {
        List<String> languagesNames = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) container.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                ImageView imageView = (ImageView) row.getChildAt(j);
                if (imageView.getTag().equals("selected")) {
                    // Row i, column j maps back to index i * 3 + j because only the last row can
                    // be short and it holds the final languages. For example, with 8 languages the
                    // two-image row is row 2, giving indices 6 and 7.
                    languagesNames.add(languages[i * 3 + j].getName());
                }
            }
        }
        // Joins names with commas and no spaces, such as A,B, and returns an empty string when
        // none are selected.
        return TextUtils.join(",", languagesNames);
    }

}
