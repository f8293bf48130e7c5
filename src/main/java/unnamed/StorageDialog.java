/*
 * Packs the storage paths and the checked row into the fragment's arguments, requires the host
 * activity to be the listener on attach, and builds a single-choice list from those arguments. A
 * tap saves the row, reports it and closes the dialog, so onAttach must run before any tap reaches
 * the listener.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mellenex.tvfplay.R;

import java.util.ArrayList;

/**
 * Picks where downloads are stored, from the writable storage directories; each is shown as
 * internal storage (an "emulated" path) or SD card. The chosen index is saved as
 * "storage_location" in the settings preferences and reported to the host activity's
 * StorageListener.
 */
public class StorageDialog extends DialogFragment {

    public interface StorageListener {
        void onStorageSelected(int index, String path);
    }

    private StorageListener listener;

    /**
     * Row i of the dialog stands for paths.get(i); selectedIndex is the row shown checked, and -1
     * checks none.
     */
    public static StorageDialog newInstance(ArrayList<String> paths, int selectedIndex) {
        StorageDialog frag = new StorageDialog();
        Bundle args = new Bundle();
        args.putStringArrayList("paths", paths);
        args.putInt("selected_index", selectedIndex);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The attaching context is the host activity, so the host itself must implement the
            // listener; a failed cast is rethrown with a message naming the missing interface.
            listener = (StorageListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement StorageDialog.StorageListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<String> paths = getArguments().getStringArrayList("paths");
        String[] labels = new String[paths.size()];
        for (int i = 0; i < paths.size(); i++) {
            // Only the label depends on the path: any path containing "emulated" reads as internal
            // storage, every other path as SD card.
            labels[i] = paths.get(i).contains("emulated") ? getString(R.string.settings_internal) : getString(R.string.settings_sd_card);
        }
        return new AlertDialog.Builder(requireActivity(), R.style.AlertStyledDialog)
                .setSingleChoiceItems(labels, getArguments().getInt("selected_index"),
                        (dialog, which) -> {
                            // Because labels were built in path order, the tapped row index also
                            // indexes paths; apply() updates the in-memory preferences at once, so
                            // the listener already reads the new location.
                            requireActivity().getSharedPreferences(getString(R.string.setting), Context.MODE_PRIVATE)
                                    .edit().putInt("storage_location", which).apply();
                            listener.onStorageSelected(which, paths.get(which));
                            dismiss();
                        })
                .create();
    }
}
