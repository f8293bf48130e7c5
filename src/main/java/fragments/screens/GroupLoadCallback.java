/*
 * Moves the one-at-a-time group load forward after each group request ends, success or failure,
 * driving GroupLoader through the fragment's shared groupIndex.
 */
package fragments.screens;

import android.view.View;

class GroupLoadCallback implements SearchFragment.GroupLoadListener {
    final GroupLoader loader;

    GroupLoadCallback(GroupLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onLoaded(int position) {
        loader.fragment.groupIndex++;
        loader.fragment.adapter.notifyDataSetChanged();
        // Example: with two groups, groupIndex becomes 1 and the loader is reposted; at 2 the
        // chain stops.
        if (loader.list.size() > loader.fragment.groupIndex) {
            loader.handler.post(loader.fragment.groupLoader);
        } else if (loader.fragment.recyclerView.getVisibility() != View.VISIBLE) {
            loader.fragment.setSectionVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
        }
    }
}
