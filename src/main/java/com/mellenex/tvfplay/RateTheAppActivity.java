/*
 * Shows a rating prompt with two emoji choices, awesome and poor, and leads the user to the store
 * listing or to a feedback screen. Tapping either choice, by its icon or its row, sends a rating
 * request, grows a large emoji out of the tapped icon into the expand area while the first layout
 * gives way to the final one, and tags the action button with the chosen row id. The action button
 * reads that tag to pick its path, and an OK result from the feedback screen is passed back to
 * this screen's caller. One click time debounces all four choice views, and currentAnimator holds
 * the running animator so that the next animation cancels it first. While resumed, the screen
 * listens for a local download broadcast and tracks screen time.
 */
package com.mellenex.tvfplay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient2;
import unnamed.ClipPreferencesActivity;
import unnamed.LocalBroadcaster;
import unnamed.Telemetry;

import utilities.AppUtils;

/**
 * Implements the response callback so that the rating requests sent in animateEmojiExpand report
 * back to onJsonResponse and onError.
 */
public class RateTheAppActivity extends ClipPreferencesActivity implements ApiClient2.ResponseCallback {
    private TextView rateButton;
    private ImageView closeButton;
    private ApiClient2 apiClient;
    /**
     * Shared by the four choice listeners, so one accepted tap blocks taps on any of them for 1500
     * ms, not just repeat taps on the same view.
     */
    private long lastClickTime = 0;
    private LinearLayout emojiFinalLayout;
    private LinearLayout emojiFirstLayout;
    private RelativeLayout expandLayout;
    private LinearLayout awesomeLayout;
    private LinearLayout poorLayout;
    private TextView statusTextView;
    private View awesomeIcon;
    private View poorIcon;
    private ImageView statusEmojiView;
    
    /**
     * Used as the anchor view for the download snackbar.
     */
    private View getContainerView() {
        return this.findViewById(R.id.container);
    }

