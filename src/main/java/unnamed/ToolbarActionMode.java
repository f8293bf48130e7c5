/*
 * Action mode backed by an ActionBarContextView: title, subtitle, title-optional and custom view
 * calls are forwarded to that view, while menu work goes to the supplied ActionMode.Callback. It
 * owns a MenuBuilder whose callback is this object, so item selections and menu-mode changes come
 * back here, and finish reports destruction to the callback once.
 */
package unnamed;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public class ToolbarActionMode extends ActionMode implements MenuBuilder.Callback {
    /**
     * Used only to resolve string resource ids for setTitle and setSubtitle.
     */
    private Context context;
    private ActionBarContextView contextView;
    private ActionMode.Callback callback;
    private boolean finished;
    private MenuBuilder menu;
    private WeakReference<View> customViewRef;

    public ToolbarActionMode(Context context, ActionBarContextView contextView, ActionMode.Callback callback, boolean isFocusable) {
        this.context = context;
        this.contextView = contextView;
        this.callback = callback;
        // Built on the context view's context; setCallback(this) routes selections to
        // onMenuItemSelected and mode changes to onMenuModeChange.
        this.menu = new MenuBuilder(contextView.getContext()).setDefaultShowAsAction(1);
        this.menu.setCallback(this);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        contextView.setSubtitle(subtitle);
    }

    @Override
    public void setTitle(CharSequence title) {
        contextView.setTitle(title);
    }

    @Override
    public Menu getMenu() {
        return menu;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // A fresh inflater on each call, tied to the context view's context.
        return new SupportMenuInflater(contextView.getContext());
    }

    @Override
    public CharSequence getSubtitle() {
        return contextView.getSubtitle();
    }

    @Override
    public CharSequence getTitle() {
        return contextView.getTitle();
    }

    @Override
    public void invalidate() {
        // Re-runs onPrepareActionMode on the same menu so the callback can update its items.
        callback.onPrepareActionMode(this, menu);
    }

    @Override
    public boolean isTitleOptional() {
        return contextView.isTitleOptional();
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        // Prepares the menu again before opening the overflow so it shows current items.
        invalidate();
        contextView.showOverflowMenu();
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return this.callback.onActionItemClicked(this, item);
    }

    @Override
    public void setSubtitle(int resId) {
        setSubtitle(context.getString(resId));
    }

    @Override
    public void setTitle(int resId) {
        setTitle(context.getString(resId));
    }

    @Override
    public void setTitleOptionalHint(boolean titleOptional) {
        super.setTitleOptionalHint(titleOptional);
        contextView.setTitleOptional(titleOptional);
    }

    @Override
    public View getCustomView() {
        // Held weakly; null when nothing was set or the view has been collected.
        return customViewRef != null ? customViewRef.get() : null;
    }

    @Override
    public void setCustomView(View view) {
        contextView.setCustomView(view);
        customViewRef = view != null ? new WeakReference<>(view) : null;
    }

    @Override
    public void finish() {
        // The flag makes repeat calls no-ops, so onDestroyActionMode runs at most once.
        if (!finished) {
            finished = true;
            contextView.sendAccessibilityEvent(32);
            callback.onDestroyActionMode(this);
        }
    }
}
