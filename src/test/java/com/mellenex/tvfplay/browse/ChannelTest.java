/*
 * Tests following a channel and switching its notifications on the channel page, which the home
 * host opens from a category link passed in the launch_target_activity extra. Each action is a
 * click on the page followed by two waits: one for the stub user's followed or notified channels
 * on the server, one for the page's views to reflect the change. The follow button is visible only
 * while the user does not follow the channel, so its visibility shows the page's state.
 */
package com.mellenex.tvfplay.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mellenex.tvfplay.MainActivity;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.TestBackend;

import fragments.screens.ChannelDetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.UnfollowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    /** Channel 1's page, opened by its link. */
    static ChannelDetailsFragment channel(Home home) {
        ChannelDetailsFragment page = home.shown(ChannelDetailsFragment.class);
        TestBackend.until(() -> page.getView().findViewById(R.id.rl_follow_btn).getVisibility() == View.VISIBLE);
        return page;
    }

    @Test
    public void followThenUnfollowChangesTheServerAndThePage() throws Exception {
        Home home = Home.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("launch_target_activity", "https://app.example/category/1"));
        View page = channel(home).getView();
        TextView followers = page.findViewById(R.id.txt_channel_followers);
        // The follower text begins with the count and a space, e.g. "12 followers" parses to 12,
        // and a follow must raise it to 13.
        int before = Integer.parseInt(followers.getText().toString().split(" ")[0]);

        page.findViewById(R.id.rl_follow_btn).performClick();
        TestBackend.until(() -> home.user.followedChannels().contains("1"));
        TestBackend.until(() -> page.findViewById(R.id.rl_follow_btn).getVisibility() == View.GONE);
        assertEquals(before + 1, Integer.parseInt(followers.getText().toString().split(" ")[0]));

        // Tapping the following area opens a confirmation dialog in the page's child fragment
        // manager instead of unfollowing at once, so the dialog is looked up there by its
        // class-name tag.
        page.findViewById(R.id.flFollowingContainer).performClick();
        TestBackend.settle(300);
        DialogFragment confirm = (DialogFragment) home.visible(ChannelDetailsFragment.class).getChildFragmentManager()
                .findFragmentByTag(UnfollowDialog.class.getName());
        confirm.getDialog().findViewById(R.id.btn_ok).performClick();
        TestBackend.until(() -> !home.user.followedChannels().contains("1"));
        TestBackend.until(() -> page.findViewById(R.id.rl_follow_btn).getVisibility() == View.VISIBLE);
        // Unfollowing must also leave notifications off for the channel on the server.
        assertFalse(home.user.notifiedChannels().contains("1"));
    }

    @Test
    public void theNotificationToggleFollowsTheServer() throws Exception {
        Home home = Home.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("launch_target_activity", "https://app.example/category/1"));
        View page = channel(home).getView();
        page.findViewById(R.id.rl_follow_btn).performClick();
        TestBackend.until(() -> home.user.followedChannels().contains("1"));
        // The long settle gives the page time to finish after the follow before the notification
        // toggle is tapped.
        TestBackend.settle(1500);

        page.findViewById(R.id.flNotificationContainer).performClick();
        TestBackend.until(() -> home.user.notifiedChannels().contains("1"));
        // Notification state is read from the icons' alpha: the on icon is opaque when enabled;
        // when disabled the off icon is opaque and the on icon transparent.
        TestBackend.until(() -> page.findViewById(R.id.ivNotificationOn).getAlpha() == 1f);
        page.findViewById(R.id.flNotificationContainer).performClick();
        TestBackend.until(() -> !home.user.notifiedChannels().contains("1"));
        TestBackend.until(() -> page.findViewById(R.id.ivNotificationOff).getAlpha() == 1f
                && page.findViewById(R.id.ivNotificationOn).getAlpha() == 0f);
    }
}
