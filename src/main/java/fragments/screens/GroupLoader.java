/*
 * Runs one step of the group chain: it appends a placeholder row for the group at the fragment's
 * groupIndex and requests that group's content to fill it.
 */
package fragments.screens;

import android.os.Handler;

import customobjects.responces.search.SearchGroupResults;

import java.util.ArrayList;

import unnamed.ResultItem;

class GroupLoader implements Runnable {
    final SearchFragment fragment;
    final ArrayList list;
    final Handler handler;

    GroupLoader(SearchFragment fragment, ArrayList list, Handler handler) {
        this.fragment = fragment;
        this.list = list;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Count before the append, so this is the placeholder's index.
        int position = fragment.adapter.getItemCount();
        SearchGroupResults results = (SearchGroupResults) list.get(fragment.groupIndex);
        fragment.adapter.addItem(new ResultItem("", 4, ""));
        fragment.loadGroupContent(results, position, new GroupLoadCallback(this));
    }
}
