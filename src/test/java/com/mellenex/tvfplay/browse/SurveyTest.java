/*
 * Robolectric tests walk the demographic survey that the notifications tab shows as its list's
 * header row, then check what home.user recorded. prompt waits for that header, open checks the
 * header text and taps the row to reach the survey's ViewPager, page waits until an index is
 * current and its fragment has a view, and next taps a page's bottom button. Each test starts its
 * own Home and reads demographicDone, a collection of finished screens, and demographicAnswers, a
 * map keyed by field name.
 */
package com.mellenex.tvfplay.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.TestBackend;

import fragments.screens.NotificationFragment;
import java.util.Arrays;
import unnamed.DemographicInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The demographic survey the notifications tab offers. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    /** The notifications tab, once its list shows the survey prompt as its header row. */
    private static View prompt(Home home) {
        home.tab(3);
        RecyclerView list = home.shown(NotificationFragment.class).getView().findViewById(R.id.notification_list);
        // Both checks are needed: findViewHolderForAdapterPosition returns null until row 0 is
        // laid out, and the header can exist while hidden.
        TestBackend.until(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.demographic_header).isShown());
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static ViewPager open(Home home) {
        View row = prompt(home);
        assertEquals("Tell us about yourself", ((TextView) row.findViewById(R.id.demographic_header)).getText().toString());
        // The tap goes to the root row; the survey fragment is then looked up to get its pager.
        row.findViewById(R.id.demographic_root_row).performClick();
        return home.shown(DemographicInfoFragment.class).getView().findViewById(R.id.demo_info_pager);
    }

    /** The page shown, once its fragment has its view. */
    private static View page(ViewPager pager, int index) {
        // Waiting on getCurrentItem also confirms that the caller's previous next() or skip moved
        // the pager on.
        TestBackend.until(() -> pager.getCurrentItem() == index);
        // instantiateItem returns the adapter's item for that position, which this helper requires
        // to be a Fragment; its view may not exist yet, hence the second wait.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        TestBackend.until(() -> page.getView() != null);
        return page.getView();
    }

    private static void next(View page) {
        page.findViewById(R.id.btn_bottom_container).performClick();
    }

    @Test
    public void answeredSurveyIsStoredByTheServerAndNoLongerOffered() throws Exception {
        Home home = Home.start();
        ViewPager pager = open(home);

        View name = page(pager, 0);
        ((EditText) name.findViewById(R.id.edt_first_name)).setText("Asha");
        next(name);
        View genderAge = page(pager, 1);
        ((ViewGroup) genderAge.findViewById(R.id.chose_title_container)).getChildAt(1).performClick();
        ((ViewGroup) ((ViewGroup) genderAge.findViewById(R.id.chose_age_container)).getChildAt(0)).getChildAt(1).performClick();
        // Child 1 of the title row and child 1 of the first age row were tapped; the asserts below
        // expect them back as female and 25-34.
        next(genderAge);
        View language = page(pager, 2);
        ((ViewGroup) ((ViewGroup) language.findViewById(R.id.choose_pref_container)).getChildAt(0)).getChildAt(1).performClick();
        next(language);
        View interest = page(pager, 3);
        ((ViewGroup) interest.findViewById(R.id.choose_interest_container)).getChildAt(0).performClick();
        // Language child 1 is expected back as English and interest child 0 as Comedy; index 4 is
        // the thanks page.
        next(interest);

        View thanks = page(pager, 4);
        // Four entries, one per answered question screen, are awaited before the stored answers
        // are read.
        TestBackend.until(() -> home.user.demographicDone().size() == 4);
        assertEquals("Asha", home.user.demographicAnswers().get("first_name"));
        assertEquals("female", home.user.demographicAnswers().get("gender"));
        assertEquals("25-34", home.user.demographicAnswers().get("age_group"));
        assertEquals("English", home.user.demographicAnswers().get("languages"));
        assertEquals("Comedy", home.user.demographicAnswers().get("interests"));

        thanks.findViewById(R.id.btn_continue_browsing).performClick();
        // The survey fragment must be gone before the header is re-read from the notifications
        // list underneath.
        TestBackend.until(() -> home.visible(DemographicInfoFragment.class) == null);
        RecyclerView list = home.shown(NotificationFragment.class).getView().findViewById(R.id.notification_list);
        // Row 0 is expected to still have a holder, now with its header hidden.
        TestBackend.until(() -> !list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.demographic_header).isShown());
    }

    @Test
    public void nextWaitsForAnAnswerAndSkippedScreensAreNotOfferedAgain() throws Exception {
        Home home = Home.start();
        home.tab(1); // my feed first: its screen stays, hidden, under the notifications tab
        ViewPager pager = open(home);
        View name = page(pager, 0);
        next(name); // no name typed: nothing is sent, the page stays
        // A fixed pause rather than a condition, because what is checked is that the pager does
        // not move.
        TestBackend.settle(300);
        assertEquals(0, pager.getCurrentItem());

        // Skipping counts the screen as done without an answer, as the two-entry wait and the null
        // first_name show.
        name.findViewById(R.id.btn_skip).performClick();
        page(pager, 1).findViewById(R.id.btn_skip).performClick();
        page(pager, 2);
        TestBackend.until(() -> home.user.demographicDone().size() == 2);
        assertNull(home.user.demographicAnswers().get("first_name"));

        home.activity.findViewById(R.id.btn_close).performClick();
        TestBackend.until(() -> home.visible(DemographicInfoFragment.class) == null);
        ViewPager again = open(home);
        assertEquals(3, again.getAdapter().getCount()); // language, interests and the thanks page
        // Page 0 of the reopened survey is the language page, so both skipped screens were
        // dropped: 5 pages less 2 done leaves 3.
        assertTrue(page(again, 0).findViewById(R.id.choose_pref_container) != null);
    }

    @Test
    public void theThanksPageShowsTheServersReplyToTheLastScreen() throws Exception {
        Home home = Home.start();
        // With three screens seeded as done, the survey opens on the interests page, so index 1 is
        // the thanks page.
        home.user.demographicDone().addAll(Arrays.asList("NAME", "GENDER_AND_AGE", "LANGUAGE"));
        ViewPager pager = open(home);
        page(pager, 0).findViewById(R.id.btn_skip).performClick();
        TextView thanks = page(pager, 1).findViewById(R.id.thanks_message);
        // Polled, because the message is filled in from the server's reply to the skipped last
        // screen rather than from a fixed string.
        TestBackend.until(() -> "Thanks, Test! We will pick shows for you.".equals(thanks.getText().toString()));
    }
}
