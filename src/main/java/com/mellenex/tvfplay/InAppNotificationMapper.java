/*
 * Maps one data-binding layout, inapp_notification, to its generated binding class for the data
 * binding runtime. A layout id is first turned into a local constant through a sparse array, and
 * then the root view's tag is checked against the expected layout tag before a binding is built.
 * getLayoutId does the reverse lookup from tag to layout id. collectDependencies adds the base
 * adapters mapper so that its bindings are resolved too.
 */
package com.mellenex.tvfplay;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import unnamed.InAppNotificationBinding;

public class InAppNotificationMapper extends DataBinderMapper {
    /**
     * Local constants start at 1 because SparseIntArray.get returns 0 for an unknown key, so 0
     * means the layout is not handled here.
     */
    private static final int LAYOUT_INAPPNOTIFICATION = 1;
    private static final SparseIntArray layoutIds = new SparseIntArray(1);

    static {
        layoutIds.put(R.layout.inapp_notification, LAYOUT_INAPPNOTIFICATION);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int localizedLayoutId = layoutIds.get(layoutId);
        // Unknown layout ids give 0 and fall through to return null, which lets other mappers
        // handle them.
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_INAPPNOTIFICATION: {
                    // Only the tag of the layout's first configuration is accepted; any other tag
                    // on a known layout throws instead of returning null.
                    if ("layout/inapp_notification_0".equals(tag)) {
                        return new InAppNotificationBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for inapp_notification is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // The switch has no cases, so for a known layout with a tagged first view this method
            // still returns null.
            switch (localizedLayoutId) {
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Reverse of the lookup in getDataBinder: any other tag, null included, gives 0.
        return "layout/inapp_notification_0".equals(tag) ? R.layout.inapp_notification : 0;
    }

    /** The app declares no binding variables by BR id. */
    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
