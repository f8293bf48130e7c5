/*
 * Shows a series landing screen with one tab per season, a collapsing banner header, a
 * follow-channel control, a call-to-action (CTA) button and a bottom action bar for watchlist and
 * sharing. Series details arrive through the view model's LiveData, or from saved state after
 * recreation. The observer adds an extras-only placeholder season when needed, stores the data in
 * fields, and setUpViews then wires the tab and scroll listeners, the channel status view and the
 * first tab. Selecting a tab calls bindSeason, which lays out the mini controller and binds the
 * title, CTA, banner and bottom bar, partly after short RxJava timers. The ctaVisible flag tracks
 * CTA visibility, and adjustHeaderLayout recomputes it on resume, on cast status broadcasts, on
 * player-minimized events and on season binding.
 */
package com.mellenex.tvfplay.ui.fragments.season

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import chromecast.activities.CommentsActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.mellenex.tvfplay.CastSessionHelper
import com.mellenex.tvfplay.R
import com.mellenex.tvfplay.ViewIds
import com.mellenex.tvfplay.model.DefaultResponse
import com.mellenex.tvfplay.model.TelemetryData
import com.mellenex.tvfplay.model.series.CallToAction
import com.mellenex.tvfplay.model.series.ChannelDetails
import com.mellenex.tvfplay.model.series.Season
import com.mellenex.tvfplay.model.series.SeriesDetailsData
import com.mellenex.tvfplay.model.util.PlayerMinimized
import com.mellenex.tvfplay.model.util.RefreshStackPages
import com.mellenex.tvfplay.model.viewmodel.FactorySeriesLanding
import com.mellenex.tvfplay.model.viewmodel.SeriesLandingViewModel
import com.mellenex.tvfplay.ui.activities.signin.LoginPopupActivity
import com.mellenex.tvfplay.utils.ChannelStatusView
import com.mellenex.tvfplay.utils.ContentTitleDesView
import com.mellenex.tvfplay.utils.RxEventBus
import com.mellenex.tvfplay.utils.VideoBottomActionView
import customview.AspectRatioImageView
import customview.font.AvenirBoldTextView
import customview.font.OfflineAvenirBoldTextView
import customview.font.OfflineAvenirRegularTextView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import org.json.JSONObject
import unnamed.BaseHeaderFragment
import unnamed.ColorCompat
import unnamed.Navigator
import unnamed.Telemetry
import unnamed.UnfollowDialog
import unnamed.VideoActionListener
import utilities.AppUtils
import utilities.TypefaceCache
import utilities.rest.RxApiClient

/**
 * Receives callbacks from both the unfollow dialog and the bottom action view, which reports
 * watchlist taps and restricted share taps here.
 */
class SeasonLandingFragment : BaseHeaderFragment(), UnfollowDialog.UnfollowDialogListener, VideoActionListener {

    /**
     * Set in onAttach. The first-load telemetry event reports the milliseconds between attach and
     * data arrival.
     */
    private var attachTime: Long = 0
    /**
     * Created in onCreate before any data is bound, because bindSeriesDetails and
     * onActivityCreated both use it.
     */
    private lateinit var seriesTabAdapter: SeasonPagerAdapter

    /**
     * Holds the latest watchlist update request and is disposed in onDestroy.
     */
    private var watchlistSubscription: Disposable? = null
    private var bannerSubscription: Disposable? = null
    private var actionViewSubscription: Disposable? = null
    private var channelDetails: ChannelDetails? = null
    private var seriesDetails: SeriesDetailsData? = null
    /**
     * Path of the banner last loaded by bindSeasonDetails. It stops the same image from loading
     * twice, and imageHost plus this path is sent as the thumbnail URL when the CTA is tapped.
     */
    private var lastBannerPath = ""
    /**
     * Prefix joined to every relative image path. It is an empty string when the details carry no
     * img_host.
     */
    private var imageHost = ""
    private var parentPage = ""
    /**
     * After bindSeriesDetails this is the same list object as seriesDetails.seasons, so watchlist
     * flags changed here also reach the saved instance state.
     */
    private var seasons = ArrayList<Season>()
    private var selectedTabColor: Int = 0
    private var unselectedTabColor: Int = 0
    private var boldTypeface: Typeface? = null
    private var mainView: View? = null
    /**
     * True while the CTA is shown or fading in. Every hide or show request checks it, so an
     * animation runs only when the state changes.
     */
    private var ctaVisible: Boolean = true

    private var callToAction: CallToAction? = null
    /**
     * Uptime in milliseconds of the last accepted CTA tap, used by the 600 ms tap guard.
     */
    private var lastClickTime: Long = 0
    /**
     * Index of the selected tab. It matches the index in seasons because the adapter is given the
     * same list.
     */
    private var selectedSeasonIndex = 0

    /**
     * Season requested through the season_id argument. When no argument is given, "-2" stays, and
     * setupSeasonTabs opens the default season unless some season has that id.
     */
    private var seasonId = "-2"
    lateinit var viewModel: SeriesLandingViewModel

