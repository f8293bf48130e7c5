/*
 * Fills a details header from one bind call: a channel logo loaded with Glide, a bold title, and a
 * description first shown cut to two lines with a "...more" marker. The layout is inflated once at
 * construction, and child views are looked up through a cache keyed by view id. Tapping the logo
 * fetches channel details through ApiRequests. On success it asks the hosting context, as a
 * Navigator, to add a ChannelDetailsFragment with an argument map of channel, parent page and
 * category. Nothing is filled or clickable until bind runs.
 */
package com.mellenex.tvfplay.utils

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.mellenex.tvfplay.R
import com.mellenex.tvfplay.ViewIds
import com.mellenex.tvfplay.model.TelemetryData
import customobjects.responces.channel.ChannelData
import customobjects.responces.channeldetails.ChannelDetailsResponse
import customview.CircularImageView
import customview.font.AvenirRegularTextView
import customview.font.OfflineAvenirBoldTextView
import fragments.screens.ChannelDetailsFragment
import com.mellenex.tvfplay.utils.api.ApiRequests
import unnamed.Navigator
import unnamed.ResultCallback
import utilities.Logger
import utilities.TextTruncator

class ContentTitleDesView : LinearLayout {

    /**
     * Id-to-view cache, created lazily by getChildView. Entries are never removed, so it relies on
     * the inflated layout staying in place.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Context from the constructor, used for Glide, the API call and the Navigator cast.
     */
    private var hostContext: Context? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Every constructor ends here. The layout is inflated with attachToRoot false and then added
     * explicitly, so it becomes the only child of this LinearLayout.
     */
    private fun init(context: Context) {
        hostContext = context
        val mInflater = LayoutInflater.from(context)
        val v = mInflater.inflate(R.layout.layout_content_details, this, false)
        addView(v)
    }

    fun bind(
        logoUrl: String,
        showLogo: Boolean,
        title: String,
        description: String,
        parentPage: String,
        channelId: String,
        telemetryData: TelemetryData
    ) {

        //Set channel logo
        if (showLogo) {
            (getChildView(ViewIds.flChannelLogo) as FrameLayout).visibility = VISIBLE
            // Glide is skipped only when hostContext is null. RESOURCE caches the decoded,
            // transformed image on disk rather than the original download.
            hostContext?.let {
                Glide.with(it)
                    .load(logoUrl)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .centerCrop()
                    .into((getChildView(ViewIds.ivChannelLogo) as CircularImageView))
            }
        } else {
            (getChildView(ViewIds.flChannelLogo) as FrameLayout).visibility = GONE
        }

        //Set title
        (getChildView(ViewIds.txtSeasonTitle) as OfflineAvenirBoldTextView).text = title

        //Set description
        setDescription(description)

        //Set action of channel logo click
        (getChildView(ViewIds.flChannelLogo) as FrameLayout).setOnClickListener { view ->

            val channel = ChannelData()
            // Each tap builds a fresh ChannelData carrying the channelId captured from the bind
            // call that set this listener.
            channel.channelId = channelId
            channel.indexImageUrl = ""

            // This map is handed to the fragment. "channel" and "PARENT_PAGE" are set here, and
            // "CHANNEL_DETAILS_CATEGORY" is added only after the request succeeds.
            val h = HashMap<String, Any>().apply {
                this["channel"] = channel
                this["PARENT_PAGE"] = parentPage
            }
            loadChannelDetails(h, telemetryData)
        }

    }

    /**
     * The request is keyed by the telemetry id and name, while channelId reaches the fragment only
     * through channelMap. hostContext and data.id are read with !!, so both must be non-null when
     * the logo is tapped. A failure is only logged, and a success whose result is not a
     * ChannelDetailsResponse does nothing.
     */
    private fun loadChannelDetails(channelMap: HashMap<String, Any>, data: TelemetryData) {

        ApiRequests.fetchChannelDetails(
            hostContext!!,
            data.id!!,
            data.name,
            object : ResultCallback {
                override fun onFailure() {
                    Logger.logLong("MediaApp", "Channel Failure")
                }

                override fun onSuccess(`object`: Any?) {
                    if (`object` is ChannelDetailsResponse) {
                        val response = `object`
                        val category = response.data.category

                        // The host context (the activity) must implement Navigator, or this cast
                        // throws ClassCastException. The fragment tag works out to
                        // "SERIES_LANDING_PAGE_DETAILS".
                        channelMap["CHANNEL_DETAILS_CATEGORY"] = category
                        (hostContext as Navigator).addFragment(
                            ChannelDetailsFragment(),
                            String.format("%s_DETAILS", "SERIES_LANDING_PAGE"),
                            channelMap
                        )
                    }
                }
            }
        )
    }

    /**
     * Two text views hold the same text. txtDescription is the full version and starts hidden,
     * while txtFormattedDescription is visible and gets cut to two lines ending in "...more". When
     * the truncator calls onClearRequested the two swap, so the full text shows and the cut copy
     * leaves the layout.
     */
    private fun setDescription(text: String) {

        //Description1
        (getChildView(ViewIds.txtDescription) as AvenirRegularTextView).apply {
            clearComposingText()
            visibility = View.GONE
            setText(text)
            // LinkMovementMethod lets links inside the text receive taps.
            movementMethod = LinkMovementMethod.getInstance()
        }

        val truncationHelper = (getChildView(ViewIds.txtFormattedDescription) as AvenirRegularTextView).apply {
            clearComposingText()
            visibility = View.VISIBLE
            setText(text)
            movementMethod = LinkMovementMethod.getInstance()
        }.let {
            TextTruncator(object : TextTruncator.ClearListener {
                override fun onClearRequested() {
                    (getChildView(ViewIds.txtDescription) as AvenirRegularTextView).visibility =
                        View.VISIBLE
                    (getChildView(ViewIds.txtFormattedDescription) as AvenirRegularTextView).visibility =
                        View.GONE
                }
            })
        }
        truncationHelper.truncateWithMore(
            (getChildView(ViewIds.txtFormattedDescription) as AvenirRegularTextView),
            2,
            "...more",
            true
        )
    }

    /**
     * Returns the view for id and calls findViewById only on a cache miss. A null result is stored
     * but still reads as a miss, so ids absent from the layout are searched again on every call.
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
