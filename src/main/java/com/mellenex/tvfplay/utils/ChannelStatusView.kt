/*
 * Shows a channel's logo, name and follower count with follow, unfollow and notification controls,
 * and keeps the screen in step with server replies. bindChannel fills the views and wires the
 * click handlers. A follow tap runs animateFollowIn, whose width animation ends by calling
 * sendFollowAction; its success callback redraws the button, adjusts the count and posts a
 * FollowUnFollowFromEpisode event. The bell goes through updateNotificationSetting, which flips
 * notificationStatus only after a 201 or 204 reply. The host sets fragmentManager and channelId
 * before taps, and one-time hints appear after a follow, gated by stored preferences.
 */
package com.mellenex.tvfplay.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentManager

import com.bumptech.glide.Glide
import com.mellenex.tvfplay.MainActivity
import com.mellenex.tvfplay.R
import com.mellenex.tvfplay.model.TelemetryData
import com.mellenex.tvfplay.model.signin.guest.GuestRules
import com.mellenex.tvfplay.player.model.FollowUnFollowFromEpisode
import com.mellenex.tvfplay.ui.activities.signin.LoginPopupActivity
import com.mellenex.tvfplay.utils.api.ApiRequests

import customobjects.responces.DefaultResponse
import customobjects.responces.channel.ChannelData
import customobjects.responces.channeldetails.ChannelDetailsCategory
import customobjects.responces.channeldetails.ChannelDetailsResponse

import customview.CircularImageView
import customview.TooltipPopup
import customview.font.AvenirBoldTextView

import fragments.screens.ChannelDetailsFragment

import java.util.HashMap
import java.util.Locale

import kotlin.math.roundToInt

import org.greenrobot.eventbus.EventBus

import retrofit2.Call

import unnamed.ApiCallback
import unnamed.EnableNotificationDialog
import unnamed.MainTabActivityMessageListener
import unnamed.ResultCallback
import unnamed.Telemetry
import unnamed.UnfollowDialog

import utilities.AppStateManager
import utilities.AppUtils
import utilities.Logger

/**
 * A RelativeLayout holding the layout_channel_status layout added by initView; every findViewById
 * below searches within it.
 */
class ChannelStatusView : RelativeLayout {

    /**
     * Each constructor inflates the layout at once, so the child views exist before bindChannel is
     * called.
     */
    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    /**
     * Root of the inflated layout; updateNotificationSetting also uses it as the anchor for its
     * snackbar.
     */
    private lateinit var layoutView: View
    /**
     * Separate copy of the constructor's Context. It is read through !! and cast to MainActivity
     * or MainTabActivityMessageListener, so it must be a host activity implementing those when
     * those paths run.
     */
    private var context: Context? = null;
    /**
     * Set from bindChannel's disableTooltip; when true, showTooltips shows neither hint.
     */
    private var suppressTooltips =
        false
    /**
     * Must be set by the host before the bell or the unfollow tick is tapped, because those
     * dialogs are shown with fragmentManager!!.
     */
    var fragmentManager: FragmentManager? = null

    /**
     * Bell state sent with the next tap. It flips only after updateNotificationSetting gets a 201
     * or 204 reply, and a successful follow resets it to false.
     */
    var notificationStatus = false
    /**
     * Read by follow, notification and hint telemetry calls. bindChannel does not assign it, and
     * its channelId parameter is used only by the logo click, so the host assigns this property
     * directly.
     */
    var channelId = ""
    /**
     * Follower text last shown. A successful follow or unfollow rewrites it, so the next change
     * steps from the new value.
     */
    private var followersCount: String = ""
    /**
     * Sent as the telemetry "source" value and as PARENT_PAGE in the channel-details bundle.
     */
    private var parentPage: String = ""

