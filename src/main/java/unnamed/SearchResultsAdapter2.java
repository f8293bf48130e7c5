/*
 * Feeds a RecyclerView of search rows in which each item's duration field holds a numeric type
 * code; that code picks both the row layout and how the row is filled. Simple rows (title,
 * history, autocomplete, no result) get their text set directly. Section rows carry JSON in the
 * item's title and thumbnail fields, which Gson parses on each bind. The parsed data goes to a
 * child fragment placed into the row's container view through the host fragment's child
 * FragmentManager. Taps on history and autocomplete rows go back through SearchItemListener with
 * the item's title and url.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mellenex.tvfplay.R;

import customobjects.responces.search.SearchCategoryResponse;
import customobjects.responces.search.SearchGroupContentData;
import customobjects.responces.search.SearchGroupResults;
import customobjects.responces.search.SearchQueryContentData;
import customobjects.responces.search.SearchQueryContentResults;
import customobjects.responces.search.SearchRecentData;

import fragments.screens.SearchResultsFragment;
import fragments.screens.SearchTabsFragment;

import java.util.ArrayList;

public class SearchResultsAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Used for the highlight color. It is also one of the two values every show method checks for
     * null before touching fragments.
     */
    private Context context;
    /**
     * This list is public, so callers can edit rows directly. Edits made that way skip the notify
     * calls that addItem, updateItem and clear make, so the caller has to notify the adapter
     * itself.
     */
    public ArrayList<ResultItem> items;
    private SearchItemListener listener;
    /**
     * The host fragment whose child FragmentManager receives the per-row section fragments; their
     * container views sit inside this list's rows.
     */
    private Fragment fragment;

    /**
     * Text to highlight in autocomplete rows. It starts empty, and an empty query leaves the
     * highlight span zero characters wide.
     */
    private String query = "";

    /**
     * The list starts empty. The listener has to be non-null before a history or autocomplete row
     * is tapped, because the click handlers call it without a check.
     */
    public SearchResultsAdapter2(Context context, Fragment fragment, SearchItemListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = new ArrayList<>();
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's duration doubles as the view type code that onCreateViewHolder switches on: 0
        // title, 1 history, 2 autocomplete, 3 and 6 channel section, 4 group section, 5 recent, 7
        // suggestion, 8 query section, 9 no result.
        return items.get(position).getDuration();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        // The item is found through the holder's current adapter position rather than the position
        // argument; during a normal bind the two are equal.
        final ResultItem item = items.get(holder.getAdapterPosition());
        Log.d("ordercheck_positin",""+holder.getAdapterPosition());
        Log.d("OrderCheck", "item=>" + item.getTitle());
        if (holder instanceof AutoCompleteViewHolder) {
            final AutoCompleteViewHolder autoCompleteHolder = (AutoCompleteViewHolder) holder;
            // The item rides on the container's tag, and the click handler reads it back from the
            // view. A recycled view therefore reports the item it was most recently bound to, not
            // one captured when the listener was first made.
            autoCompleteHolder.container.setTag(item);
            autoCompleteHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResultItem resultItem = (ResultItem) v.getTag();
                    listener.onItemSelected(resultItem.getTitle(), resultItem.getUrl());
                }
            });

            // The plain title is set first. It is replaced by the spanned copy below only when the
            // query is found in the title.
            autoCompleteHolder.text.setText(item.getTitle());
            Spannable wordtoSpan = new SpannableString(item.getTitle());
            // The search ignores case because both sides are lowercased before indexOf. Example:
            // title "Pitch Perfect" and query "PER" give start 6 and end 6 + 3 = 9, so characters
            // 6 to 8 ("Per") are colored.
            int startIndex = item.getTitle().toLowerCase().indexOf(query.toLowerCase());
            int endIndex = 0;

            // The end is computed only for a non-empty query. With an empty query, indexOf returns
            // 0 and the end stays 0, so the span covers nothing.
            if (query.length() > 0) {
                endIndex = item.getTitle().toLowerCase().indexOf(query.toLowerCase()) + query.length();
            }
            // A negative start means the query is not in the title, so the plain text set above is
            // kept.
            if (startIndex >= 0) {
                wordtoSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white_100_alpha)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                autoCompleteHolder.text.setText(wordtoSpan);
            }

        } else if (holder instanceof TitleViewHolder) {
            // Title rows are headers only: they get text, but no tag or click listener.
            TitleViewHolder titleHolder = (TitleViewHolder) holder;
            titleHolder.text.setText(item.getTitle());
        } else if (holder instanceof HistoryViewHolder) {
            // History rows handle clicks the same way as autocomplete rows but show the title
            // without highlighting.
            HistoryViewHolder historyHolder = (HistoryViewHolder) holder;
            historyHolder.container.setTag(item);
            historyHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResultItem resultItem = (ResultItem) v.getTag();
                    listener.onItemSelected(resultItem.getTitle(), resultItem.getUrl());
                }
            });
            historyHolder.text.setText(item.getTitle());
        } else if (holder instanceof RowSectionViewHolder) {
            RowSectionViewHolder rowHolder = (RowSectionViewHolder) holder;
            // Section rows keep their payload as JSON text: the title holds the group content and
            // the thumbnail holds the group description. Gson parses both again on every bind, and
            // a null or empty title parses to null, which leaves the row blank.
            if (item.getDuration() == 4) {
                SearchGroupContentData data = new Gson().fromJson(item.getTitle(), SearchGroupContentData.class);
                SearchGroupResults results = new Gson().fromJson(item.getThumbnail(), SearchGroupResults.class);
                // Only data is null-checked. results is passed on as it is, and showSearchGroup
                // reads its id inside a try, so a missing thumbnail ends in that method's catch.
                if (data != null) {
                    showSearchGroup(data, rowHolder, results);
                }


            }
        } else if (holder instanceof SuggestionSectionViewHolder) {
            // Parsing and attaching are wrapped, so malformed JSON in this row prints a stack
            // trace instead of propagating out of the bind.
            try {
                SuggestionSectionViewHolder suggestionHolder = (SuggestionSectionViewHolder) holder;
                if (item.getDuration() == 7) {
                    SearchQueryContentResults data = new Gson().fromJson(item.getTitle(), SearchQueryContentResults.class);
                    SearchGroupResults results = new Gson().fromJson(item.getThumbnail(), SearchGroupResults.class);
                    if (data != null) {
                        showSearchAutoGroup(data, suggestionHolder, results);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (holder instanceof SectionViewHolder) {
            SectionViewHolder rowHolder = (SectionViewHolder) holder;
            // Query section rows take the search text from the item's subtitle, not from the
            // adapter's query field.
            if (item.getDuration() == 8) {
                SearchQueryContentData data = new Gson().fromJson(item.getTitle(), SearchQueryContentData.class);
                if (data != null) {
                    showChannelQueryGroup(data, rowHolder, item.getSubtitle());
                }
            }


        } else if (holder instanceof RecentSectionViewHolder) {
            RecentSectionViewHolder rowHolder = (RecentSectionViewHolder) holder;
            // This branch has no try, so malformed JSON in a recent row throws out of
            // onBindViewHolder. The type check below always passes, because only code 5 creates
            // this holder.
            SearchRecentData data = new Gson().fromJson(item.getTitle(), SearchRecentData.class);
            if (data != null) {
                if (item.getDuration() == 5) {
                    showRecentGroup(data, rowHolder);
                }
            }

        } else if (holder instanceof ChannelSectionViewHolder) {
            try {
                ChannelSectionViewHolder rowHolder = (ChannelSectionViewHolder) holder;
                // One holder type serves two codes. Code 3 carries a category response and code 6
                // carries query content results, and each goes to its own show method with its own
                // fragment tag.
                if (item.getDuration() == 3) {
                    SearchCategoryResponse data = new Gson().fromJson(item.getTitle(), SearchCategoryResponse.class);
                    if (data != null) {
                        showChannelGroup(data, rowHolder);
                    }
                } else if (item.getDuration() == 6) {
                    SearchQueryContentResults data = new Gson().fromJson(item.getTitle(), SearchQueryContentResults.class);
                    if (data != null) {
                        showChannelAutoGroup(data, rowHolder);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if (holder instanceof NoResultViewHolder){
            NoResultViewHolder noResultViewHolder =(NoResultViewHolder)holder;
            if (item.getDuration() == 9) {
                // No-result rows show the item's title as the message text.
                noResultViewHolder.text.setText(item.getTitle());
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Picks the layout and holder from the type code returned by getItemViewType. Codes 3 and
        // 6 inflate the same channel layout and holder.
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_auto_complete_v2, parent, false);
            AutoCompleteViewHolder holder = new AutoCompleteViewHolder(view);
            return holder;
        } else if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_title_v2, parent, false);
            TitleViewHolder holder = new TitleViewHolder(view);
            return holder;

        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_history_v2, parent, false);
            HistoryViewHolder holder = new HistoryViewHolder(view);
            return holder;

        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_fragment_section, parent, false);
            RowSectionViewHolder holder = new RowSectionViewHolder(view);
            return holder;
        } else if (viewType == 5) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_recent_search_fragment_section, parent, false);
            RecentSectionViewHolder holder = new RecentSectionViewHolder(view);
            return holder;
        } else if (viewType == 3) {
            // If inflating the channel layout throws, the stack trace is printed and control falls
            // through to the final return.
            try {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_channel_fragment_section, parent, false);
                ChannelSectionViewHolder holder = new ChannelSectionViewHolder(view);
                return holder;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (viewType == 6) {
            try {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_channel_fragment_section, parent, false);
                ChannelSectionViewHolder holder = new ChannelSectionViewHolder(view);
                return holder;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (viewType == 7) {
            try {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_fragment_suggestion_section, parent, false);
                SuggestionSectionViewHolder holder = new SuggestionSectionViewHolder(view);
                return holder;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (viewType == 8) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_query_fragment_section, parent, false);
            SectionViewHolder holder = new SectionViewHolder(view);
            return holder;

        }else if(viewType == 9){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_no_result_view, parent, false);
            NoResultViewHolder holder = new NoResultViewHolder(view);
            return holder;
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so an item's id changes whenever rows before it are added or
        // removed.
        return i;
    }

    /**
     * Replaces one row in place and passes the new item as the change payload. A position at or
     * past the end of the list is ignored. The rebind runs the two-argument onBindViewHolder
     * through RecyclerView's default payload overload.
     */
    public void updateItem(int position, ResultItem i) {

        if (position < items.size()) {
            items.set(position, i);
            notifyItemChanged(position, i);
        }

    }

    /**
     * Appends the item and then invalidates every row. Each bound section row therefore re-parses
     * its JSON and reruns its fragment transaction, not only the new row.
     */
    public void addItem(ResultItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * Empties the list and redraws. Child fragments already added to the host's child
     * FragmentManager are not removed here.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public interface SearchItemListener {
        void onItemSelected(String title, String url);
    }

    /**
     * This is the steps every replace-based show method follows. It builds a child fragment from
     * the parsed data, then pops the child back stack to the last entry named with this method's
     * tag; flag 0 keeps that entry, and nothing is popped if no entry has the name. It then
     * replaces whatever sits in the holder's container and pushes a new entry under the same tag.
     * Both the pop and the commit run later, after the bind returns.
     */
    private void showChannelQueryGroup(SearchQueryContentData queryData, SectionViewHolder holder, String query) {

        try {

            // Nothing happens unless both context and the host fragment are set. Any exception
            // thrown inside is printed and not rethrown.
            if (context != null && fragment != null) {

                String TAG = "CHANNEL_QUERY_GROUP";
                // The container id comes from the holder's querySection view, and the fragment
                // manager looks that id up in the host fragment's view hierarchy.
                SearchTabsFragment searchChannelsGroupFragment = SearchTabsFragment.newInstance(queryData, query);
                androidx.fragment.app.FragmentManager childFragmentManager = this.fragment.getChildFragmentManager();
                childFragmentManager.popBackStack(TAG, 0);
                childFragmentManager.findFragmentByTag(TAG);
                androidx.fragment.app.FragmentTransaction transaction = childFragmentManager.beginTransaction();
                if (transaction != null && searchChannelsGroupFragment != null && holder != null && holder.querySection != null) {
                    transaction.replace(holder.querySection.getId(), searchChannelsGroupFragment, TAG);
                    transaction.addToBackStack(TAG);
                    transaction.commit();
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 6 rows go through the same pop, replace and push steps, under the tag
     * CHANNEL_AUTO_GROUP and into the holder's channelSection container.
     */
    private void showChannelAutoGroup(SearchQueryContentResults queryContentResults, ChannelSectionViewHolder holder) {

        try {

            if (context != null && fragment != null) {

                String TAG = "CHANNEL_AUTO_GROUP";
                SearchResultsFragment searchChannelsGroupFragment = SearchResultsFragment.newInstance(queryContentResults);
                androidx.fragment.app.FragmentManager childFragmentManager = this.fragment.getChildFragmentManager();
                childFragmentManager.popBackStack(TAG, 0);
                childFragmentManager.findFragmentByTag(TAG);
                androidx.fragment.app.FragmentTransaction transaction = childFragmentManager.beginTransaction();
                if (transaction != null && searchChannelsGroupFragment != null && holder != null && holder.channelSection != null) {
                    transaction.replace(holder.channelSection.getId(), searchChannelsGroupFragment, TAG);
                    transaction.addToBackStack(TAG);
                    transaction.commit();
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 3 rows share the channelSection container with code 6 but use a different tag,
     * CHANNEL_GROUP. Popping to one tag leaves entries under the other tag in place.
     */
    private void showChannelGroup(SearchCategoryResponse categoryResponse, ChannelSectionViewHolder holder) {

        try {

            if (context != null && fragment != null) {

                String TAG = "CHANNEL_GROUP";
                SearchResultsFragment searchChannelsGroupFragment = SearchResultsFragment.newInstance(categoryResponse);
                androidx.fragment.app.FragmentManager childFragmentManager = this.fragment.getChildFragmentManager();
                childFragmentManager.popBackStack(TAG, 0);
                androidx.fragment.app.FragmentTransaction transaction = childFragmentManager.beginTransaction();
                if (transaction != null && searchChannelsGroupFragment != null && holder != null && holder.channelSection != null) {
                    transaction.replace(holder.channelSection.getId(), searchChannelsGroupFragment, TAG);
                    transaction.addToBackStack(TAG);
                    transaction.commit();
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recent rows differ from the other sections. The fragment replaces the container contents
     * with no tag and no back stack entry. commitAllowingStateLoss lets the commit proceed even
     * after the host's state is saved, but that change is not kept across a state restore.
     */
    private void showRecentGroup(SearchRecentData group, RecentSectionViewHolder holder) {

        try {

            if (context != null && fragment != null) {

                String TAG = "RECENT_GROUP";
                SearchResultsFragment searchGroupFragment = SearchResultsFragment.newInstance(group);
                androidx.fragment.app.FragmentManager childFragmentManager = this.fragment.getChildFragmentManager();
                childFragmentManager.popBackStack(TAG, 0);
                androidx.fragment.app.FragmentTransaction transaction = childFragmentManager.beginTransaction();
                if (transaction != null && searchGroupFragment != null && holder != null && holder.recentSection != null) {
                    transaction.replace(holder.recentSection.getId(), searchGroupFragment);
                    transaction.commitAllowingStateLoss();
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tag includes the group's name, so each suggestion group keeps its own back stack entry.
     * For example, "SEARCH_AUTO_GROUP" plus "Movies" gives "SEARCH_AUTO_GROUPMovies". A null
     * groupResults throws on getName and, like any other failure here, is caught with nothing
     * printed.
     */
    private void showSearchAutoGroup(SearchQueryContentResults results, SuggestionSectionViewHolder holder, SearchGroupResults groupResults) {

        try {

            if (context != null && fragment != null) {

                String TAG = "SEARCH_AUTO_GROUP" + groupResults.getName();
                SearchResultsFragment searchGroupFragment = SearchResultsFragment.newInstance(results, groupResults);
                androidx.fragment.app.FragmentManager childFragmentManager = this.fragment.getChildFragmentManager();
                childFragmentManager.popBackStack(TAG, 0);
                androidx.fragment.app.FragmentTransaction transaction = childFragmentManager.beginTransaction();
                if (transaction != null && searchGroupFragment != null && holder != null && holder.suggestionSection != null) {
                    transaction.replace(holder.suggestionSection.getId(), searchGroupFragment, TAG);
                    transaction.addToBackStack(TAG);
                    transaction.commit();
                }


            }

        } catch (Exception e) {


        }
    }

    /**
     * Code 4 rows add a fragment rather than replace one, keyed by group id; id "12" gives the tag
     * "SEARCH_GROUP_12". On API 21 and up, a fragment is added only when none with that tag exists
     * yet. Below 21, every bind adds another fragment with an unnamed back stack entry.
     */
    private void showSearchGroup(SearchGroupContentData group, RowSectionViewHolder holder, SearchGroupResults groupResults) {

        try {

            if (context != null && fragment != null) {

                String TAG = "SEARCH_GROUP_" + groupResults.getId();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    SearchResultsFragment searchGroupFragment = SearchResultsFragment.newInstance(group,groupResults);
                    androidx.fragment.app.FragmentManager childFragmentManager = this.fragment.getChildFragmentManager();

                    // findFragmentByTag sees fragments from transactions that have already run. A
                    // commit made moments ago is not visible yet, because commit() executes later.
                    if (childFragmentManager.findFragmentByTag(TAG) == null) {
                        androidx.fragment.app.FragmentTransaction transaction = childFragmentManager.beginTransaction();
                        if (transaction != null && searchGroupFragment != null && holder != null && holder.rowSection != null) {
                            transaction.add(holder.rowSection.getId(), searchGroupFragment, TAG);
                            transaction.addToBackStack(TAG);
                            transaction.commit();
                        }
                    }
                }else{
                    SearchResultsFragment searchGroupFragment = SearchResultsFragment.newInstance(group,groupResults);
                    androidx.fragment.app.FragmentManager childFragmentManager = this.fragment.getChildFragmentManager();
                    androidx.fragment.app.FragmentTransaction transaction = childFragmentManager.beginTransaction();
                    if (transaction != null && searchGroupFragment != null && holder != null && holder.rowSection != null) {
                        transaction.add(holder.rowSection.getId(), searchGroupFragment, TAG);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }


            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * A header row; it keeps only the title text view.
     */
    private static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        TitleViewHolder(View itemView) {
            super(itemView);
            LinearLayout container = itemView.findViewById(R.id.search_title_container);
            text = itemView.findViewById(R.id.search_title_text);
        }
    }

    private static class HistoryViewHolder extends RecyclerView.ViewHolder {
        /**
         * The container receives the click listener and the item tag, and the text view shows the
         * title.
         */
        LinearLayout container;
        TextView text;

        HistoryViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.search_history_container);
            text = itemView.findViewById(R.id.search_history_text);
        }
    }

    /**
     * An autocomplete row with the same pair of views as the history row, taken from the
     * autocomplete layout.
     */
    private static class AutoCompleteViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView text;

        AutoCompleteViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.search_auto_complete_container);
            text = itemView.findViewById(R.id.search_auto_complete_text);
        }
    }

}
