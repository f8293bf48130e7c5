/*
 * Base for fragments that show an empty-state block: onViewCreated looks up the text, icon and
 * container views, and subclasses then fill and toggle them. The toggles skip a missing container,
 * while showEmptyState needs both tvEmpty and ivEmpty to exist in the layout.
 */
package fragments.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mellenex.tvfplay.R;

public abstract class EmptyStateFragment extends Fragment {
    /**
     * Package-private, so subclasses in this package use the views directly.
     */
    TextView tvEmpty;
    ImageView ivEmpty;
    LinearLayout linEmptyHead;

    public void showEmptyState(String text, @DrawableRes int icon) {
        tvEmpty.setText(text);
        ivEmpty.setImageResource(icon);
    }

    public void hideEmptyContainer() {
        if (linEmptyHead != null) {
            linEmptyHead.setVisibility(View.GONE);
        }
    }

    public void showEmptyContainer() {
        if (linEmptyHead != null) {
            linEmptyHead.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
        ivEmpty = (ImageView) view.findViewById(R.id.ivEmpty);
        linEmptyHead = (LinearLayout) view.findViewById(R.id.linEmptyHead);
    }
}