    private fun initView(context: Context) {
        this.context = context
        // Inflated with attachToRoot false and then added explicitly, so layoutView is the
        // inflated root and not this view.
        layoutView = LayoutInflater.from(context).inflate(R.layout.layout_channel_status, this, false)
        addView(layoutView)
    }


    fun bindChannel(
        disableTooltip: Boolean,
        logoUrl: String,
        catName: String,
        followers: String,
        parentPage: String,
        channelId: String,
        telemetryData: TelemetryData,
    ) {
        // One flag drives both the hints and the starting layout: true hides the follow button and
        // shows llEnabledView.
        suppressTooltips = disableTooltip;
        this.followersCount = followers
        this.parentPage = parentPage
        // The logo loads only when context is non-null; centerCrop fills the circular view.
        context?.let {
            Glide.with(it).load(logoUrl).centerCrop().into(findViewById(R.id.ivChannelLogo) as CircularImageView)
        }

        (findViewById(R.id.txtCategoryName) as AvenirBoldTextView).text = catName

        // Numeric text picks the singular or plural string: "0" and "1" take follower, "5" takes
        // followers. Text that does not parse, such as "1.2K", falls into the catch and is shown
        // as given with the plural string.
        try {
            val followersCount = followers.toLong()
            (findViewById(R.id.txtFollowersCount) as AvenirBoldTextView).text =
                "$followersCount " + context!!.getString(if (followersCount < 2) R.string.follower else R.string.followers)
        } catch (e: Exception) {
            (findViewById(R.id.txtFollowersCount) as AvenirBoldTextView).text =
                "$followers " + context!!.getString(R.string.followers)
        }
        (findViewById(R.id.rlFollowBtn) as RelativeLayout).visibility =
            if (disableTooltip) View.GONE else View.VISIBLE
        (findViewById(R.id.llEnabledView) as LinearLayout).visibility =
            if (disableTooltip) View.VISIBLE else View.GONE

        (findViewById(R.id.rlFollowBtn) as RelativeLayout).setOnClickListener {
            // The follow, bell and unfollow handlers share one gate: a guest without the
            // follow_unfollow_channel rule goes to the login popup, with a source tag naming the
            // action.
            if (AppUtils.isGuest() && !GuestRules.follow_unfollow_channel){
                openLoginPopup("FOLLOW")
            }
            else {
                // With no network the tap does nothing. The request itself goes out only after the
                // animation ends.
                if (AppUtils.isNetworkConnected(context)) animateFollowIn()
            }
        }

        (findViewById(R.id.flNotificationContainer) as FrameLayout).setOnClickListener {
            if (AppUtils.isGuest() && !GuestRules.follow_unfollow_channel){
                openLoginPopup("CHANNEL_ACTION")
            }
            else {
                // With system notifications on, the current notificationStatus is sent for
                // toggling. With them off, the enable dialog is shown and the bell is drawn in its
                // on state locally, with no request and no change to notificationStatus.
                if (NotificationManagerCompat.from(context!!).areNotificationsEnabled())
                    updateNotificationSetting(notificationStatus)
                else{
                    val enableNotificationDialog = EnableNotificationDialog.newInstance()
                    enableNotificationDialog.show(fragmentManager!!, EnableNotificationDialog::class.java.name)
                    setNotificationOnState()
                    val telemetryParams = HashMap<String, Any>()
                    telemetryParams["source"] = parentPage
                    Telemetry.sendEventWithValue(context,
                        "HELP_OVERLAY", "NOTIFICATION_SETTINGS", channelId,
                        "CATEGORY",
                        0, "success", null, telemetryParams, 0)
                }
            }
        }
        (findViewById(R.id.flFollowingTickContainer) as FrameLayout).setOnClickListener {
            if (AppUtils.isGuest() && !GuestRules.follow_unfollow_channel){
                openLoginPopup("UN_FOLLOW")
            }
            else {
                // catName is inserted into the unfollow_s string for the dialog text.
                var unFollow = String.format(context!!.getString(R.string.unfollow_s), catName);
                var unfollowdialog = UnfollowDialog.newInstance(unFollow);
                unfollowdialog.show(fragmentManager!!, UnfollowDialog::class.java.name)
            }
        }
        (findViewById(R.id.flChannelLogo) as FrameLayout).setOnClickListener {
            // Builds a ChannelData with only the id and an empty index image URL;
            // fetchChannelDetails adds the category before the fragment opens.
            val channelData = ChannelData()
            channelData.setChannelId(channelId)
            channelData.setIndexImageUrl("")
            val bundle: HashMap<String, Any> = HashMap()
            bundle["channel"] = channelData
            bundle["PARENT_PAGE"] = parentPage;
            fetchChannelDetails(bundle, telemetryData)
        }

    }

