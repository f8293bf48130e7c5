/*
 * Shows a row of video actions (like, download, watch list, share and WhatsApp share) whose
 * visibility is fixed by XML attributes at inflation. bind stores the coordinator layout, action
 * listener and telemetry data that the click handlers read later. It also tints the watch list
 * entry and builds one share message from the title and a share URL. Share loads the icon through
 * ImageShareHelper and passes text and image to AppUtils.shareWithAnalytics, while WhatsApp share
 * opens a WhatsApp send URL. Guests blocked by GuestRules are handed back to the
 * VideoActionListener, and finished shares are logged as SEASON_SHARE telemetry.
 */
package com.mellenex.tvfplay.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.mellenex.tvfplay.R
import com.mellenex.tvfplay.ViewIds
import com.mellenex.tvfplay.model.TelemetryData
import com.mellenex.tvfplay.model.signin.guest.GuestRules
import customview.font.AvenirRegularTextView
import java.net.URLEncoder
import org.json.JSONObject
import unnamed.ColorResolver
import unnamed.UriCallback
import unnamed.Navigator
import unnamed.Telemetry
import unnamed.VideoActionListener
import utilities.AppUtils

class VideoBottomActionView : LinearLayout {

    private var hostContext: Context? = null
    private var coordinatorLayout: CoordinatorLayout? = null
    private var actionListener: VideoActionListener? = null
    private var telemetryData: TelemetryData? = null
    /**
     * Set when a share tap starts loading the icon and cleared only in onUriReady, so further
     * share taps are ignored in between.
     */
    private var shareInProgress: Boolean = false
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Watch list tints, resolved once in initView: accent when the item is in the watch list,
     * white otherwise.
     */
    private var colorAccent: Int = 0
    private var colorWhite: Int = 0

    /**
     * Both shorter constructors delegate to the three-argument one, so initView runs once per
     * instance and attrs may be null.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context, attrs, defStyleAttr)
    }

    private fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        hostContext = context
        val mInflater = LayoutInflater.from(context)
        val v: View =
            mInflater.inflate(R.layout.layout_video_bottom_action_view, this, false)

        // Each action row stays visible unless its styleable attribute is explicitly false. The
        // comment above each getBoolean call names the row that index controls.
        val attributes =
            context.obtainStyledAttributes(
                attrs,
                R.styleable.VideoBottomActionView,
                defStyleAttr,
                0
            )

        //Like
        v.findViewById<LinearLayout>(ViewIds.llLikeView)
            .setVisibility(if (attributes.getBoolean(1, true)) VISIBLE else GONE)


        //Add download
        v.findViewById<LinearLayout>(ViewIds.llDownload)
            .setVisibility(if (attributes.getBoolean(0, true)) VISIBLE else GONE)

        //Add to WatchList
        v.findViewById<LinearLayout>(ViewIds.llWatchList)
            .setVisibility(if (attributes.getBoolean(3, true)) VISIBLE else GONE)

        //Add Share
        v.findViewById<LinearLayout>(ViewIds.llShareView)
            .setVisibility(if (attributes.getBoolean(2, true)) VISIBLE else GONE)

        //Add whatsapp share
        v.findViewById<LinearLayout>(ViewIds.llWhatsApp)
            .setVisibility(if (attributes.getBoolean(4, true)) VISIBLE else GONE)
        // A TypedArray must be recycled after its last read and not used afterwards.
        attributes.recycle()

        //Add colors
        colorAccent = ColorResolver.getColor(context, R.color.maccent)
        colorWhite = ColorResolver.getColor(context, R.color.white)

        // The layout was inflated without attaching, so it is added here as the only child.
        addView(v)
    }

    /**
     * Must run before any row is tapped, because the click handlers read actionListener with !!
     * and the WhatsApp path needs coordinatorLayout. Calling it again replaces the stored
     * references and the click listeners.
     */
    fun bind(
        contentId: String,
        inWatchList: Boolean,
        title: String,
        path: String,
        iconUrl: String,
        coordinatorLayout: CoordinatorLayout,
        actionListener: VideoActionListener,
        telemetryData: TelemetryData
    ) {
        //Assign view references and listeners
        this.coordinatorLayout = coordinatorLayout
        this.actionListener = actionListener
        this.telemetryData = telemetryData

        //Watch list action
        bindWatchList(inWatchList, contentId)

        //Share action
        setupShare(title, path, iconUrl)
    }

