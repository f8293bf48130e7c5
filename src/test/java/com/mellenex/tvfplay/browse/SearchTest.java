/*
 * Exercises the search tab: suggestions while typing, submitted searches, results that open the
 * series landing or set the episode route, recent searches, the empty and no-match states, and
 * voice input delivered through onActivityResult. Search rows are child fragments, so the helpers
 * walk the view tree for shown text, for the tile that holds a text, or for the first
 * RecyclerView. Tests wait on the texts list for the landing or the results to appear. The
 * server's request log shows that an empty query sends no search request.
 */
package com.mellenex.tvfplay.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.ui.fragments.season.SeasonLandingFragment;

import fragments.screens.SearchFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** The search tab, once its landing shows the channels and the server's groups. */
    private static SearchFragment search(Home home) {
        // Tab 2 is search; its landing is ready once the CHANNELS header and the Series and
        // Episodes groups are all shown.
        home.tab(2);
        SearchFragment search = home.shown(SearchFragment.class);
        TestBackend.until(() -> texts(search.getView()).containsAll(Arrays.asList("CHANNELS", "Series", "Episodes")));
        return search;
    }

    private static void type(SearchFragment search, String text) {
        EditText field = search.getView().findViewById(R.id.search_edit_text);
        // Focuses the field before setting the text, then settles 600 ms so whatever the typing
        // sets off can run before the caller checks.
        field.requestFocus();
        field.setText(text);
        TestBackend.settle(600);
    }

    private static void submit(SearchFragment search, String text) {
        // An empty text is not typed, so the search action fires on whatever the field already
        // holds.
        if (!text.isEmpty()) type(search, text);
        ((EditText) search.getView().findViewById(R.id.search_edit_text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The shown texts under a view, in order. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden view adds nothing, and neither do its children, so only shown text is listed,
        // depth first in child order.
        if (view == null || view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Taps the list tile that shows the text. */
    private static void tap(View root, String text) {
        View view = find(root, text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        view.performClick();
        TestBackend.settle(300);
    }

    private static View find(View view, String text) {
        // Searches depth first and returns the first view whose whole text equals the given one,
        // or null.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The picture tiles of a search row's own list. */
    private static RecyclerView tiles(Fragment row) {
        // The first RecyclerView under the row's view, found depth first.
        return list(row.getView());
    }

    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static String openedSeries(Home home) {
        // The landing's series_id argument tells which series was opened.
        return home.shown(SeasonLandingFragment.class).getArguments().getString("series_id");
    }

    @Test
    public void typingPartOfASeriesTitleSuggestsItAndItsEpisodesEachInItsOwnRow() throws Exception {
        Home home = Home.start();
        SearchFragment search = search(home);
        type(search, "hoste");
        RecyclerView list = search.getView().findViewById(R.id.search_list);
        // Exactly two suggestion rows, one showing only the text Series and the other only
        // Episodes.
        TestBackend.until(() -> list.getChildCount() == 2 && texts(list.getChildAt(0)).equals(Arrays.asList("Series"))
                && texts(list.getChildAt(1)).equals(Arrays.asList("Episodes")));

        // Suggestion rows are child fragments tagged SEARCH_AUTO_GROUP followed by the group name;
        // "hoste" matches 1 series and 3 episodes.
        RecyclerView series = tiles(search.getChildFragmentManager().findFragmentByTag("SEARCH_AUTO_GROUPSeries"));
        assertEquals(1, series.getAdapter().getItemCount());
        assertEquals(3, tiles(search.getChildFragmentManager().findFragmentByTag("SEARCH_AUTO_GROUPEpisodes")).getAdapter().getItemCount());
        // Clicking the single series tile opens the landing for series 101.
        series.getChildAt(0).performClick();
        assertEquals("101", openedSeries(home));
    }

    @Test
    public void aSuggestionRowScrolledToItsEndShowsTheQuerysNextPage() throws Exception {
        SearchFragment search = search(Home.start());
        type(search, "a"); // six episodes match; a suggestion row holds five
        TestBackend.until(() -> search.getChildFragmentManager().findFragmentByTag("SEARCH_AUTO_GROUPEpisodes") != null);
        RecyclerView episodes = tiles(search.getChildFragmentManager().findFragmentByTag("SEARCH_AUTO_GROUPEpisodes"));
        // Scrolling to the last tile should bring the query's next page; the wait ends when the
        // last item's view type is no longer 0, and the count is then 6.
        episodes.scrollToPosition(episodes.getAdapter().getItemCount() - 1);
        TestBackend.until(() -> episodes.getAdapter().getItemViewType(episodes.getAdapter().getItemCount() - 1) != 0);
        assertEquals(6, episodes.getAdapter().getItemCount());
    }

    @Test
    public void searchingListsTheSeriesWithItsEpisodesAndTheyOpenTheLandingOrTheEpisodeRoute() throws Exception {
        Home home = Home.start();
        SearchFragment search = search(home);
        submit(search, "Hostel");
        // Submitted results label each group with its count, here Series (1) and Episodes (3).
        TestBackend.until(() -> texts(search.getView()).contains("Series (1)"));
        List<String> shown = texts(search.getView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Hostel Nights", "Episodes (3)", "Move-in Day", "The Curfew", "Second Year")));

        TestBackend.settle(1000);
        tap(search.getView(), "Hostel Nights");
        assertEquals("101", openedSeries(home));

        Home other = Home.start(); // the search screen's rows don't come back after a result
        SearchFragment again = search(other);
        submit(again, "Hostel");
        TestBackend.until(() -> texts(again.getView()).contains("Series (1)"));
        TestBackend.settle(1000);
        tap(again.getView(), "Move-in Day");
        // Tapping an episode result opens no landing but sets the host's target route with the
        // episode's id.
        TestBackend.until(() -> other.activity.getTargetFragmentRoute() != null);
        assertEquals("10111", other.activity.getTargetFragmentRoute().getString("episode_id"));
    }

    @Test
    public void anOpenedResultGoesToTheUsersRecentSearchesAndTheLandingShowsIt() throws Exception {
        Home home = Home.start();
        SearchFragment search = search(home);
        submit(search, "hostel");
        TestBackend.until(() -> texts(search.getView()).contains("Hostel Nights"));
        tap(search.getView(), "Hostel Nights");
        openedSeries(home);
        // Opening the series result stores series:101 among the user's recent searches.
        TestBackend.until(() -> home.user.recentSearches().contains("series:101"));
        TestBackend.settle(1000);

        home.activity.onBackPressed();
        SearchFragment again = home.shown(SearchFragment.class);
        TestBackend.settle(300);
        // After a query the mic-and-close button clears it, and the landing comes back with RECENT
        // SEARCHES.
        again.getView().findViewById(R.id.btn_mic_and_close).performClick();
        TestBackend.until(() -> texts(again.getView()).contains("RECENT SEARCHES"));
        Fragment recent = null;
        // The recent row is the child fragment whose view shows that header; if several match, the
        // last one wins.
        for (Fragment f : again.getChildFragmentManager().getFragments()) {
            if (f.getView() != null && texts(f.getView()).contains("RECENT SEARCHES")) recent = f;
        }
        tiles(recent).getChildAt(0).performClick();
        assertEquals("101", openedSeries(home));
    }

    @Test
    public void anEmptyQuerySearchesNothingAndTheLandingStays() throws Exception {
        BackendServer server = TestBackend.get();
        SearchFragment search = search(Home.start());
        // Notes how many requests are logged so far, so only the ones sent after the empty submit
        // are checked.
        int before = server.requestLog().size();
        submit(search, "");
        TestBackend.settle(1000);
        assertTrue(server.requestLogSince(before).stream().noneMatch(l -> l.contains("/search/content/")));
        assertTrue(texts(search.getView()).containsAll(Arrays.asList("CHANNELS", "Series", "Episodes")));
    }

    @Test
    public void aQueryMatchingNothingShowsTheEmptyState() throws Exception {
        SearchFragment search = search(Home.start());
        type(search, "qqzz");
        TextView message = search.getView().findViewById(R.id.txtNoResultMessage);
        TestBackend.until(() -> message.getVisibility() == View.VISIBLE);
        // Typing an unmatched query shows the message with the query quoted; submitting another
        // unmatched query shows the longer suggestion text instead.
        assertEquals("No results found for \"qqzz\"", message.getText().toString());

        submit(search, "qqzzx");
        TestBackend.until(() -> texts(search.getView()).contains("We couldn't find anything for \"qqzzx\". You may like these instead."));
    }

    @Test
    public void aSpokenQueryIsSearchedAndCancellingTheVoiceInputLeavesTheMicButton() throws Exception {
        SearchFragment search = search(Home.start());
        View mic = search.getView().findViewById(R.id.btn_mic_and_close);
        mic.performClick();
        // Hands the voice result straight to the screen under request code 102; a cancel must
        // leave the button tagged MIC.
        search.onActivityResult(102, Activity.RESULT_CANCELED, null);
        assertEquals("MIC", mic.getTag());

        mic.performClick();
        // A recognised "Hostel" is searched like a submitted query, and the button is then tagged
        // CLOSE.
        search.onActivityResult(102, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Hostel"))));
        TestBackend.until(() -> texts(search.getView()).contains("Series (1)"));
        assertEquals("CLOSE", mic.getTag());
    }
}
