/*
 * Shows a dialog that lists video sources so the user can pick a quality to download. newInstance
 * stores the sources and a position in the arguments, onAttach takes the listener from the target
 * fragment, and onCreateView builds the list, preselects a row and wires the buttons. Pressing OK
 * passes the chosen source, the stored position and that source's resolution to the listener, then
 * closes the dialog.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.mellenex.tvfplay.R;

import java.util.ArrayList;
import java.util.List;

import utilities.AppUtils;

public class DownloadVideoDialogFragment extends DialogFragment {

    /**
     * Taken from the target fragment in onAttach, not from the host activity; it stays null when
     * no target fragment is set, since casting null does not throw.
     */
    DownloadRequestListener listener;
    /**
     * Index of the checked row; set by selectQuality, null until then.
     */
    Integer selectedIndex = null;
    ListView listView;

    /**
     * The dialog itself does not use the position; it is passed back unchanged to
     * onDownloadRequested.
     */
    public static DownloadVideoDialogFragment newInstance(ArrayList<VideoSource> videoSource, int position) {
        DownloadVideoDialogFragment fragment = new DownloadVideoDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("video_sources", videoSource);
        args.putInt("position", position);
        Log.e("vvvvv","mDownloadVideoSources----1");
        fragment.setArguments(args);
        return fragment;
    }

    public interface DownloadRequestListener {
        void onDownloadRequested(VideoSource source, int position, String res);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            Log.e("vvvvv","mDownloadVideoSources----1");
            this.listener = (DownloadRequestListener) getTargetFragment();
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DownloadVideoFragmentListener");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_download_video_session_fragment, null);
        getDialog().setCanceledOnTouchOutside(true);
        // requestFeature must run before the dialog's content is set, which is why it is called
        // here while the view is still being built.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Log.e("vvvvv","mDownloadVideoSources----2");
        final ArrayList<VideoSource> videoSources = getArguments().getParcelableArrayList("video_sources");
        final Integer position = getArguments().getInt("position");

        List<String[]> items = new ArrayList<String[]>();
        for (int index = 0; index < videoSources.size(); index++) {
            Log.e("vvvvv","mDownloadVideoSources----3");
            // Each row holds two strings: the resolution and the quality with a " p" suffix, so a
            // quality of 720 gives "720 p".
            String[] temp =  new String[] {videoSources.get(index).getResolution(), videoSources.get(index).getQuality() + " p"};
            items.add(temp);

        }

        setCancelable(true);

        // With one source the first row is preselected; with two or more the second, so three
        // sources start on index 1.
        Integer defaultSelected = videoSources.size() < 2 ? 0 : 1;

        Log.e("vvvvv","mDownloadVideoSources----4");
        Log.e("vvvvv","mDownloadVideoSources----5");
        QualityAdapter list = new QualityAdapter(getActivity() , items,true);
        listView = (ListView) view.findViewById(R.id.listview);

        listView.setAdapter(list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectQuality(position);

            }
        });

        // Preselecting means selectedIndex is already set before either button can be pressed.
        selectQuality(defaultSelected);

        Log.e("vvvvv","mDownloadVideoSources----");

        TextView cancelButton = (TextView) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        TextView okButton = (TextView) view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer selected = selectedIndex;

                if (selected == null) {
                    Toast toast = Toast.makeText( getActivity(), R.string.download_select_video_quality, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                }
                else {

                    listener.onDownloadRequested(videoSources.get(selected), position ,videoSources.get(selectedIndex).getResolution() );
                    dismiss();
                }
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        /** Change the back dim (aka dim amount) */
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.7f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Width is fixed at 260 dp converted to pixels for this screen, and height follows the
        // content.
        window.setLayout((int) AppUtils.dpToPx(getActivity(), 260.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void selectQuality(int position) {
        listView.setItemChecked(position, true);
        selectedIndex = position;
    }

}
