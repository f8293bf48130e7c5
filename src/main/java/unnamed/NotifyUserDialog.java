/*
 * Dialog fragment that shows a single message passed in through its arguments, with no title, over
 * a transparent window background, and closes when the user touches outside it.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mellenex.tvfplay.R;

public class NotifyUserDialog extends DialogFragment{


    public static NotifyUserDialog newInstance(String message){
        NotifyUserDialog fragment = new NotifyUserDialog();
        Bundle bundle = new Bundle();
        // Kept in the arguments so the message is restored if the framework re-creates the
        // fragment.
        bundle.putString("message", message);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_notify_user, null);
        getDialog().setCanceledOnTouchOutside(true);
        // Removes the title area; this must be requested before the dialog's content view is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        String message = getArguments().getString("message");
        ((TextView)view.findViewById(R.id.label_message)).setText(message);
        return view;
    }
}
