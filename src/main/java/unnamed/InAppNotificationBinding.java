/*
 * Binds an InAppResponse into the views of the in-app notification layout. The constructor hands
 * the found views to the parent binding and schedules a first bind. setResponse and setVariable
 * store the response, mark the binding dirty and request a rebind. executeBindings then clears the
 * flag and copies the payload's title, description and button label into three text views.
 */
package unnamed;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.model.InAppResponse;

/**
 * The binding of layout inapp_notification (what the data-binding compiler makes for it): its
 * views by id, and the response's title, description and button label bound into them.
 */
public class InAppNotificationBinding extends InAppResponseBinding {
    private boolean dirty = true;

    public InAppNotificationBinding(DataBindingComponent bindingComponent, View root) {
        // The arguments must follow the parent constructor's order. The 0 is the number of
        // observable local fields, and there are none.
        super(bindingComponent, root, 0, root.findViewById(R.id.title_text), root.findViewById(R.id.close_button),
                null, root.findViewById(R.id.ivContentInAppNotification), root.findViewById(R.id.container),
                root.findViewById(R.id.price_text), root.findViewById(R.id.action_text));
        root.setTag(null);
        // Tags the root view with this binding so the data-binding library can find the binding
        // from the view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setResponse(@Nullable InAppResponse response) {
        this.response = response;
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // variableId is ignored, so any InAppResponse is accepted. A null variable fails
        // instanceof and returns false.
        if (variable instanceof InAppResponse) {
            setResponse((InAppResponse) variable);
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observable fields, no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        // With a null response or payload, the flag is still cleared, but the views keep whatever
        // text they had before.
        if (response != null && response.getPayload() != null) {
            titleText.setText(response.getPayload().getMessage_title());
            priceText.setText(response.getPayload().getMessage_description());
            actionText.setText(response.getPayload().getButton_label());
        }
    }
}
