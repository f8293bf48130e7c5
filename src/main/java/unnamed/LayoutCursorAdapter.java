package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates rows and drop-down rows from one layout resource, with binding left to subclasses.
 */
public abstract class LayoutCursorAdapter extends android.widget.CursorAdapter {

    /**
     * Constructor.
     *
     * @param context      This is used to inflate the views.
     * @param layoutRes    layout resource
     * @param c            Reference to a cursor.
     * @param autoRequery  Flag passed on to the base adapter.
     */
    @Deprecated
    public LayoutCursorAdapter(Context context, int layoutRes, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        // Both rows and drop-downs use this layout, and the shown code sets these fields only
        // here.
        layoutResource = dropDownResource = layoutRes;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Instantiates new view from the provided layout resource to represent an entry.
     *
     * @param context The adapter context.
     * @param cursor  The current source cursor.
     * @param parent  The adapters group view.
     * @return The new view.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing the parent applies its layout params, and false leaves attaching to the adapter
        // view.
        return inflater.inflate(layoutResource, parent, false);
    }

    /**
     * Instantiates new view from the provided layout resource to define the dropDown view.
     *
     * @param context The adapter context.
     * @param cursor  The current source cursor.
     * @param parent  The adapters group view.
     * @return The new view.
     */
    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(dropDownResource, parent, false);
    }

    private int layoutResource;
    private int dropDownResource;
    private LayoutInflater inflater;
}
