package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Rows of the language picker in LanguageSelectionDialogFragment: one checkable line per language
 * name, in the order given.
 */
public class LanguageListAdapter extends ArrayAdapter<String> {
    public LanguageListAdapter(Context context, ArrayList<String> languageNames) {
        super(context, android.R.layout.simple_list_item_single_choice, languageNames);
    }
}
