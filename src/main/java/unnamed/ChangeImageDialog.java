/*
 * A dialog that offers two ways to change an image: taking a picture or picking one from the
 * gallery. It gets its callback target from the parent fragment when attached. Each option's
 * container forwards the tap to that listener and then closes the dialog. When the dialog starts,
 * it dims the screen behind it and sets its width to 280 dp.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellenex.tvfplay.R;

import utilities.AppUtils;

public class ChangeImageDialog extends androidx.fragment.app.DialogFragment {

    LinearLayout takePictureContainer;
    LinearLayout photoGalleryContainer;

    ChangeImageListener listener;

    public interface ChangeImageListener {
        void onTakePicture();

        void onPickFromGallery();
    }


    public ChangeImageDialog() {
    }

    public static ChangeImageDialog newInstance() {
        return new ChangeImageDialog();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The callback target is the hosting parent fragment, not the activity, so the dialog
            // has to be shown from a child fragment manager of a fragment that implements
            // ChangeImageListener.
            listener = (ChangeImageListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString() + " must implement ChangeImageDialogFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_change_image, null);

        // A tap outside the dialog closes it without calling either listener method.
        getDialog().setCanceledOnTouchOutside(true);

        // requestFeature has to run before the dialog's content is set, which DialogFragment does
        // with the returned view after this method, so this cannot move to onStart.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        takePictureContainer = view.findViewById(R.id.take_a_picture_container);
        TextView takePictureText = view.findViewById(R.id.take_a_picture);
        takePictureContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismiss(), so the parent receives the choice while
                // this fragment is still attached.
                listener.onTakePicture();
                dismiss();
            }
        });

        photoGalleryContainer = view.findViewById(R.id.photo_gallery_container);
        TextView photoGalleryText = view.findViewById(R.id.photo_gallery);
        photoGalleryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPickFromGallery();
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        /*  Dimension and Dim Control - Start */
        Window window = getDialog().getWindow();
        // The window is only sized in onStart, because the dialog and its window exist by then.
        WindowManager.LayoutParams windowParams = window.getAttributes();

        windowParams.dimAmount = 0.7f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        // The width is 280 dp converted to pixels for the current screen density, and the height
        // wraps the content.
        window.setLayout((int) AppUtils.dpToPx(getActivity(), 280), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    /*  Dimension and Dim Control - End */
}