    /**
     * context must be MainActivity (the view's host activity), or the casts throw.
     * The result returns to that activity under request code 11228.
     */
    private fun openLoginPopup(source: String) {
        (context as MainActivity).prepareForLogin()
        (context as MainActivity).startActivityForResult(
            LoginPopupActivity.createIntent(context!!, "CHANNEL_PAGE", source),
            11228
        )
    }

    /**
     * Requests details by telemetryData.id and name, not by channelId. On a ChannelDetailsResponse
     * it adds the category to the bundle and asks the host, cast to
     * MainTabActivityMessageListener, to add a ChannelDetailsFragment tagged
     * "SERIES_LANDING_PAGE_DETAILS". Other result types are ignored, and failures are only logged.
     */
    private fun fetchChannelDetails(
        bundle: HashMap<String, Any>,
        telemetryData: TelemetryData
    ) {
        ApiRequests.fetchChannelDetails(context!!,
            telemetryData.id!!,
            telemetryData.name,
            object : ResultCallback {
                override fun onSuccess(o: Any?) {
                    if (o is ChannelDetailsResponse) {
                        val category: ChannelDetailsCategory = o.data.category
                        bundle["CHANNEL_DETAILS_CATEGORY"] = category

                        (context as MainTabActivityMessageListener).addFragment(
                            ChannelDetailsFragment(),
                            String.format("%s_DETAILS", "SERIES_LANDING_PAGE"),
                            bundle
                        )
                    }
                }
                override fun onFailure() {
                    Logger.logLong("TVFPlay", "Channel Failure")
                }
            })
    }
    /**
     * Moves the follow button into the following state and only then sends the request. The width
     * shrinks over 300 ms, and the button fades out as it starts. The fade-out's start launches
     * the tick background fade-in, and its end launches the tick icon fade-in. When that ends, the
     * bell fades in. When the shrink ends, sendFollowAction("follow") runs, and its failure path
     * undoes these changes.
     */
    private fun animateFollowIn() {
        val rlFollowBtn = (findViewById(R.id.rlFollowBtn) as RelativeLayout);
        // 35% of the current width, truncated: a 300 px button ends at 105 px.
        val finalWidth =
            ((rlFollowBtn.width.toFloat() / (100.toFloat())) * 35).toInt()
        val flNotificationContainer =
            (findViewById(R.id.flNotificationContainer) as FrameLayout)
        // The three targets start transparent, so each ObjectAnimator fades them from 0 to 1.
        flNotificationContainer.alpha = 0f
        val flFollowingTickContainer =
            (findViewById(R.id.flFollowingTickContainer) as FrameLayout)
        flFollowingTickContainer.alpha = 0f
        val ivFollowing =
            (findViewById(R.id.ivFollowing) as AppCompatImageView)
        ivFollowing.alpha = 0f

        (findViewById(R.id.llEnabledView) as LinearLayout).visibility = View.VISIBLE

        val showNotificationAnimator =
            ObjectAnimator.ofFloat(
                flNotificationContainer,
                "alpha",
                1f
            )
        showNotificationAnimator.duration = 300

        val followingButtonBgAnimator =
            ObjectAnimator.ofFloat(
                flFollowingTickContainer,
                "alpha",
                1f
            )
        followingButtonBgAnimator.startDelay = 100
        followingButtonBgAnimator.duration = 600L

        val followingTickAnimator =
            ObjectAnimator.ofFloat(
                ivFollowing,
                "alpha",
                1f
            )
        followingTickAnimator.duration = 600
        // The bell fades in only after the tick icon finishes.
        followingTickAnimator.addListener(StartAnimatorOnEnd(showNotificationAnimator))

        val hideFollowButtonAnimator =
            ObjectAnimator.ofFloat(
                rlFollowBtn,
                "alpha",
                0f
            )
        hideFollowButtonAnimator.duration = 300
        hideFollowButtonAnimator.startDelay = 100

        // ChainedAnimatorListener takes (onEnd, onStart): the tick icon waits for the fade-out to
        // end, while the tick background starts with it.
        hideFollowButtonAnimator.addListener(
            ChainedAnimatorListener(
                followingTickAnimator, followingButtonBgAnimator
            )
        )

        val valueAnimator = ValueAnimator.ofInt(rlFollowBtn.width, finalWidth)
        valueAnimator.duration = 300
        // Each frame writes the width into layoutParams and requests layout, since changing
        // layoutParams alone does not re-measure the view.
        valueAnimator.addUpdateListener {

            (findViewById(R.id.rlFollowBtn) as RelativeLayout).layoutParams.width = it.animatedValue as Int
            (findViewById(R.id.rlFollowBtn) as RelativeLayout).requestLayout();
        }
        // The fade-out begins with the shrink, subject to its own 100 ms delay; the follow request
        // goes out when the shrink ends.
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                hideFollowButtonAnimator.start()
            }

