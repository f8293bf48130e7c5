/*
 * Dialog that lists languages from a LinkedHashMap passed in its arguments, keeps the chosen key
 * in selectedLanguage and hands key and display name to the host activity on Update. newInstance
 * packs the map and a preselected key into arguments; onCreateView reads them, fills the list in
 * map order and checks the preselected row. Cancelling, the Cancel button, rendering and
 * destruction each send a telemetry event through trackEvent, with destruction reporting how long
 * the dialog was open.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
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
import java.util.HashMap;
import java.util.LinkedHashMap;

import utilities.AppUtils;

public class LanguageSelectionDialogFragment extends DialogFragment {
    public interface LanguageSelectionListener {
        void onLanguageSelected(String languageKey, String languageName, boolean updatedOnBackend);
    }

    LanguageSelectionListener listener;
    /**
     * Keys in the map's insertion order; the adapter gets the values of the same map, so list
     * position i shows the name of languageKeys.get(i).
     */
    ArrayList<String> languageKeys;
    LinkedHashMap<String, String> languageMap;
    String selectedLanguage;
    ListView listView;
    /**
     * Set when the view is created; onDestroy reports the time elapsed since then.
     */
    long openedAt = 0;

    private void selectItem(int position) {
        selectedLanguage = languageKeys.get(position);
        listView.setItemChecked(position, true);
    }

    /**
     * Linear search for selectedLanguage among the keys; -1 when no key equals it.
     */
    private int indexOfSelectedLanguage() {
        for (int i = 0; i < languageKeys.size(); i++) {
            if (languageKeys.get(i).equals(selectedLanguage)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the interface; otherwise the cast fails and is
            // rethrown with a clearer message.
            listener = (LanguageSelectionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Must implement LanguageSelectionDialogFragmentListener");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Cancelling, such as by touching outside the dialog, logs CLOSE with type OUTSIDE_BLUR.
        trackEvent("CLOSE", "success", null, null, "OUTSIDE_BLUR", null, 0, 0);
    }


    @SuppressLint("WrongViewCast")
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_language_selection, null);

        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
            // Back dismisses the dialog and returns false; every other key returns true, so it is
            // consumed and ignored.
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        return false;
                    } else return true;
                }
            });
            Window w = getDialog().getWindow();
            if (w != null) w.requestFeature(Window.FEATURE_NO_TITLE);
        }

        openedAt = System.currentTimeMillis();
        // Arguments must come from newInstance; the map is cast back to LinkedHashMap so its order
        // is kept.
        languageMap = (LinkedHashMap<String, String>) getArguments().getSerializable("language_map");
        selectedLanguage = getArguments().getString("selected_language");

        languageKeys = new ArrayList<>(languageMap.keySet());

        setCancelable(true);

        LanguageListAdapter adapter2 =
                new LanguageListAdapter(
                        getActivity(),
                        new ArrayList<String>(languageMap.values()));
        listView = view.findViewById(R.id.listview);
        // Assign adapter to ListView
        listView.setAdapter(adapter2);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                selectItem(position);
            }
        });
        // Preselects the row only when the passed key is in the map; otherwise nothing is checked
        // and Update shows the toast until a row is tapped.
        if (indexOfSelectedLanguage() > -1) selectItem(indexOfSelectedLanguage());

        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Logs CLOSE with type CANCEL before dismissing, while the fragment is still
               // attached for trackEvent.
               trackEvent("CLOSE", "success", null, null, "CANCEL", null, 0, 0);
                dismiss();
            }
        });

        TextView btnUpdate = view.findViewById(R.id.btn_update);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing, unknown or blank selection shows a toast and keeps the dialog open.
                // A real one reaches the listener with updatedOnBackend set to true.
                if (indexOfSelectedLanguage() > -1 && !selectedLanguage.trim().equals("")) {
                    listener.onLanguageSelected(selectedLanguage, languageMap.get(selectedLanguage), true);
                    dismiss();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.please_select_language), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Sent once per view creation, after every listener is in place.
        trackEvent("UI_RENDERED", "success", null, null, null, null, 0, 0);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // sessionTime carries the open duration, e.g. opened at 1000 ms and destroyed at 4500 ms
        // reports 3500.
        trackEvent("LOCALE_MODULE_PAGE", "success", null, null, null, null, 0, System.currentTimeMillis() - openedAt);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Restyled on every start: the window is dimmed at 0.7 behind the dialog and given a width
        // of 260 dp, converted to pixels, with content height.
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.dimAmount = 0.7f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialogWindow.setLayout((int) AppUtils.dpToPx(getActivity(), 260f), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public static LanguageSelectionDialogFragment newInstance(LinkedHashMap<String, String> languageMap, String selectedLang) {
        LanguageSelectionDialogFragment frag = new LanguageSelectionDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("language_map", languageMap);
        args.putString("selected_language", selectedLang);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Metadata always has source PROFILE_PAGE, adds type and value only when non-null, and adds
     * game_rule with source_nav AUTO only for a game rule; e.g. the Cancel button sends type
     * CANCEL and source PROFILE_PAGE. Nothing is sent when no activity is attached or it is
     * finishing.
     */
    private void trackEvent(String actionName, String result,
                                            HashMap attributes, String value, String type,
                                            String gameRule,
                                            long duration, long sessionTime) {

        HashMap eventMd = new HashMap<>();
        if (type != null) {
            eventMd.put("type", type);
        }
        if (value != null) {
            eventMd.put("value", value);
        }
        eventMd.put("source", "PROFILE_PAGE");
        if (gameRule != null) {
            eventMd.put("game_rule", gameRule);
            eventMd.put("source_nav", "AUTO");
        }
        if(getActivity() != null && !getActivity().isFinishing()) {
            Telemetry.logEventMapsSession(getActivity().getApplicationContext(), "LOCALE_MODULE",
                    actionName, "", "", duration, result, attributes, eventMd, sessionTime);
        }
    }
}
