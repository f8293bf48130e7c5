package customview;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Entry field for the code a TV shows on its "watch on TV" screen (PairingActivity). It takes up
 * to CODE_LENGTH letters and digits, upper-cased, and tells its listener when the code is complete
 * and when it stops being complete.
 */
public class DeviceCodeView extends AppCompatEditText {

    /** Length of a TV's code. */
    public static final int CODE_LENGTH = 8;

    private CodeListener listener;
    /** The complete code last reported to the listener; null while the code is incomplete. */
    private String entered;

    public DeviceCodeView(Context context) {
        super(context);
        init();
    }

    public DeviceCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DeviceCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener hears of each new complete code (one pasted over another too) and
                // of each change from a complete code to an incomplete one.
                String code = s.length() == CODE_LENGTH ? s.toString() : null;
                if (code == null ? entered == null : code.equals(entered)) {
                    return;
                }
                entered = code;
                if (listener != null) {
                    if (code != null) {
                        listener.onCodeEntered(code);
                    } else {
                        listener.onCodeCleared();
                    }
                }
            }
        });
    }

    public void setListener(CodeListener listener) {
        this.listener = listener;
    }

    public void showKeyboard(Activity activity) {
        requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /** The screen is leaving the foreground: the keyboard goes away with it. */
    public void pause() {
        if (getContext() instanceof Activity) {
            hideKeyboard((Activity) getContext());
        }
    }

    /** The screen is back: the field takes the focus and the keyboard opens for the code. */
    public void resume() {
        if (getContext() instanceof Activity) {
            final Activity activity = (Activity) getContext();
            post(() -> showKeyboard(activity));
        }
    }

    public interface CodeListener {
        void onCodeEntered(String userCode);

        void onCodeCleared();
    }
}