    /**
     * Can be called alone to refresh the watch list state. The click passes the inWatchList value
     * captured here, so after the state changes this must be called again or the next tap reports
     * the old state.
     */
    fun bindWatchList(inWatchList: Boolean, contentId: String) {

        //Setup watch list
        (getChildView(ViewIds.ivWatchList) as AppCompatImageView).setColorFilter(if (inWatchList) colorAccent else colorWhite)
        (getChildView(ViewIds.txtWatchList) as AvenirRegularTextView).setTextColor(if (inWatchList) colorAccent else colorWhite)

        (getChildView(ViewIds.llWatchList) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                actionListener!!.onWatchListClick(inWatchList, contentId, telemetryData)
            }
        })
    }

    /**
     * The message is the title, a newline, then the URL from ImageShareHelper.buildShareUrl for
     * path. Both share buttons send this same text.
     */
    private fun setupShare(title: String, path: String, iconUrl: String) {
        //Share contents
        val shareMsg: StringBuilder = StringBuilder().apply {
            append(title.toString() + "\n")
            append(
                ImageShareHelper.buildShareUrl(
                    context, path
                )
            )
        }

        //Setup Share
        (getChildView(ViewIds.llShareView) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (shareInProgress) return


                if (AppUtils.isGuest() && !GuestRules.share_season) {
                    actionListener!!.onGuestShareRestricted(telemetryData)
                } else {
                    shareInProgress = true
                    val currentTimeMillis = System.currentTimeMillis()
                    Telemetry.disableScreenTracking()
                    hostContext?.let {
                        // The icon loads asynchronously, and the share call happens only once
                        // onUriReady fires.
                        ImageShareHelper.loadImageUri(
                            it, iconUrl,
                            object : UriCallback {
                                override fun onUriReady(uri: String?) {

                                    //Fallback if the image url is empty / not available
                                    val contentUri = uri ?: ""

                                    AppUtils.shareWithAnalytics(
                                        hostContext, title, shareMsg.toString(),
                                        if (contentUri.isNotEmpty()) Uri.parse(contentUri) else null,
                                        "", title
                                    )
                                    // Cleared before tracking, so another share tap is accepted as
                                    // soon as shareWithAnalytics returns.
                                    shareInProgress = false
                                    // The logged duration runs from the tap to this callback.
                                    trackShareEvent(telemetryData,"others",currentTimeMillis)
                                }
                            }
                        )
                    }
                }
            }
        })

        //Setup WhatApp
        (getChildView(ViewIds.llWhatsApp) as LinearLayout).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                if (AppUtils.isGuest() && !GuestRules.share_whatsapp_season) {
                    actionListener!!.onGuestWhatsAppShareRestricted(telemetryData)
                } else {
                    val currentTimeMillis = System.currentTimeMillis()
                    // If either reference is missing the tap does nothing, not even telemetry.
                    if (hostContext != null && coordinatorLayout != null) {
                        val packageManager: PackageManager = hostContext!!.packageManager
                        val sendIntent = Intent(Intent.ACTION_VIEW)
                        // URLEncoder form-encodes the message, so spaces become "+" and the
                        // newline becomes %0A.
                        val url = "https://api.whatsapp.com/send?text=" + URLEncoder.encode(
                            shareMsg.toString(),
                            "UTF-8"
                        )
                        // With the package pinned, resolveActivity returns null when WhatsApp is
                        // not installed, and a snackbar is shown instead of launching.
                        sendIntent.setPackage("com.whatsapp")
                        sendIntent.data = Uri.parse(url)
                        if (sendIntent.resolveActivity(packageManager) == null) {
                            AppUtils.showSnackbar(
                                hostContext,
                                coordinatorLayout,
                                hostContext!!.getString(R.string.whatsapp_not_installed)
                            )
                        } else {
                            // When the host is a Navigator, navigateUp runs before the intent is
                            // started.
                            if (context is Navigator) {
                                ((context as Navigator?)!!).navigateUp()
                            }
                            hostContext!!.startActivity(sendIntent)
                        }
                        // Logged with type "whatsapp" for both outcomes of the install check.
                        trackShareEvent(telemetryData,"whatsapp",currentTimeMillis)
                    }
                }
            }
        })
    }

    /**
     * Does nothing without telemetry data. The duration is now minus start: a tap at 1000 ms
     * logged at 1350 ms records 350.
     */
    private fun trackShareEvent(telemetryData: TelemetryData?, type: String, start: Long) {
        telemetryData ?: return

        Telemetry.logEventDelegate(
            hostContext,
            "SEASON_SHARE",
            telemetryData.name,
            telemetryData.id,
            "SEASON",
            System.currentTimeMillis() - start,
            "success",
            "",
            JSONObject()
                .put("source", "SERIES_LANDING_PAGE")
                .put("type", type)
        )
    }

    /**
     * Returns the view for id and calls findViewById only on a cache miss. A stored null still
     * reads as a miss, so ids absent from the layout are searched again on every call.
     */
    fun getChildView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var childView = viewCache!![id]
        if (childView == null) {
            childView = findViewById(id)
            viewCache!![id] = childView
        }
        return childView
    }
}
