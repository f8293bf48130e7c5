/*
 * Tests the content preview that opens from the home play feed when feed autoplay is off. Each
 * test saves the autoplay preference as false, starts the home host, taps the first video tile in
 * the feed and finds the preview parent, whose resumed child page is the current preview. The
 * tests check that the page's watch-now control routes the host to the episode, that loading a
 * feed page while on the last preview page leaves the more list empty, and that comment events
 * update the page's count text.
 */
package com.mellenex.tvfplay.browse;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mellenex.tvfplay.ContentPreviewParentFragment;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.TestBackend;
import com.mellenex.tvfplay.model.viewmodel.PlayfeedViewModel;

import customobjects.responces.playfeed.PlayFeedResult;

import fragments.screens.ContentPreviewFragment;
import fragments.screens.PlayFeedFragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BooleanConfig;
import unnamed.CommentPostedEvent;

import utilities.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class ContentPreviewTest {

    @Test
    public void withAutoplayOffAFeedVideoOpensItsPreviewWhoseWatchNowPlaysTheEpisode() throws Exception {
        Home home = homeWithAutoplayOff();
        ContentPreviewParentFragment preview = openFirstVideo(home);
        TestBackend.until(() -> page(preview) != null);
        // flVideoProgress acts as watch now; the host's target route must then carry episode_id
        // 10121.
        page(preview).getView().findViewById(R.id.flVideoProgress).performClick();
        TestBackend.until(() -> home.activity.getTargetFragmentRoute() != null);
        assertEquals("10121", home.activity.getTargetFragmentRoute().getString("episode_id"));
    }

    @Test
    public void aFeedPageLoadedOnTheLastPreviewPageLeavesNothingInTheMoreList() throws Exception {
        Home home = homeWithAutoplayOff();
        ContentPreviewParentFragment preview = openFirstVideo(home);
        // The view model is scoped to the activity, so the test gets the same instance the feed
        // and preview use.
        PlayfeedViewModel feed = ViewModelProviders.of(home.activity).get(PlayfeedViewModel.class);
        feed.loadMoreFeed();
        TestBackend.until(() -> feed.getListPreview().getValue().size() == 2);
        // Once one more page has loaded, the preview list holds two items; with the first page
        // showing, the more list must hold exactly one entry.
        EventBus.getDefault().post(new BooleanConfig(true));
        RecyclerView more = preview.getView().findViewById(R.id.rvMorePlayFeedView);
        assertEquals(1, more.getAdapter().getItemCount());

        ((ViewPager) preview.getView().findViewById(R.id.previewViewPager)).setCurrentItem(1);
        List<PlayFeedResult> shown = feed.getListPreview().getValue();
        feed.loadMoreFeed();
        TestBackend.until(() -> feed.getListPreview().getValue() != shown);
        assertEquals(0, more.getAdapter().getItemCount());
    }

    @Test
    public void eachCommentPostedOnThePreviewedEpisodeAddsOneCommentAndLeavesTheLikes() throws Exception {
        Home home = homeWithAutoplayOff();
        ContentPreviewParentFragment preview = openFirstVideo(home);
        TestBackend.until(() -> page(preview) != null);
        TextView counts = page(preview).getView().findViewById(R.id.txt_episode_like_comment);
        TestBackend.until(() -> counts.getText().length() > 0);
        // Gives the page time after the counts appear, so the first event meets a settled count.
        TestBackend.settle(200);

        Application app = RuntimeEnvironment.getApplication();
        // Each CommentPostedEvent for episode 10121 must add one comment; the text is read right
        // after posting because delivery happens on this thread.
        EventBus.getDefault().post(new CommentPostedEvent("10121"));
        String once = counts.getText().toString();
        EventBus.getDefault().post(new CommentPostedEvent("10121"));
        // After a second event, the "1" plus singular string must become "2" plus plural string,
        // and the likes part of the text must stay the same.
        assertEquals(once.replace("1" + app.getString(R.string.global_comment), "2" + app.getString(R.string.global_comments)),
                counts.getText().toString());
    }

    private static Home homeWithAutoplayOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Saved under the setting preferences before the host starts, so the feed reads autoplay
        // as off.
        AppUtils.savePreference(app, app.getString(R.string.setting), "play_feed_auto_play_status", false);
        return Home.start();
    }

    /** The preview that a tap on the feed's first tile (its first video) opens. */
    private static ContentPreviewParentFragment openFirstVideo(Home home) {
        // Adapter position 0 is the feed header, so position 1 is the first tile; waiting for more
        // than one item makes sure it exists.
        RecyclerView list = home.shown(PlayFeedFragment.class).getView().findViewById(R.id.play_feed_list);
        TestBackend.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        TestBackend.settle(200);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        return home.shown(ContentPreviewParentFragment.class);
    }

    /**
     * The child manager can hold several page fragments; only a resumed one with a view counts as
     * current, and null is returned while none is.
     */
    private static ContentPreviewFragment page(ContentPreviewParentFragment preview) {
        for (Fragment f : preview.getChildFragmentManager().getFragments()) {
            if (f instanceof ContentPreviewFragment && f.isResumed() && f.getView() != null) {
                return (ContentPreviewFragment) f;
            }
        }
        return null;
    }
}
