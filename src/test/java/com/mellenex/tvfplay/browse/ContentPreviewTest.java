package com.mellenex.tvfplay.browse;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenex.tvfplay.ContentPreviewParentFragment;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.TestBackend;

import fragments.screens.ContentPreviewFragment;
import fragments.screens.PlayFeedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utilities.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class ContentPreviewTest {

    @Test
    public void withAutoplayOffAFeedVideoOpensItsPreviewWhoseWatchNowPlaysTheEpisode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.savePreference(app, app.getString(R.string.setting), "play_feed_auto_play_status", false);
        Home home = Home.start();
        RecyclerView list = home.shown(PlayFeedFragment.class).getView().findViewById(R.id.play_feed_list);
        TestBackend.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        TestBackend.settle(200);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        ContentPreviewParentFragment preview = home.shown(ContentPreviewParentFragment.class);
        TestBackend.until(() -> page(preview) != null);
        page(preview).getView().findViewById(R.id.flVideoProgress).performClick();
        TestBackend.until(() -> home.activity.getTargetFragmentRoute() != null);
        assertEquals("10121", home.activity.getTargetFragmentRoute().getString("episode_id"));
    }

    private static ContentPreviewFragment page(ContentPreviewParentFragment preview) {
        for (Fragment f : preview.getChildFragmentManager().getFragments()) {
            if (f instanceof ContentPreviewFragment && f.isResumed() && f.getView() != null) {
                return (ContentPreviewFragment) f;
            }
        }
        return null;
    }
}
