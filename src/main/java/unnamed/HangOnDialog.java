/*
 * Shows a dialog fragment with a message and an input field, configured entirely through its
 * arguments Bundle. The factory methods put the values into the arguments before the dialog is
 * shown. onCreateView reads them back with defaults: the global_hang_on string for the message,
 * true for cancelable, and -1 for the keyboard type.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mellenex.tvfplay.R;

public class HangOnDialog extends androidx.fragment.app.DialogFragment {

    public HangOnDialog() {
    }

    public static HangOnDialog newInstance(int keyboardType, String message, boolean cancelable) {
        HangOnDialog frag = new HangOnDialog();
        Bundle args = new Bundle();
        args.putInt("KEYBOARD_TYPE", keyboardType);
        args.putString("message", message);
        args.putBoolean("cancelable", cancelable);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Only the keyboard type is stored here, so the message falls back to the default string and
     * the dialog stays cancelable by outside touch.
     */
    public static HangOnDialog newInputInstance(int KeyboardType) {
        HangOnDialog frag = new HangOnDialog();
        Bundle args = new Bundle();
        args.putInt("KEYBOARD_TYPE", KeyboardType);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_hang_on, null);
        // -1 is the no-keyboard sentinel: the edit text keeps its layout input type, takes no
        // focus and no soft input mode is forced.
        int keyboardType = getArguments().getInt("KEYBOARD_TYPE", -1);
        String message = getArguments().getString("message", getString(R.string.global_hang_on));
        boolean cancelable = getArguments().getBoolean("cancelable", true);
        // getDialog is null when the fragment is shown as an ordinary embedded fragment, so the
        // window styling is skipped in that case.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancelable);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        TextView messageTxt = (TextView) view.findViewById(R.id.message);
        messageTxt.setText(message);

        EditText editText = (EditText) view.findViewById(R.id.edit_text);
        if (keyboardType != -1) {
            editText.setInputType(keyboardType);
            editText.requestFocus();
            // Forces the soft keyboard to show so typing can start in the focused field as soon as
            // the dialog appears.
            getDialog().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        return view;
    }

}
