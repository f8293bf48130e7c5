package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mellenex.tvfplay.R;

/**
 * Last page of the survey: the server's thank-you message and a button that closes the survey.
 */
public class ThanksScreenFragment extends Fragment {
    TextView messageView;
    String message;

    public static ThanksScreenFragment newInstance() {
        return new ThanksScreenFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thanks_collection, container, false);
        messageView = view.findViewById(R.id.thanks_message);
        if (message != null) {
            messageView.setText(message);
        }
        view.findViewById(R.id.btn_continue_browsing).setOnClickListener(v ->
                ((DemographicInfoFragment) getParentFragment()).finishWithEnd());
        return view;
    }

    /** The text shown; kept until the page has its view. */
    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }
}