    /**
     * RxEventBus subscription for PlayerMinimized events, recreated in onActivityCreated and
     * disposed in onDestroy.
     */
    private var playerMinimizedSubscription: Disposable? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val timeStart = System.currentTimeMillis()
        attachTime = timeStart
        // The cast throws at attach time if the host context does not implement Navigator. Many
        // methods below cast getAppContext() to Navigator.
        context as Navigator
    }

    /**
     * Registered in onResume and unregistered in onPause, so cast status broadcasts reach the CTA
     * only while the fragment is resumed.
     */
    private val castStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            try {
                // Ignores broadcasts that arrive after the fragment has been removed, since
                // updateCtaForPlayerState reads the view.
                if (isAdded) {
                    when (intent?.action) {
                        "ACTION_CAST_MEDIA_STATUS" -> {
                            // A missing status extra reads as 0, which takes the show path in
                            // updateCtaForPlayerState.
                            val castStatus = intent.getIntExtra("status", 0)
                            updateCtaForPlayerState(castStatus)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Acts only when the selected season is a real season (season number other than "-1") that has
     * a call to action. Status 1 while this series is the one being cast hides the CTA. Any other
     * status, or a different series, shows it again if it was hidden. For example, status 1 with
     * matching series ids and ctaVisible true fades the CTA out and returns early.
     */
    fun updateCtaForPlayerState(castStatus: Int) {
        if (seasons.isNotEmpty() && seasons[selectedSeasonIndex].season_number != "-1" && seasons[selectedSeasonIndex].call_to_action != null) {
            if (castStatus == 1) {
                if (seriesDetails?.id == AppUtils.getCurrentSeriesId(getAppContext())) {
                    if (ctaVisible)
                        animateCtaAlpha(0f)
                    return
                }
            }
            if (!ctaVisible) {
                animateCtaAlpha(1f)
            }
        }
    }

    /**
     * Fades the CTA over 300 ms. A value of 0f hides it and sets it GONE when the fade ends; any
     * other value makes it VISIBLE first, then fades it to that alpha. ctaVisible changes before
     * the view lookup, so the next caller sees the new state at once.
     */
    private fun animateCtaAlpha(endValue: Float) {
        if (endValue == 0f) {
            ctaVisible = false
            val ctaView = getView()?.findViewById<OfflineAvenirBoldTextView>(ViewIds.txtCtaAction)
            ctaView?.let {
                it.animate().alpha(endValue).withEndAction {
                    getView()?.findViewById<TextView>(ViewIds.txtCtaAction)?.visibility = View.GONE
                }.setDuration(300).start()
            }
        } else {
            ctaVisible = true
            val ctaView = getView()?.findViewById<OfflineAvenirBoldTextView>(ViewIds.txtCtaAction)
            ctaView?.let {
                getView()!!.findViewById<TextView>(ViewIds.txtCtaAction).visibility = View.VISIBLE
                getView()!!.findViewById<OfflineAvenirBoldTextView>(ViewIds.txtCtaAction).animate().alpha(endValue)
                    .setDuration(300).start()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets onCreateOptionsMenu add the series menu and the cast button.
        setHasOptionsMenu(true)
        arguments?.let {
            parentPage = it.getString("PARENT_PAGE", "")
            seasonId = it.getString("season_id", "-2")
        }
        // The factory gets the series id from the arguments, with "-1" when the key is absent. The
        // arguments bundle itself is read with !!, so the fragment must be created with arguments.
        viewModel = ViewModelProviders.of(
            this,
            FactorySeriesLanding(
                this.activity!!.application, arguments!!.getString(
                    "series_id", "-1"
                )
            )
        ).get(SeriesLandingViewModel::class.java)
        // The observer follows the fragment's lifecycle, not the view's. A view recreated from the
        // back stack therefore gets no second delivery, and onViewCreated rebinds from the stored
        // fields instead.
        viewModel.seriesDetailsData.observe(this, Observer {

            // Details with at least one season are bound. Null or season-less details show the
            // no-season layout, hide the skeleton and end the navigator session.
            if (it != null && it.seasons.size > 0) {
                // An extras count other than blank or "0" adds one placeholder season built with
                // "-1" values. hasPlaceholderSeason prevents a second one when restored data,
                // which already holds the placeholder, passes through here again.
                if (!it.extras_count.isNullOrBlank() && it.extras_count != "0"
                    && !hasPlaceholderSeason(it)
                ) {//Create Dummy Season to show extras section only
                    it.seasons.add(
                        Season(
                            false,
                            "",
                            null,
                            it.category_id,
                            "",
                            "-1",
                            it.channel.name!!,
                            "-1",
                            arguments!!.getString("series_id", "-1"),
                            "",
                            TelemetryData("-1", it.telemetry_data.name, "", "")
                        )
                    )
                }
                // Binding must come before setUpViews, which reads channelDetails, seasons and
                // seriesDetails.
                bindSeriesDetails(it)
                setUpViews()
                // Only the first load is logged. Restored data after recreation also passes
                // through this observer and would log the event again.
                if (savedInstanceState == null) {
                    Telemetry.logEventDelegate(
                        getAppContext(), "SERIES_LANDING", seriesDetails!!.telemetry_data.name, seriesDetails!!.telemetry_data.id,
                        "SERIES", System.currentTimeMillis() - attachTime, "success", "",
                        JSONObject().put("source", parentPage)
                    )
                }
            } else {
                if (isAdded) {
                    getView()!!.findViewById<RelativeLayout>(ViewIds.rlNoSeasonAvailable).visibility = View.VISIBLE
                    hideSkeletonDelayed()
                    val activity = getAppContext()
                    if (activity is Navigator) {
                        activity.finishSession()
                    }
                }
            }
        })
        // The child fragment manager ties the season pages to this fragment's lifecycle.
        seriesTabAdapter = SeasonPagerAdapter(childFragmentManager)
        // After recreation the saved details are pushed back into the view model instead of
        // fetching again; initialize runs only when no details were saved.
        if (savedInstanceState != null) {
            val data = savedInstanceState.getParcelable<Parcelable>("seriesDetails") as SeriesDetailsData?
            if (data == null) {
                viewModel.initialize()
            } else if (data.seasons.size > 0) {
                viewModel.seriesDetailsData.value = data
            } else {
                // Restored details with an empty season list take the same no-season path as the
                // observer.
                if (isAdded) {
                    getView()!!.findViewById<RelativeLayout>(ViewIds.rlNoSeasonAvailable).visibility = View.VISIBLE
                    hideSkeletonDelayed()
                    val activity = getAppContext()
                    if (activity is Navigator) {
                        activity.finishSession()
                    }
                }
            }
        } else {
            viewModel.initialize()
        }
    }

    /**
     * Returns true at the first season whose id is "-1", and false for an empty list or when none
     * matches.
     */
    private fun hasPlaceholderSeason(data: SeriesDetailsData): Boolean {
        for (season in data.seasons) {
            if (season.id == "-1") { //Placeholder Season's Id is "-1"
                return true
            }
        }
        return false
    }

    /**
     * Hides the skeleton 400 ms later through a Handler on the calling thread's looper. The
     * isAdded check drops the step if the fragment was removed in the meantime.
     */
    private fun hideSkeletonDelayed() {
        Handler().postDelayed({
            if (isAdded) {
                getView()!!.findViewById<FrameLayout>(ViewIds.flSkeleton).visibility = View.GONE
            }
        }, 400)
    }


    /**
     * Saves the bound details, including any added placeholder season and changed watchlist flags,
     * under the key onCreate reads. If nothing was bound, null is saved, and onCreate fetches
     * again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("seriesDetails", seriesDetails)
    }

    /**
     * Requires non-null data. The adapter gets the season list first, and the same list is kept in
     * seasons, so tab positions and list indexes line up.
     */
    fun bindSeriesDetails(seriesDetailsData: SeriesDetailsData?) {
        Log.d("videmodelserieslanding", "data received")
        seriesTabAdapter.setSeasons(seriesDetailsData!!.seasons)
        this.seriesDetails = seriesDetailsData
        this.imageHost = seriesDetailsData.img_host ?: ""
        this.seasons = seriesDetailsData.seasons
        this.channelDetails = seriesDetailsData.channel
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first keeps items from other menus from stacking with the series menu.
        menu.clear()
        inflater.inflate(R.menu.menu_series, menu)
        // Attaches the cast route button to the media_route_menu_item entry of the menu just
        // inflated.
        CastButtonFactory.setUpMediaRouteButton(getAppContext(), menu, R.id.media_route_menu_item)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Tabs are created from the adapter's pages here; setupSeasonTabs later gives each tab a
        // custom layout.
        getView()!!.findViewById<ViewPager>(ViewIds.seasonViewPager).adapter = seriesTabAdapter
        getView()!!.findViewById<TabLayout>(ViewIds.tabSeasonLayout)
            .setupWithViewPager(getView()!!.findViewById<ViewPager>(ViewIds.seasonViewPager))
        // The typeface and both colors are loaded once, so styleTabTitles can restyle every tab on
        // each selection.
        boldTypeface = TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Bold.otf", getAppContext())
        selectedTabColor = ColorCompat.getColor(getAppContext(), R.color.fluorescent_orange)
        unselectedTabColor = ColorCompat.getColor(getAppContext(), R.color.white_80_alpha)
        getView()!!.findViewById<View>(ViewIds.skeletonView).animation =
            AnimationUtils.loadAnimation(this.context, R.anim.skeleton_alpha_animation)
        if (arguments != null) {
            parentPage = arguments!!.getString("PARENT_PAGE", "")
            seasonId = arguments!!.getString("season_id", "-2")
        }
        // Sends the stored callToAction either to the cast flow or to the host navigator,
        // depending on whether a cast session is active.
        getView()?.findViewById<OfflineAvenirBoldTextView>(ViewIds.txtCtaAction)?.setOnClickListener {

            //prevent multiple click
            if (SystemClock.elapsedRealtime() - lastClickTime < 600) {
                return@setOnClickListener
            }

            // Taps made before any season with a call to action is bound are ignored and do not
            // reset the tap guard.
            if (callToAction == null)
                return@setOnClickListener
            lastClickTime = SystemClock.elapsedRealtime()

            // Carries the episode identifiers from the call to action. The series id goes under
            // the key serie_id.
            val bundle = Bundle()
            bundle.putString("category_id", callToAction!!.category_id)
            bundle.putString("serie_id", callToAction!!.series_id)
            bundle.putString("season_id", callToAction!!.season_id)
            bundle.putString("episode_id", callToAction!!.id)
            bundle.putString("PARENT_PAGE", "SERIES_LANDING_CTA")

            // With an active cast session, third_party "1" calls
            // AppUtils.openNotificationSettings. Any other value opens CommentsActivity with
            // request code 9090 through the host activity, so that result is delivered to the
            // activity.
            if (CastSessionHelper.getInstance().isCastSessionActive(getAppContext())) {
                if (callToAction!!.third_party == "1") {
                    AppUtils.openNotificationSettings(getAppContext())
                } else {
                    val intent = Intent(getAppContext(), CommentsActivity::class.java)
                    intent.putExtras(bundle)
                    (getAppContext() as Activity).startActivityForResult(intent, 9090)
                }
            } else {
                // Without casting, target_fragment is 2 for third_party "1" and 1 otherwise. The
                // banner URL goes along as the episode thumbnail, and the Navigator starts the
                // intent.
                val intent = Intent()
                if (callToAction!!.third_party == "1") {
                    bundle.putInt("target_fragment", 2)
                } else {
                    bundle.putInt("target_fragment", 1)
                }

                bundle.putString("EPISODE_THUMBNAIL_URL", imageHost + lastBannerPath)
                intent.putExtras(bundle)
                (getAppContext() as Navigator).startActivityIntent(intent)
            }
        }

        getView()!!.findViewById<AppCompatImageView>(ViewIds.btnBack).setOnClickListener {
            (getAppContext() as Activity).onBackPressed()
        }


        // Disposing first leaves a single subscription if onActivityCreated runs again for this
        // instance.
        playerMinimizedSubscription?.dispose()
        playerMinimizedSubscription = RxEventBus.instance.subscribe({
            if (it is PlayerMinimized) {
                // Minimizing the player re-runs the header checks. Restoring it shows the CTA
                // again, but only when the selected season is real and has a call to action.
                if (it.isMinimized) {
                    adjustHeaderLayout()
                } else {
                    if (seasons.size > selectedSeasonIndex && seasons[selectedSeasonIndex].season_number != "-1" && seasons[selectedSeasonIndex].call_to_action != null) {
                        animateCtaAlpha(1f)
                    }
                }
            }

        }, {
            it.printStackTrace()
        })
    }

    override fun onResume() {
        super.onResume()
        // Recomputes CTA visibility every time the page is resumed, because cast state or the
        // navigator's screen may have changed while it was paused.
        adjustHeaderLayout()
        // Paired with unregisterReceiver in onPause. The status comes from the app itself, so from
        // Android 13 on the receiver is registered as not exported (required when targeting 34).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getAppContext()!!.registerReceiver(castStatusReceiver, IntentFilter("ACTION_CAST_MEDIA_STATUS"), Context.RECEIVER_NOT_EXPORTED)
        } else {
            getAppContext()!!.registerReceiver(castStatusReceiver, IntentFilter("ACTION_CAST_MEDIA_STATUS"))
        }
        // A returning visit while the screen label is still SERIES_LANDING_PAGE only updates the
        // screen time; otherwise tracking starts again under that label.
        if (isReturningVisit() && Telemetry.ScreenState.getEventLabel() == "SERIES_LANDING_PAGE") {
            Telemetry.updateScreenTime()
        } else {
            Telemetry.startScreenTracking("SERIES_LANDING_PAGE", "SERIES_LANDING_PAGE", "", "")
        }
        setSwipeEnabled(false)
    }

    override fun onPause() {
        super.onPause()
        getAppContext()!!.unregisterReceiver(castStatusReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The flag is reset for each new view, so the first adjustHeaderLayout treats the CTA as
        // shown and fades it out if needed.
        ctaVisible = true
        (getAppContext() as AppCompatActivity).setSupportActionBar(getView()!!.findViewById<Toolbar>(ViewIds.customToolbar))
        getView()!!.findViewById<AvenirBoldTextView>(ViewIds.txt_explore_btn).setOnClickListener {
            val activity = activity
            activity?.onBackPressed()
        }
        // channelDetails is set only once data has been bound. This branch therefore covers a new
        // view for an instance that already holds data, which the LiveData observer does not
        // deliver again.
        if (channelDetails != null) {
            setUpViews()
            adjustHeaderLayout()
        }
    }

    /**
     * Runs its checks in order, each returning early. The CTA is hidden when a cast session is
     * playing this series, hidden when the navigator can go back and its screenName equals this
     * series id, and hidden when the selected season has no call to action. Otherwise it is shown
     * again if it was hidden. For example, an active cast session that is not playing skips the
     * first check and falls through to the rest.
     */
    private fun adjustHeaderLayout() {
        if (CastSessionHelper.getInstance().isCastSessionActive(getAppContext())) {
            if (!AppUtils.isCastNotPlaying(getAppContext())) {
                if (seriesDetails?.id == AppUtils.getCurrentSeriesId(getAppContext())) {
                    if (ctaVisible)
                        animateCtaAlpha(0f)
                    return
                }
            }
        }
        if ((getAppContext() as Navigator).canGoBack()) {
            val screenName = (getAppContext() as Navigator).screenName
            if (screenName == seriesDetails?.id) {
                if (ctaVisible)
                    animateCtaAlpha(0f)
                return
            }
        }
        // The size check skips this rule before data is bound, when seasons is empty and the index
        // is 0.
        if (seasons.size > selectedSeasonIndex && seasons[selectedSeasonIndex].call_to_action == null) {
            if (ctaVisible)
                animateCtaAlpha(0f)
            return
        }
        if (ctaVisible == false) {
            animateCtaAlpha(1f)
            return
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 11228 is the request code used by launchLoginPopup. Only a STATUS of "success", in any
        // letter case, publishes the refresh event.
        if (requestCode == 11228 && data != null) {
            if (data.getStringExtra("STATUS").equals("success", ignoreCase = true)) {
                RxEventBus.instance.publish(RefreshStackPages(true))
            }
        }
    }

    /**
     * Looks views up in this fragment's view. requireView throws when no view exists.
     */
    override fun findLocalView(viewId: Int): View = requireView().findViewById(viewId)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated root is also kept in mainView.
        mainView = inflater.inflate(R.layout.fragment_season_landing, container, false)
        return mainView
    }

    /**
     * Listeners are added before setupSeasonTabs moves the pager, so the tab listener binds the
     * season it selects. The skeleton is hidden last, after its 400 ms delay.
     */
    private fun setUpViews() {
        setupListeners()
        bindChannelStatus()
        setupSeasonTabs()
        hideSkeletonDelayed()
    }

    private fun setupSeasonTabs() {

        // Each tab gets the custom layout whose android.R.id.text1 view styleTabTitles colors; tab
        // 0 is styled as selected to start.
        for (index in 0 until getView()!!.findViewById<TabLayout>(ViewIds.tabSeasonLayout).tabCount) {
            val tab = getView()!!.findViewById<TabLayout>(ViewIds.tabSeasonLayout).getTabAt(index)
            tab?.setCustomView(R.layout.tab_profile_header_viewpager)
        }
        styleTabTitles(0)

        // Open the requested season if present, otherwise the series' default season
        var seasonIndex = -1
        var defaultSeasonIndex = 0
        // Example: for season ids "10", "11", "12", default_season_id "11" and seasonId "-2",
        // nothing matches the request. The loop ends with defaultSeasonIndex 1, and page 1 opens.
        // With seasonId "10", the loop stops at index 0 before reaching the default.
        for (index in seasons.indices) {
            val season = seasons[index]
            if (season.id == seriesDetails!!.default_season_id) {
                defaultSeasonIndex = index
            }
            if (season.id == seasonId) {
                seasonIndex = index
                break
            }
        }
        if (seasonIndex == -1) {
            seasonIndex = defaultSeasonIndex
        }
        val viewPager = getView()!!.findViewById<ViewPager>(ViewIds.seasonViewPager)
        // Page 0 is already current, so setting currentItem to 0 selects no new tab and
        // onTabSelected would not bind it. The first season is bound directly instead.
        if (seasonIndex == 0) {
            val seriesDetailsData = viewModel.seriesDetailsData.value
            if (seriesDetailsData?.seasons!!.size > 0) {

                bindSeason(viewModel.seriesDetailsData.value!!.seasons[0])//First season bound and shown
            }
        }
        viewPager.currentItem = seasonIndex
    }

    /**
     * Reads channel fields with !!, so the channel id, is_following and the other bound fields
     * must be present. An already-followed channel hides the view; otherwise the view is bound
     * with the channel data and SERIES_LANDING_PAGE as the source.
     */
    private fun bindChannelStatus() {
        getView()!!.findViewById<ChannelStatusView>(ViewIds.channelStatusView).channelId = channelDetails!!.id!!
        getView()!!.findViewById<ChannelStatusView>(ViewIds.channelStatusView).fragmentManager = childFragmentManager
        if (channelDetails!!.is_following!!) {
            getView()!!.findViewById<ChannelStatusView>(ViewIds.channelStatusView).visibility = View.GONE
        } else {
            getView()!!.findViewById<ChannelStatusView>(ViewIds.channelStatusView).visibility = View.VISIBLE
            getView()!!.findViewById<ChannelStatusView>(ViewIds.channelStatusView).bindChannel(
                channelDetails!!.is_following!!,
                channelDetails!!.logo_url!!,
                channelDetails!!.name!!,
                channelDetails!!.followers_count!!,
                "SERIES_LANDING_PAGE",
                channelDetails!!.id!!,
                channelDetails!!.telemetry_data!!
            )
        }
    }


    // Listeners
    private fun setupListeners() {

        // Selecting a tab restyles the titles, records the index and binds that season if it
        // exists in seasons. Reselecting or leaving a tab does nothing.
        getView()!!.findViewById<TabLayout>(ViewIds.tabSeasonLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    val index = tab.position
                    styleTabTitles(index)
                    this@SeasonLandingFragment.selectedSeasonIndex = index
                    if (seasons.isNotEmpty() && seasons.size > index) {
                        bindSeason(seasons[index])
                    }
                }
            }


            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })

        getView()!!.findViewById<AppBarLayout>(ViewIds.appBarLayout)
            .addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
                // 60 dp in pixels. Scrolling past this point switches the banner overlay from the
                // gradient to a tinted color.
                private val toolbarHeight = AppUtils.dpToPx(getAppContext(), 60f)
                // Captured on the first callback and reused for topOffset on every later one.
                private var scrollRange = -1

                override fun onOffsetChanged(appBarLayout: AppBarLayout?, offset: Int) {
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout!!.totalScrollRange
                    }
                    // y runs from 0 (expanded) to minus the scroll range. With a range of 400: y
                    // -100 gives factor -0.25, alphaFactor -0.5 and alpha 127. y -300 gives -0.75,
                    // which keeps alphaFactor at -1 and alpha at 255. So the status bar tint fades
                    // in over the first half of the scroll and stays opaque after that.
                    val offsetFactor = appBarLayout!!.y / appBarLayout.totalScrollRange
                    var alphaFactor = -1f


                    if (offsetFactor > -0.5f) {
                        alphaFactor = offsetFactor * 2
                    }
                    val alpha = abs(alphaFactor * 255)

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        val window: Window = (getAppContext() as Activity).window
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                        window.statusBarColor =
                            ColorUtils.setAlphaComponent(ColorCompat.getColor(getAppContext(), R.color.mprimary), alpha.toInt())
                    }

                    // offset is 0 when the header is expanded and negative as it collapses. Above
                    // -toolbarHeight the light gradient stays; past it the overlay becomes
                    // mprimary at the same alpha as the status bar.
                    if (offset > -toolbarHeight) {
                        getView()!!.findViewById<View>(ViewIds.bannerTransLayer)
                            .setBackgroundResource(R.drawable.channel_bg_banner_gradient_light)
                    } else {
                        getView()!!.findViewById<View>(ViewIds.bannerTransLayer).setBackgroundColor(
                            ColorUtils.setAlphaComponent(
                                ColorCompat.getColor(
                                    getAppContext(),
                                    R.color.mprimary
                                ), alpha.toInt()
                            )
                        )
                    }
                    // The collapsing layout shows its scrim once the visible height falls to the
                    // toolbar's height.
                    getView()!!.findViewById<CollapsingToolbarLayout>(ViewIds.collapsingToolbar)
                        .scrimVisibleHeightTrigger =
                        getView()!!.findViewById<Toolbar>(ViewIds.customToolbar).height

                    // Example: a details block 300 px tall with a scroll range of 600 gives
                    // topOffset -380. An offset of -400 then shows the series title on an mprimary
                    // toolbar, and -200 hides the title over a transparent toolbar.
                    val topOffset =
                        getView()!!.findViewById<LinearLayout>(ViewIds.llTabChannelDetails).height - scrollRange - 80
                    if (offset <= topOffset) {//collapsing
                        getView()!!.findViewById<OfflineAvenirRegularTextView>(ViewIds.txtSeriesTitle).text =
                            seriesDetails!!.name
                        getView()!!.findViewById<OfflineAvenirRegularTextView>(ViewIds.txtSeriesTitle).visibility =
                            View.VISIBLE
                        getView()!!.findViewById<Toolbar>(ViewIds.customToolbar)
                            .setBackgroundColor(ColorCompat.getColor(getAppContext(), R.color.mprimary))
                    } else if (offset > topOffset) {
                        getView()!!.findViewById<OfflineAvenirRegularTextView>(ViewIds.txtSeriesTitle).visibility =
                            View.GONE
                        getView()!!.findViewById<Toolbar>(ViewIds.customToolbar)
                            .setBackgroundColor(ColorCompat.getColor(getAppContext(), R.color.transperent))
                    }
                }
            })
    }

    /**
     * Sets the bold typeface on every custom tab title and the selected color on selectedIndex.
     * Tabs without a custom view are skipped, and any exception is printed and swallowed.
     */
    private fun styleTabTitles(selectedIndex: Int) {
        try {
            for (index in 0 until getView()!!.findViewById<TabLayout>(ViewIds.tabSeasonLayout).tabCount) {
                val tab = getView()!!.findViewById<TabLayout>(ViewIds.tabSeasonLayout).getTabAt(index) ?: continue
                val tabView = tab.customView ?: continue
                val tabTextView = tabView.findViewById<TextView>(android.R.id.text1)
                tabTextView.typeface = boldTypeface
                tabTextView.setTextColor(if (index == selectedIndex) selectedTabColor else unselectedTabColor)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the login popup with SERIES_LANDING_PAGE as the source.
     */
    fun onLoginRequired() {
        launchLoginPopup("SERIES_LANDING_PAGE")
    }

    /**
     * The navigator prepares first, then the popup starts with request code 11228, which
     * onActivityResult handles. The source argument records which action asked for login.
     */
    private fun launchLoginPopup(source: String) {
        (getAppContext() as Navigator).prepareForLogin()
        startActivityForResult(LoginPopupActivity.createIntent(getAppContext(), "SERIES_LANDING_PAGE", source), 11228)
    }

    /**
     * A real season shows the bottom action bar and places the mini controller above it. The
     * placeholder season (season number "-1") hides the CTA and the bar and pins the mini
     * controller to the bottom. Either way, the banner loads at once when the season has an image
     * path.
     */
    fun bindSeason(season: Season) {
        val rlp: RelativeLayout.LayoutParams
        if (season.season_number != "-1") {
            getView()!!.findViewById<LinearLayout>(ViewIds.videoBottomActionView).visibility = View.VISIBLE
            bindSeasonDetails(season)
            bindBottomActionView(season)
            rlp = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            rlp.addRule(RelativeLayout.ABOVE, R.id.videoBottomActionView)
            getView()!!.findViewById<LinearLayout>(ViewIds.linMiniControllerSeriesLandingPage).layoutParams = rlp
            getView()!!.findViewById<LinearLayout>(ViewIds.linMiniControllerSeriesLandingPage).requestLayout()
        } else {
            animateCtaAlpha(0f)
            getView()!!.findViewById<LinearLayout>(ViewIds.videoBottomActionView).visibility = View.GONE
            rlp = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            getView()!!.findViewById<LinearLayout>(ViewIds.linMiniControllerSeriesLandingPage).layoutParams = rlp
            getView()!!.findViewById<LinearLayout>(ViewIds.linMiniControllerSeriesLandingPage).requestLayout()
        }
        if (!TextUtils.isEmpty(season.aspect_large_path)) {
            val requestBuilder = Glide.with(this.getAppContext()!!).load(imageHost + season.aspect_large_path)
            requestBuilder.transition(DrawableTransitionOptions.withCrossFade(600))
            requestBuilder.into(getView()!!.findViewById<AspectRatioImageView>(ViewIds.ivHeaderBanner))
        }
    }

    /**
     * Binds the title view, stores and labels the call to action, and re-runs the CTA checks. It
     * then schedules the banner load.
     */
    private fun bindSeasonDetails(season: Season) {
        if (channelDetails != null) {
            val telemetryData = if (channelDetails!!.telemetry_data != null) {
                channelDetails!!.telemetry_data!!
            } else {
                // When the channel has no telemetry data, a fallback is built from the channel id
                // and name, using empty strings for missing values.
                TelemetryData(channelDetails!!.id ?: "", channelDetails!!.name ?: "", "", "")
            }
            getView()!!.findViewById<ContentTitleDesView>(ViewIds.contentTitleDescView).bind(
                channelDetails!!.logo_url!!,
                channelDetails!!.is_following!!, season.name ?: "", season.description ?: "", "SERIES_LANDING_PAGE",
                channelDetails!!.id!!, telemetryData
            )
        }

        (getAppContext() as Navigator).canGoBack()
        // A season without a call to action leaves callToAction as it was; adjustHeaderLayout then
        // hides the CTA for that season.
        if (season.call_to_action != null) {
            callToAction = season.call_to_action!!
            adjustHeaderLayout()
            getView()!!.findViewById<OfflineAvenirBoldTextView>(ViewIds.txtCtaAction).text =
                season.call_to_action!!.cta_text
        } else {
            adjustHeaderLayout()
        }

        // After 50 ms on the main thread, the banner loads only if its path differs from
        // lastBannerPath, and that path is recorded. A failure clears the banner image.
        bannerSubscription = Observable.timer(50, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.computation())
            .subscribe(Consumer<Long> {
                if (lastBannerPath != season.aspect_large_path) {
                    lastBannerPath = season.aspect_large_path ?: ""
                    val requestBuilder = Glide.with(getAppContext()!!).load(imageHost + season.aspect_large_path)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                    requestBuilder.transition(DrawableTransitionOptions.withCrossFade(600))
                    requestBuilder.into(getView()!!.findViewById<AspectRatioImageView>(ViewIds.ivHeaderBanner))
                }
            }, Consumer<Throwable> {
                it.printStackTrace()
                getView()!!.findViewById<AspectRatioImageView>(ViewIds.ivHeaderBanner)
                    .setImageResource(0)
            })
    }

    /**
     * Disposes a pending banner load, which would otherwise reach for a view that no longer
     * exists. The other subscriptions live until onDestroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Log.d("videmodelserieslanding", "view destroyed")
        bannerSubscription?.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()
        bannerSubscription?.dispose()
        watchlistSubscription?.dispose()
        actionViewSubscription?.dispose()
        playerMinimizedSubscription?.dispose()
    }

    /**
     * Guests who try to share are sent to login, each share callback with its own source label.
     */
    override fun onGuestWhatsAppShareRestricted(shareDataModel: TelemetryData?) {
        launchLoginPopup("SEASON_WHATS_APP_SHARE")
    }

    override fun onGuestShareRestricted(shareDataModel: TelemetryData?) {
        launchLoginPopup("SEASON_SHARE")
    }

    /**
     * Binds the bottom bar after 400 ms and passes this fragment as its listener, so watchlist and
     * share taps come back here. season.id must be non-null.
     */
    private fun bindBottomActionView(season: Season) {
        actionViewSubscription = Observable.timer(400, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.computation())
            .subscribe(Consumer<Long> {
                getView()!!.findViewById<VideoBottomActionView>(ViewIds.videoBottomActionView).bind(
                    season.id!!,
                    season.added_to_watchlist,
                    season.name ?: "",
                    season.shorten_token ?: "",
                    imageHost + season.aspect_large_path,
                    getView()!!.findViewById<CoordinatorLayout>(ViewIds.clRootView), this,
                    season.telemetry_data ?: TelemetryData()
                )
            }, Consumer<Throwable> {
                it.printStackTrace()
            })
    }

    //From bottomActionView
    @SuppressLint("DefaultLocale")
    override fun onWatchListClick(isAdded: Boolean, contentId: String, telemetryData: TelemetryData?) {

        if (AppUtils.isGuest()) {
            launchLoginPopup("WATCHLIST")
            return
        }

        val params = HashMap<String, Any>()
        params["content_type"] = "season"
        params["content_id"] = contentId
        // For example, isAdded false sends 1 to add the season; on success the matching season is
        // flagged as added and the bar is rebound.
        params["watchlist"] = if (!isAdded) 1 else 0
        val startTime = System.currentTimeMillis()
        val url = "https://api-services.example/v2" + "/api/v2/user/watchlist/update"
        watchlistSubscription = RxApiClient.rxUrlHost.updateWatchlist(
            params
        )
            .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<DefaultResponse> {
                // A non-success response leaves the flags and the view unchanged; the telemetry
                // below still runs.
                if (it.status == "success") {
                    for (season in seasons) {
                        if (season.id == contentId) {
                            season.added_to_watchlist = !isAdded
                        }
                    }
                    getView()!!.findViewById<VideoBottomActionView>(ViewIds.videoBottomActionView)
                        .bindWatchList(!isAdded, contentId)
                    val format = if (isAdded) {
                        getString(R.string.s_global_removed_from_watchlist)
                    } else {
                        getString(R.string.s_global_added_to_watchlist)
                    }
                    // The tab title is lowercased and then capitalized, so "SEASON 2" becomes
                    // "Season 2" before it goes into the string format.
                    val seasonTitle = seriesTabAdapter.getPageTitle(selectedSeasonIndex).toString().lowercase().replaceFirstChar { it.titlecase() }
                    AppUtils.showSnackbar(
                        getAppContext(), getView()!!.findViewById<CoordinatorLayout>(ViewIds.clRootView),
                        String.format(format, seasonTitle)
                    )
                }
                // Logged for any response, success or not, whenever telemetryData was passed in.
                telemetryData?.let { data ->
                    Telemetry.logEventDelegate(
                        getAppContext(), "WATCHLIST", if (isAdded) "REMOVED" else "ADDED",
                        data.id, "SEASON", System.currentTimeMillis() - startTime, "success",
                        "", JSONObject().put("source", "SERIES_LANDING_PAGE")
                    )
                }
            }, Consumer<Throwable> {
                // A failed request logs an API error with the elapsed milliseconds and the request
                // URL.
                it.printStackTrace()
                Telemetry.logFailure(
                    getAppContext(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime,
                    "API_ERROR", it.message, -1, url, "WATCHLIST_UPDATE", "post"
                )
            })
    }


    companion object {}
    

    /**
     * Sends the confirmed unfollow to the channel status view.
     */
    override fun onUnfollowConfirmed() {
        getView()!!.findViewById<ChannelStatusView>(ViewIds.channelStatusView).sendFollowAction("unfollow")
    }

}
