package utilities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The progress dialog of a long local task (decrypting a downloaded episode before it plays), with
 * a Cancel button that hands the click to the task.
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /** The Cancel button: the listener decides what cancelling stops (the dialog stays until it dismisses it). */
    public void setCancelButtonListener(DialogInterface.OnClickListener listener) {
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), listener);
    }
}