    /**
     * Relies on animateEmojiExpand having stored a row id in the button's tag. The awesome id
     * opens the store, and any other tag value takes the feedback path.
     */
    private void handleRateAction() {
        Object rateStatus = rateButton.getTag();
        // The tag holds a boxed Integer, so the cast unboxes it before it is compared with the row
        // id.
        if(((int) rateStatus) == R.id.ll_awesome) {
            //Show google play
            JSONObject telData = new JSONObject();
            try {
                telData.put("source", "awesome");
                Telemetry.logEventDelegate(getApplicationContext(), "APP_RATING_ACTION", "GOOGLE_PLAY", "", "",
                                                    0, "success", "", telData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String appPackageName = getPackageName();
            // Tries the market scheme first. If no installed app handles it,
            // ActivityNotFoundException falls back to the web listing.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            // Closes after launching the store and sets no result, so the caller sees the default
            // cancelled result.
            finish();
        } else {
            //Open Feedback Activity
            JSONObject telData = new JSONObject();
            try {
                telData.put("source", "poor");
                Telemetry.logEventDelegate(getApplicationContext(), "APP_RATING_ACTION", "FEEDBACK", "", "",
                                                    0, "success", "", telData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(this, FeedbackActivity.class);
            intent.putExtra("from_activity","APP_RATING");
            // Request code 9080 must match the case in onActivityResult, or the feedback result is
            // never forwarded.
            startActivityForResult(intent, 9080);
        }
    }

    /**
     * Starts in the choice state: first layout shown, final layout INVISIBLE, so it keeps its
     * space and can be animated in later.
     */
    private void bindClickListeners() {
        emojiFirstLayout.setVisibility(View.VISIBLE);
        emojiFinalLayout.setVisibility(View.INVISIBLE);
        awesomeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a tap at 10,000 ms sets lastClickTime, a tap at 11,200 ms gives 1200 <
                // 1500 and is dropped, and a tap at 11,600 ms is accepted.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                animateEmojiExpand(awesomeLayout,awesomeIcon);
            }
        });
        poorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                animateEmojiExpand(poorLayout,poorIcon);
            }
        });
        // Tapping the whole row behaves the same as tapping its icon, and the icon is still the
        // view the emoji grows from.
        awesomeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                animateEmojiExpand(awesomeLayout,awesomeIcon);
            }
        });
        poorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                animateEmojiExpand(poorLayout,poorIcon);
            }
        });
        // Closes with no result set, whatever the chosen rating.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRateAction();
            }
        });
    }

    /**
     * Also creates apiClient, which onResume and animateEmojiExpand use, so onCreate must call
     * this before the activity resumes.
     */
    private void findViews() {
        apiClient = new ApiClient2();
        emojiFirstLayout = (LinearLayout) findViewById(R.id.ll_emoji_first);
        emojiFinalLayout = (LinearLayout) findViewById(R.id.ll_emoji_final);
        awesomeLayout = (LinearLayout) findViewById(R.id.ll_awesome);
        poorLayout = (LinearLayout) findViewById(R.id.ll_poor);
        statusTextView = (TextView) findViewById(R.id.txt_status_text);
        awesomeIcon = (View) findViewById(R.id.iv_awesome);
        poorIcon = (View) findViewById(R.id.iv_poor);
        statusEmojiView = (ImageView) findViewById(R.id.iv_status_emoji);
        rateButton = (TextView) findViewById(R.id.iv_rate_view);
        closeButton = (ImageView) findViewById(R.id.ic_close);
        expandLayout = (RelativeLayout) findViewById(R.id.rl_emoji_expand);
        RelativeLayout mainContainer = (RelativeLayout) findViewById(R.id.container);

        // On API levels below 21 the bottom spacer is removed from the layout.
        if(Build.VERSION.SDK_INT < 21) {
            View bottom_space = findViewById(R.id.bottom_space);
            bottom_space.setVisibility(View.GONE);
        }
    }

    /**
     * Only handles the feedback request. Any result other than RESULT_OK leaves this screen open
     * so the user can choose again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case (9080) :
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    Intent intent = new Intent();
                    // Copies the feedback screen's extras into a new intent so the caller receives
                    // them along with RESULT_OK.
                    intent.putExtras(data.getExtras());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_the_app_v2);
        findViews();
        bindClickListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The client is disabled while paused and enabled again in onResume. The receiver removal
        // pairs with the registration in onResume.
        this.apiClient.setDisabled(true);
        LocalBroadcaster.getInstance(this).unregisterReceiver(downloadReceiver);
        Telemetry.postScreenEvent(getApplicationContext());
    }

    @Override
    protected void onResume() {
        // Re-enables the client before super.onResume, undoing the disable done in onPause.
        this.apiClient.setDisabled(false);
        super.onResume();
        LocalBroadcaster.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("DOWNLOAD_VIDEO_COMPLETED"));
        Telemetry.startScreenTracking("APP_RATING_PAGE", "APP_RATING_PAGE", "", "");
    }

    BroadcastReceiver downloadReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {



            try
            {
                // A missing extra reads as -1 and matches no case, so nothing is shown.
                int download_status=intent.getIntExtra("download_status",-1);
                // show a snackbar
                if(download_status==903)
                {
                    // Only status 903 shows the snackbar. Any exception thrown here is printed and
                    // swallowed, so the broadcast never crashes the screen.
                    AppUtils.showSavedSnackbar(RateTheAppActivity.this,getContainerView(),getString(R.string.download_saved_to_my_downloads));
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Holds the expand or reverse set that is running now. The reverse listener clears it to null
     * when it ends or is cancelled.
     */
    private AnimatorSet currentAnimator;

    /**
     * Cancels any running animator first, then sends the rating request and tags the button for
     * the chosen row. Next it works out start and end bounds so the large emoji starts over the
     * icon with the expand area's aspect ratio, and animates it to full size at the expand area.
     * It also fades out the first layout and slides in the final layout, then arms a tap on the
     * emoji that runs all of this in reverse.
     */
    private void animateEmojiExpand(View clickedView, View clickedIcon)
    {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        // A view id other than the two rows sends no request and sets no tag, but the animation
        // below still runs.
        switch (clickedView.getId()) {
            case R.id.ll_awesome: {
                statusEmojiView.setImageResource(R.drawable.emoji_awesome);
                statusTextView.setText(R.string.rate_app_thanks_please_help);
                rateButton.setText(R.string.rate_us_on_play);
                rateButton.setTag(R.id.ll_awesome);
                //Send API for Awesome Rating
                long time = System.currentTimeMillis();
                // meta travels through the request and comes back in onJsonResponse. Index 0 is the
                // rating label and index 1 is the send time used for latency.
                Object[] meta = new Object[] { "AWESOME" , time };
                // The tag argument is the path string that onJsonResponse checks, and meta comes
                // back to it as the extra.
                this.apiClient.sendRequest(this,"https://api-services.example/v2", "/api/m/rating/app/android", "rating=awesome", this, "/api/m/rating/app/android", meta, "RATING");
                break;
            }
            case R.id.ll_poor: {
                //Send API for poor rating
                statusEmojiView.setImageResource(R.drawable.emoji_poor);
                statusTextView.setText(R.string.rate_app_so_sorry);
                rateButton.setText(R.string.rate_send_ur_feed);
                rateButton.setTag(R.id.ll_poor);
                long time = System.currentTimeMillis();
                Object[] meta = new Object[] { "POOR" , time };
                this.apiClient.sendRequest(this,"https://api-services.example/v2", "/api/m/rating/app/android", "rating=poor", this, "/api/m/rating/app/android", meta, "RATING");
                break;
            }
        }
        final View iconView = clickedIcon;
        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();

        // The expand area's global offset is subtracted from both rectangles, so both become
        // relative to the expand area's origin and the two can be compared directly.
        iconView.getGlobalVisibleRect(startBounds);
        expandLayout.getGlobalVisibleRect(finalBounds,globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);
        float startScale;

        // Since the new image expands from the start bounds, the X scale factor needs to be the ratio of the final width to the starting width
        if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {
            // The final image has a wider aspect ratio, so scale height match
            startScale = (float) startBounds.height() / finalBounds.height();
            // Example: icon 100x100, expand area 400x200. Ratio 2 > 1, so startScale = 100/200 =
            // 0.5, startWidth = 200 and deltaWidth = 50, and the start box widens to 200x100,
            // matching the final aspect.
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            // The final image has a taller aspect ratio, so scale width to match
            startScale = (float) startBounds.width() / finalBounds.width();
            // Example: icon 100x100, expand area 200x400. Ratio 0.5 is not greater than 1, so
            // startScale = 0.5, startHeight = 200 and deltaHeight = 50, and the start box grows to
            // 100x200.
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }
        // Hides the original icon so only the enlarged copy is seen moving. The reverse listener
        // sets alpha back to 1.
        iconView.setAlpha(0);
        // Animate the four positioning/sizing properties in parallel,
        AnimatorSet set = new AnimatorSet();
        statusEmojiView.setVisibility(View.VISIBLE);

        // A top-left pivot makes scaling grow from the X/Y corner, so at startScale the view
        // covers exactly the adjusted startBounds.
        statusEmojiView.setPivotX(0f);
        statusEmojiView.setPivotY(0f);
        set.play(ObjectAnimator.ofFloat(statusEmojiView, View.X, startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(statusEmojiView, View.Y, startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(statusEmojiView, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(statusEmojiView, View.SCALE_Y, startScale, 1f));
        set.setDuration(300);
        set.setInterpolator(new AccelerateInterpolator());
        final float startScaleFinal = startScale;

        //Building animation of show up
        final AnimationSet finalAnimation = new AnimationSet(true);
        // Legacy view animation: a slide up from 300 pixels below plus a fade in.
        // AnimationSet(true) makes both children share the set's linear interpolator.
        finalAnimation.setDuration(300);
        finalAnimation.setInterpolator(new LinearInterpolator());
        finalAnimation.addAnimation(new TranslateAnimation(0, 0, 300, 0));
        finalAnimation.addAnimation(new AlphaAnimation(0f,1f));

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The first layout fades over 400 ms, longer than the 300 ms move. Only after that
                // does it become GONE and drop out of the layout.
                emojiFirstLayout.animate()
                        .alpha(0.0f)
                        .setDuration(400)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                emojiFirstLayout.setVisibility(View.GONE);
                                emojiFirstLayout.clearAnimation();
                            }
                        })
                        .setInterpolator(new AccelerateInterpolator())
                        .start();

                emojiFinalLayout.setVisibility(View.VISIBLE);
                // setAnimation attaches the slide-in to the now-visible final layout, and it plays
                // when the layout is next drawn.
                emojiFinalLayout.setAnimation(finalAnimation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        set.start();
        // Stored only after start, so a cancel from a later tap always targets this set.
        currentAnimator = set;

        // The reverse animation returns the emoji to the adjusted start box and scale computed
        // above.
        final float startBoundLeft = startBounds.left;
        final float startBoundTop = startBounds.top;

        // Replaced on every expansion, so a tap on the large emoji always returns it to the icon
        // chosen most recently.
        statusEmojiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (currentAnimator != null) {
                    currentAnimator.cancel();
                }

                // Animate back to starting orientation
                AnimatorSet set = new AnimatorSet();
                // Single-value ofFloat animates from the property's current value, so a reverse
                // started mid-expansion continues from where the cancelled set stopped.
                set.play(ObjectAnimator.ofFloat(statusEmojiView, View.X, startBoundLeft))
                        .with(ObjectAnimator.ofFloat(statusEmojiView, View.Y, startBoundTop))
                        .with(ObjectAnimator.ofFloat(statusEmojiView, View.SCALE_X, startScaleFinal))
                        .with(ObjectAnimator.ofFloat(statusEmojiView, View.SCALE_Y, startScaleFinal));
                set.setDuration(300);
                set.setInterpolator(new DecelerateInterpolator());
                // End and cancel both hide the emoji, show the icon again and clear
                // currentAnimator, so the icon is not left invisible when a new tap interrupts the
                // reverse.
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        statusEmojiView.setVisibility(View.INVISIBLE);
                        iconView.setAlpha(1f);
                        currentAnimator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        statusEmojiView.setVisibility(View.INVISIBLE);
                        iconView.setAlpha(1f);
                        currentAnimator = null;
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        AnimationSet fadeAnimation = new AnimationSet(true);
                        fadeAnimation.setDuration(300);
                        fadeAnimation.setInterpolator(new LinearInterpolator());
                        fadeAnimation.addAnimation(new TranslateAnimation(0, 0, 0, 300));
                        fadeAnimation.addAnimation(new AlphaAnimation(1f,0f));
                        // The slide-down-and-fade animation is attached just before the final
                        // layout is set INVISIBLE.
                        emojiFinalLayout.setAnimation(fadeAnimation);
                        emojiFinalLayout.setVisibility(View.INVISIBLE);

                        // Because the first layout is GONE after an expansion, it reappears only
                        // when this 100 ms alpha animation ends and sets it VISIBLE together with
                        // both rows.
                        emojiFirstLayout.animate()
                                .alpha(1f)
                                .setDuration(100)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        emojiFirstLayout.setVisibility(View.VISIBLE);
                                        awesomeLayout.setVisibility(View.VISIBLE);
                                        poorLayout.setVisibility(View.VISIBLE);
                                        emojiFirstLayout.clearAnimation();
                                    }
                                })
                                .setInterpolator(new AccelerateInterpolator())
                                .start();
                    }
                });
                set.start();
                currentAnimator = set;
            }
        });
    }

    /**
     * Ignores responses for other tags. meta[0] is the rating label and meta[1] the send time, so
     * latency is now minus send time. For example, a request sent at 1,000 ms and answered at
     * 1,350 ms logs 350.
     */
    @Override
    public void onJsonResponse(JSONObject response, String path, String tag, Object extra, long timeTaken) {
        if(!tag.equalsIgnoreCase("/api/m/rating/app/android"))
            return;
        Object[] meta = (Object[]) extra;
        Telemetry.logEvent( getApplicationContext(), "APP_RATING", meta[0].toString(),
                "", "", System.currentTimeMillis() - (Long) meta[1], "success","");
    }
    /**
     * Failed rating requests are dropped with no telemetry and no change to the screen.
     */
    @Override
    public void onError(String path, String tag) {}
}
