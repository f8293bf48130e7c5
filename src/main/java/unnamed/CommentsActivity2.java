/*
 * Base activity that sets up a toolbar and an optional cast container whenever a subclass sets its
 * layout by resource id. It takes the shared CastSessionHelper in onCreate and inflates the
 * comments menu. When a launched screen returns OK under request code 10120, the activity passes
 * the screen's like and watch-list flags to the subclass through onLikeStateChanged. If that
 * result lacks the like flag, the activity finishes instead.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.mellenex.tvfplay.CastSessionHelper;
import com.mellenex.tvfplay.R;

public abstract class CommentsActivity2 extends AppBaseActivity {

    /**
     * Set on every setContentView(int) call and null before the first one.
     */
    public Toolbar toolbar;
    FrameLayout castContainer;
    protected boolean castEnabled = true;
    /**
     * Filled in onCreate, so it stays null until super.onCreate has run.
     */
    protected CastSessionHelper session;

    private void setupToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        ActionBar actionBar = getSupportActionBar();
        // With all four flags off, the action bar draws no title, up arrow or home icon of its
        // own.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setHomeButtonEnabled(false);
    }

    private void setupCastContainer() {
        this.castContainer = (FrameLayout) findViewById(R.id.cast_container);
        // If the layout has no cast_container, the field stays null and
        // setCastVisibility does nothing.
        setCastVisibility(View.VISIBLE);
    }

    public void setCastVisibility(int visibility) {
        if (this.castContainer != null) {
            this.castContainer.setVisibility(visibility);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        // The lookups below run after this call because findViewById finds nothing before the
        // layout is inflated. Only this overload starts that setup; setContentView(View) does not.
        super.setContentView(layoutResId);
        setupToolbar();
        setupCastContainer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10120 with RESULT_OK is handled.
        if (requestCode != 10120 || resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            // A null data intent throws here and is swallowed by the catch below, so nothing
            // happens.
            if (data.hasExtra("IS_LIKED")) {
                Bundle extras = data.getExtras();
                // Bundle.getBoolean yields false for a missing key, so an absent watch-list flag
                // reads as false.
                onLikeStateChanged(extras.getBoolean("IS_LIKED"), extras.getBoolean("IS_ADDED_TO_WATCH_LIST"));
            } else {
                finish();
            }
        } catch (Exception e) {
            // a missing or malformed result is ignored
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.session = CastSessionHelper.getInstance();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_comments, menu);
        return true;
    }

    /**
     * Reached only from onActivityResult, for an OK result under 10120 that carries IS_LIKED.
     */
    protected abstract void onLikeStateChanged(boolean isLiked, boolean isAddedToWatchList);

    /** Called once the episode is loaded and shown: the menu (its cast button) is built again. */
    protected void onEpisodeReady() {
        invalidateOptionsMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
