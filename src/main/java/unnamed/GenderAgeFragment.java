/*
 * Fragment that lets the user pick a gender and an age group from layout rows and reports the
 * picks as tracking parameters. Option arrays are built from string resources in loadColors before
 * bindViews, which labels each row, tags it with its value and wires a click listener. A click
 * marks the matching row's icon and text as selected, stores the value as the container's tag, and
 * dims or restores the bottom container. The container tags are the selection state read by
 * isPlayAllowed and getTrackingParams.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellenex.tvfplay.R;

import java.util.HashMap;

public class GenderAgeFragment extends BaseDemoFragment {
    /**
     * Each container's tag holds the chosen value, or null until a row is clicked; no code here
     * clears it once set.
     */
    LinearLayout genderContainer;
    LinearLayout ageContainer;

    /**
     * Row 0 holds the tracking values and row 1 the matching labels at the same index.
     */
    String[][] genderOptions;
    String[][] ageOptions;

    public static GenderAgeFragment newInstance() {
        GenderAgeFragment genderAgeFragment= new GenderAgeFragment();

        return genderAgeFragment;
    }

    private void initAgeOptions() {
        String[] ageValues = new String[] {
                "18-24",
                "25-34",
                "35-44",
                "45-54",
                "55-64",
                "65-"
        };

        String[] displayAges = new String[] {
                "18 - 24",
                "25 - 34",
                "35 - 44",
                "45 - 54",
                "55 - 64",
                getString(R.string.persona_65_above)
        };
        ageOptions = new String[2][];
        ageOptions[0] = ageValues;
        ageOptions[1] = displayAges;
    }

    private void initGenderOptions() {
        String[] genderValues = new String[] {
                "male",
                "female",
                "other"
        };
        String[] displayGenders = new String[]
                {
                        getString(R.string.persona_he),
                        getString(R.string.persona_she),
                        getString(R.string.persona_they)
                };

        genderOptions = new String[2][];
        genderOptions[0] = genderValues;
        genderOptions[1] = displayGenders;
    }

    private void updateNextButton() {
        // Full opacity once anything is picked, half opacity otherwise.
        if (isPlayAllowed()) {
            bottomContainer.setAlpha(1f);
        }
        else {
            bottomContainer.setAlpha(0.5f);
        }
    }

    @Override
    public HashMap<String, String> getTrackingParams() {
        HashMap<String, String> trackingParams = new HashMap<>();
        // Keys are added only for picks made, so with nothing chosen the map is empty.
        Object selectedGenderObj = genderContainer.getTag();
        if (selectedGenderObj != null) {
            trackingParams.put("gender", selectedGenderObj.toString());
        }
        Object selectedAgeObj = ageContainer.getTag();
        if (selectedAgeObj != null) {
            trackingParams.put("age_group", selectedAgeObj.toString());
        }

        return trackingParams;
    }

    @Override
    protected void loadColors() {
        super.loadColors();
        // Must run before bindViews, which reads both option arrays; getString here needs the
        // fragment attached to a context.
        initGenderOptions();
        initAgeOptions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gender_age_collection, container, false);
        loadColors();
        bindViews(view);
        return view;
    }

    @Override
    public boolean isPlayAllowed() {
        Object selectedGenderObj = genderContainer.getTag();
        Object selectedAgeObj = ageContainer.getTag();
        // Either pick alone is enough: a gender with no age returns true.
        return selectedGenderObj != null || selectedAgeObj != null;
    }

    private void selectGender(LinearLayout container, String selectedGender) {
        // Child i pairs with genderOptions[0][i], so the container must have no more children than
        // options, in the same order.
        for (int i = 0; i < container.getChildCount(); i++) {
            LinearLayout child = (LinearLayout) container.getChildAt(i);
            // Each non-matching row is deselected, leaving only the clicked row marked.
            if (selectedGender.equals(genderOptions[0][i])) {
                // Child 0 is the icon and child 1 the label; both get the selected state so their
                // selectors change together.
                child.getChildAt(0).setSelected(true);
                child.getChildAt(1).setSelected(true);
                container.setTag(genderOptions[0][i]);
            }
            else {
                child.getChildAt(0).setSelected(false);
                child.getChildAt(1).setSelected(false);
            }
        }
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        genderContainer = view.findViewById(R.id.chose_title_container);
        for (int i = 0; i < genderContainer.getChildCount(); i++) {
            LinearLayout child = (LinearLayout) genderContainer.getChildAt(i);
            child.setTag(genderOptions[0][i]);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's tag, set above, names the option to select.
                    selectGender(genderContainer,  v.getTag().toString());
                    updateNextButton();
                }
            });
            ImageView icon = (ImageView)child.getChildAt(0);
            TextView textView = (TextView)child.getChildAt(1);
            textView.setText(genderOptions[1][i]);
            icon.setSelected(false);
            textView.setSelected(false);
        }
        ageContainer = view.findViewById(R.id.chose_age_container);
        // Age rows form a grid of two items per row, flattened as j * 2 + i; the third row's
        // second item, with j = 2 and i = 1, gets index 5, value "65-".
        for (int j = 0; j < ageContainer.getChildCount(); j++) {
            LinearLayout rowContainer = (LinearLayout) ageContainer.getChildAt(j);
            for (int i = 0; i < rowContainer.getChildCount(); i++) {
                LinearLayout child = (LinearLayout) rowContainer.getChildAt(i);
                child.setTag(ageOptions[0][j * 2 + i]);
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectAge(ageContainer, v.getTag().toString());
                        updateNextButton();
                    }
                });
                ImageView icon = (ImageView)child.getChildAt(0);
                TextView textView = (TextView)child.getChildAt(1);
                textView.setText(ageOptions[1][j * 2 + i]);
                icon.setSelected(false);
                textView.setSelected(false);
            }
        }
    }

    private void selectAge(LinearLayout container, String selectedAge) {
        for (int j = 0; j < container.getChildCount(); j++) {
            LinearLayout rowContainer = (LinearLayout) container.getChildAt(j);
            for (int i = 0; i < rowContainer.getChildCount(); i++) {
                LinearLayout child = (LinearLayout) rowContainer.getChildAt(i);
                // Uses the same j * 2 + i mapping as bindViews, so the two must change together.
                if (selectedAge.equals(ageOptions[0][j * 2 + i])) {
                    child.getChildAt(0).setSelected(true);
                    child.getChildAt(1).setSelected(true);
                    container.setTag(ageOptions[0][j * 2 + i]);
                }
                else {
                    child.getChildAt(0).setSelected(false);
                    child.getChildAt(1).setSelected(false);
                }
            }
        }
    }

}
