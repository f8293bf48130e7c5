/*
 * Builds one tappable row per interest string from the arguments and keeps the choices in each
 * row's selected state rather than in a separate list. newInstance stores the array, onCreateView
 * reads it back before bindViews builds the rows, and the chosen interests are later recovered by
 * matching row positions to array positions. The inherited bottomContainer starts at half alpha
 * and turns opaque whenever at least one row is selected.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellenex.tvfplay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Survey page listing the interests the form offers; each tap toggles one, and next is dimmed
 * while none is chosen.
 */
public class InterestScreenFragment extends BaseDemoFragment {
    String[] interests;
    LinearLayout container;

    public static InterestScreenFragment newInstance(String[] interests) {
        InterestScreenFragment fragment = new InterestScreenFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArray("DEMOGRAPHIC_INTERESTS", interests);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interest_collection, parent, false);
        // Must run before bindViews, which builds the rows from this array; if the key is missing
        // this is null and no rows are made, so next stays dimmed.
        interests = getArguments().getStringArray("DEMOGRAPHIC_INTERESTS");
        loadColors();
        bindViews(view);
        return view;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        container = view.findViewById(R.id.choose_interest_container);
        if (interests != null) {
            for (String interest : interests) {
                TextView item = (TextView) getLayoutInflater().inflate(R.layout.row_demography_interest, container, false);
                item.setText(interest);
                item.setOnClickListener(v -> {
                    v.setSelected(!v.isSelected());
                    // Re-evaluated after every toggle, so deselecting the last chosen row dims
                    // next again.
                    bottomContainer.setAlpha(isPlayAllowed() ? 1f : 0.5f);
                });
                container.addView(item);
            }
        }
        bottomContainer.setAlpha(0.5f);
    }

    @Override
    public boolean isPlayAllowed() {
        return !selectedInterests().isEmpty();
    }

    @Override
    public HashMap<String, String> getTrackingParams() {
        HashMap<String, String> params = new HashMap<>();
        List<String> selected = selectedInterests();
        if (!selected.isEmpty()) {
            params.put("interests", TextUtils.join(",", selected));
        }
        return params;
    }

    private List<String> selectedInterests() {
        List<String> selected = new ArrayList<>();
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                if (container.getChildAt(i).isSelected()) {
                    // Child i is taken to be the row for interests[i], since rows are added in
                    // array order; with interests A, B, C and rows B and C selected, this yields
                    // [B, C], tracked as "B,C".
                    selected.add(interests[i]);
                }
            }
        }
        return selected;
    }
}