            override fun onAnimationEnd(animation: Animator) {
                sendFollowAction("follow")
            }
        })
        valueAnimator.start()
    }

    /**
     * action is sent as given and upper-cased for telemetry. Response code 204 means unfollowed
     * and 201 means followed; other codes change nothing on screen but still send telemetry. On
     * failure of a "follow", the follow button is shown again and the enabled view is hidden.
     */
    fun sendFollowAction(action: String) {
        // Start time for the elapsed milliseconds reported in the success telemetry.
        val start = System.currentTimeMillis()
        AppStateManager.getInstance()
            .fetchChannel(context, action, channelId, object : ApiCallback {
                override fun onSuccess(o: Any?) {
                    val response = o as DefaultResponse
                    // Only a "success" status changes the screen or sends telemetry; any other
                    // status is ignored.
                    if (response.status == "success") {
                        when (response.respCode) {
                            "204" -> {
                                //unfollow

                                val finalWidth =
                                    AppUtils.dpToPx(context, 90F)
                                        .roundToInt()

                                (findViewById(R.id.rlFollowBtn) as RelativeLayout).visibility = View.VISIBLE
                                // animateFollowIn left the button at alpha 0, so it fades back in
                                // as the width grows.
                                val showFollowButtonAnimator =
                                    ObjectAnimator.ofFloat(
                                        findViewById(R.id.rlFollowBtn) as RelativeLayout,
                                        "alpha",
                                        1f
                                    )
                                showFollowButtonAnimator.duration = 300

                                // The width grows from a fixed 30 px, not from the current width,
                                // up to 90 dp.
                                val valueAnimator =
                                    ValueAnimator.ofInt(
                                        30,
                                        finalWidth
                                    )
                                valueAnimator.duration = 300
                                valueAnimator.addUpdateListener {
                                    (findViewById(R.id.rlFollowBtn) as RelativeLayout).layoutParams.width =
                                        it.animatedValue as Int
                                    (findViewById(R.id.rlFollowBtn) as RelativeLayout).requestLayout();
                                }
                                // The fade-in starts together with the width animation.
                                valueAnimator.addListener(StartAnimatorOnStart(showFollowButtonAnimator))
                                valueAnimator.start()
                                (findViewById(R.id.llEnabledView) as LinearLayout).visibility = View.GONE
                                try {
                                    // Counts below 1000 drop by one, and counts of 1000 and above
                                    // stay as they are. "1" becomes 0, shown with the singular
                                    // string since 0 < 2.
                                    var followersCount = followersCount.toLong();
                                    if (followersCount < 1000)
                                        followersCount--;
                                    (findViewById(R.id.txtFollowersCount) as AvenirBoldTextView).text =
                                        "$followersCount " + context!!.getString(if (followersCount < 2) R.string.follower else R.string.followers)
                                    // Stored back so a later follow starts from the new count.
                                    this@ChannelStatusView.followersCount = followersCount.toString();
                                } catch (e: Exception) {
                                    (findViewById(R.id.txtFollowersCount) as AvenirBoldTextView).text =
                                        "$followersCount " + context!!.getString(R.string.followers)
                                }
                                // Posts the unfollow with flag false and type 1; the notification
                                // toggle posts type 2.
                                EventBus.getDefault().post(FollowUnFollowFromEpisode(false, 1));
                            }
                            "201" -> {
                                (findViewById(R.id.rlFollowBtn) as RelativeLayout).visibility =
                                    View.GONE;
                                (findViewById(R.id.llEnabledView) as LinearLayout).visibility =
                                    View.VISIBLE;
                                // A fresh follow starts with notifications off: the flag resets,
                                // and the bell is drawn in its off state on a yellow background.
                                notificationStatus = false;
                                (findViewById(R.id.ivNotificationOn) as AppCompatImageView).animate().alpha(
                                    0f
                                ).setDuration(300).start();
                                (findViewById(R.id.ivNotificationOff) as AppCompatImageView).animate()
                                    .alpha(1f).setDuration(300).start();
                                (findViewById(R.id.flNotificationContainer) as FrameLayout).setBackgroundResource(
                                    R.drawable.channel_icons_yellow_round_bg
                                );
                                // Hints are checked 800 ms later. By then the follow button is
                                // gone, so the notification hint is the one expected from this
                                // path.
                                scheduleTooltips();
                                try {
                                    var followersCount = followersCount.toLong();
                                    // Below 1000 the count rises by one, so "4" becomes 5.
                                    if (followersCount < 1000)
                                        followersCount++;

                                    (findViewById(R.id.txtFollowersCount) as AvenirBoldTextView).text =
                                        "$followersCount " + context!!.getString(if (followersCount < 2) R.string.follower else R.string.followers);
                                    this@ChannelStatusView.followersCount = followersCount.toString()
                                } catch (e: Exception) {
                                    (findViewById(R.id.txtFollowersCount) as AvenirBoldTextView).text =
                                        "$followersCount " + context!!.getString(R.string.followers)
                                }
                                // Flag true with type 1 marks a follow.
                                EventBus.getDefault().post(FollowUnFollowFromEpisode(true, 1));
                            }
                            else -> {
                                //do nothing
                            }

                        }
                        // Telemetry is sent for every success status, including codes that changed
                        // nothing, with the action upper-cased and the elapsed milliseconds.
                        val telemetryParams = HashMap<String, Any>()
                        telemetryParams["source"] = parentPage
                        Telemetry.sendEvent(context, "CHANNEL_ACTION",
                            action.uppercase(
                                Locale.getDefault()
                            ), channelId,
                            "CATEGORY",
                            System.currentTimeMillis() - start, "success", null, telemetryParams)
                    }
                }

                override fun onFailure(
                    call: Call<*>?,
                    error: String
                ) {
                    // Only a failed follow is rolled back: the button returns to 90 dp, full alpha
                    // and visible, and the enabled view is hidden. A failed unfollow leaves the
                    // screen as it was.
                    if (action == "follow") {
                        val rlFollowBtn = findViewById(R.id.rlFollowBtn) as RelativeLayout
                        rlFollowBtn.layoutParams.width = AppUtils.dpToPx(context, 90F).roundToInt()
                        rlFollowBtn.alpha = 1f
                        rlFollowBtn.visibility = View.VISIBLE
                        rlFollowBtn.requestLayout()
                        (findViewById(R.id.llEnabledView) as LinearLayout).visibility = View.GONE
                    }
                }
            })
    }
    /**
     * Waits 800 ms before deciding which hint to show.
     */
    private fun scheduleTooltips() {
        Handler().postDelayed({ showTooltips() }, 800L);
    }

    /**
     * Shows at most one hint per call, and each hint only while its preference is still true,
     * since showing it stores false. The follow hint needs the follow button visible and returns
     * early. The notification hint needs it not visible. suppressTooltips blocks both.
     */
    private fun showTooltips() {
        if (AppUtils.getBoolPref(
                context!!,
                context!!.getString(R.string.setting),
                "show_follow_channel_tooltip",
                true
            ) && !suppressTooltips
        ) {
            val rlFollowBtn =
                (findViewById(R.id.rlFollowBtn) as RelativeLayout)
            if (rlFollowBtn.visibility == View.VISIBLE) {
                val categoryName =
                    (findViewById(R.id.txtCategoryName) as AvenirBoldTextView).text.toString()
                showFollowHint(categoryName, findViewById(R.id.rlFollowBtn) as RelativeLayout)
                AppUtils.putBoolPref(
                    context!!,
                    context!!.getString(R.string.setting),
                    "show_follow_channel_tooltip",
                    false
                )
                return
            }
        }
        if (AppUtils.getBoolPref(
                context!!,
                context!!.getString(R.string.setting),
                "show_enable_notification_tooltip",
                true
            ) && !suppressTooltips
        ) {
            val rlFollowBtn =
                (findViewById(R.id.rlFollowBtn) as RelativeLayout)
            if (rlFollowBtn.visibility != View.VISIBLE) {
                showNotificationHint(findViewById(R.id.flNotificationContainer) as FrameLayout)
                AppUtils.putBoolPref(
                    context!!,
                    context!!.getString(R.string.setting),
                    "show_enable_notification_tooltip",
                    false
                )
            }
        }
    }

    /**
     * Draws the bell as on: the on icon pops from 40% scale with overshoot while the off icon
     * fades out, on a black background. It changes only visuals, not notificationStatus.
     */
    private fun setNotificationOnState() {

        findViewById<AppCompatImageView>(R.id.ivNotificationOn).scaleX = 0.4f
        findViewById<AppCompatImageView>(R.id.ivNotificationOn).scaleY = 0.4f
        findViewById<AppCompatImageView>(R.id.ivNotificationOn).animate().alpha(
            1f
        ).scaleX(1f).scaleY(1f).setInterpolator(OvershootInterpolator()).setDuration(300).start();
        findViewById<AppCompatImageView>(R.id.ivNotificationOff).animate().alpha(0f)
            .setDuration(300).start();
        findViewById<FrameLayout>(R.id.flNotificationContainer).setBackgroundResource(R.drawable.channel_icons_black_round_bg)
    }

    /**
     * Reverse of setNotificationOnState without the scale pop, on the yellow background.
     */
    private fun setNotificationOffState() {
        findViewById<AppCompatImageView>(R.id.ivNotificationOn).animate().alpha(0f).setDuration(300).start()
        findViewById<AppCompatImageView>(R.id.ivNotificationOff).animate().alpha(1f).setDuration(300).start()
        findViewById<FrameLayout>(R.id.flNotificationContainer).setBackgroundResource(R.drawable.channel_icons_yellow_round_bg)
    }


    /**
     * Runs in anchorView.post so the anchor and sibling widths are measured before being read.
     */
    private fun showNotificationHint(anchorView: View) {
        anchorView.post {
            val tooltipPopup =
                TooltipPopup(
                    context,
                    context!!.getString(R.string.enable_notification_hint)
                )
            val anchorCoords = IntArray(2)
            anchorView.getLocationOnScreen(anchorCoords)
            val position = Rect()
            position.left = anchorCoords[0]
            position.top = anchorCoords[1]
            // The x value lies left of the bell by the enabled view width, the tick container
            // width and 62 dp; y is the bell's bottom edge on screen.
            position.right = position.left - (findViewById<LinearLayout>(R.id.llEnabledView).width
                    + findViewById<FrameLayout>(R.id.flFollowingTickContainer).width) -
                    AppUtils.dpToPx(context, 62F).toInt()
            position.bottom = position.top + anchorView.height
            tooltipPopup.show(
                anchorView, position.right, position.bottom
            )
            // Closes the hint after 5 seconds if it is still showing.
            Handler().postDelayed(DismissNotificationHintRunnable(tooltipPopup), 5000L)
            val telemetryParams = HashMap<String, Any>()
            telemetryParams["source"] = parentPage
            Telemetry.sendEventWithValue(context,
                "HELP_OVERLAY", "PROMPT_NOTIFICATION", channelId,
                "CATEGORY",
                0, "success", null, telemetryParams, 0)
        }
    }


    private fun showFollowHint(
        followChannelName: String,
        anchorView: View
    ) {
        anchorView.post {
            val tooltipPopup = TooltipPopup(
                context,
                String.format(context!!.getString(R.string.follow_channel_hint), followChannelName)
            )
            val anchorCoords = IntArray(2)
            anchorView.getLocationOnScreen(anchorCoords)
            val position = Rect()
            position.left = anchorCoords[0]
            position.top = anchorCoords[1]
            // Longer channel names push the hint further left
            val dis = if (followChannelName.length > 9) {
                ((followChannelName.length) * 2 + 32).toFloat()
            } else {
                32f
            }
            // x is the anchor's screen left minus its width minus dis in px. A 12-character name
            // gives 12*2+32 = 56 dp; names of up to 9 characters use 32 dp.
            position.right = position.left - anchorView.width - AppUtils
                .dpToPx(context, dis).toInt()
            position.bottom = position.top + anchorView.height

            tooltipPopup.show(
                anchorView, position.right, position.bottom
            )
            // Closed after 5 seconds if still showing.
            Handler().postDelayed(DismissFollowHintRunnable(tooltipPopup), 5000L)
            val telemetryParams = HashMap<String, Any>()
            telemetryParams["source"] = parentPage
            Telemetry.sendEventWithValue(context,
                "HELP_OVERLAY", "PROMPT_FOLLOW", channelId,
                "CATEGORY", 0,
                "success", null, telemetryParams, 0)
        }
    }


    /**
     * status is the state before the tap. On a 201 or 204 success, the bell is redrawn in the
     * opposite state, notificationStatus flips, a type 2 event is posted and a snackbar names the
     * new state, so true leads to off. Other codes and failures change nothing.
     */
    private fun updateNotificationSetting(status: Boolean) {
            AppStateManager.getInstance()
                .toggleChannelNotifications(context, status, channelId, object : ApiCallback {
                    override fun onSuccess(o: Any?) {
                        val response = o as DefaultResponse
                        if (response.status == "success") {
                            if ((response.respCode == "201") || (response.respCode == "204")) {
                                if (status) {
                                    setNotificationOffState()
                                } else {
                                    setNotificationOnState()
                                }
                                notificationStatus = !status
                                EventBus.getDefault().post(FollowUnFollowFromEpisode(!status, 2));
                                AppUtils.showSnackbar(context,layoutView,
                                    context!!.getString(if (status) R.string.notification_off else R.string.notification_on))

                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<*>?,
                        error: String
                    ) {
                    }
                })
    }
}
