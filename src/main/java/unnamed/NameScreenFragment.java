/*
 * Collects a first name in a text field and makes the survey's next step depend on it. Every edit
 * rechecks whether the trimmed text is non-empty and sets the inherited bottomContainer to full or
 * half alpha to match. The same check feeds getTrackingParams, which sends the trimmed name only
 * when there is one.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mellenex.tvfplay.R;

import java.util.HashMap;

/**
 * Survey page that asks for the user's first name; next is dimmed until a name is typed.
 */
public class NameScreenFragment extends BaseDemoFragment {
    EditText nameInput;

    public static NameScreenFragment newInstance() {
        return new NameScreenFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_name_collection, container, false);
        loadColors();
        bindViews(view);
        return view;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        nameInput = view.findViewById(R.id.edt_first_name);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit, so clearing the field dims next again at once.
                bottomContainer.setAlpha(isPlayAllowed() ? 1f : 0.5f);
            }
        });
        bottomContainer.setAlpha(0.5f);
    }

    /**
     * Puts the cursor in the name field and opens the keyboard; the survey calls this when the
     * name page is shown.
     */
    public void showKeyboard() {
        // nameInput is set only once bindViews has run, and the activity is needed for the input
        // service, so a call that comes too early or after detach does nothing.
        if (nameInput == null || getActivity() == null) {
            return;
        }
        nameInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public boolean isPlayAllowed() {
        // Because of the trim, text made only of spaces counts as empty.
        return nameInput != null && nameInput.getText().toString().trim().length() > 0;
    }

    @Override
    public HashMap<String, String> getTrackingParams() {
        HashMap<String, String> params = new HashMap<>();
        if (isPlayAllowed()) {
            // Sent trimmed, so "  ab " is tracked as "ab".
            params.put("first_name", nameInput.getText().toString().trim());
        }
        return params;
    }
}
