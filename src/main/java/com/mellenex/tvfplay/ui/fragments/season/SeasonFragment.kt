package com.mellenex.tvfplay.ui.fragments.season

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import chromecast.activities.CommentsActivity
import com.mellenex.tvfplay.CastSessionHelper
import com.mellenex.tvfplay.R
import com.mellenex.tvfplay.model.TelemetryData
import com.mellenex.tvfplay.model.episodelist.EpisodeListResponse
import com.mellenex.tvfplay.model.episodelist.EpisodeResult
import com.mellenex.tvfplay.model.series.Season
import com.mellenex.tvfplay.model.signin.guest.GuestRules
import com.mellenex.tvfplay.ui.activities.signin.LoginPopupActivity
import com.mellenex.tvfplay.utils.ImageShareHelper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import unnamed.EpisodeClickListener
import unnamed.Navigator
import unnamed.UriCallback
import utilities.AppUtils
import utilities.rest.RxApiClient

/**
 * One season tab of the series landing: the season's episodes, a page at a time as the list
 * scrolls to its end. A tap plays the episode through the host (target_fragment, as the CTA does);
 * the more button shares it. The extras placeholder season (season_number "-1") lists the
 * series' extras instead.
 */
class SeasonFragment : Fragment(), EpisodeClickListener {

    private lateinit var season: Season
    private lateinit var adapter: EpisodeListAdapter
    private var episodesSubscription: Disposable? = null

    /** Offset of the next page; -1 once the last page has arrived or a page failed. */
    private var nextOffset = 0
    private var loading = false
    private var lastClickTime: Long = 0
    private var shareInProgress = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        season = requireArguments().getParcelable("season")!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_season_episode_list, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rvSeasonEpisodes)
        val layoutManager = LinearLayoutManager(requireContext())
        recyclerView.layoutManager = layoutManager
        adapter = EpisodeListAdapter(requireContext(), this)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The next page is asked for when the last two rows come into view.
                if (!loading && nextOffset != -1
                    && layoutManager.findLastVisibleItemPosition() >= adapter.itemCount - 2
                ) {
                    loadEpisodes()
                }
            }
        })
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A recreated view starts again from the first page.
        nextOffset = 0
        loadEpisodes()
    }

    private fun loadEpisodes() {
        loading = true
        view?.findViewById<ProgressBar>(R.id.pbSeasonEpisodes)?.visibility = View.VISIBLE
        val query = HashMap<String, Int>()
        query["offset"] = nextOffset
        query["max_count"] = PAGE_SIZE
        val request: Observable<EpisodeListResponse> = if (season.season_number == "-1") {
            RxApiClient.rxUrlHost.getSeriesExtrasList(season.series_id ?: "", query)
        } else {
            RxApiClient.rxUrlHost.getEpisodes(season.id ?: "", query)
        }
        episodesSubscription = request
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                loading = false
                val data = response.data
                if (response.status == "success" && data != null) {
                    val imageHost = data.img_host ?: ""
                    for (episode in data.results) {
                        // Rows parsed from JSON carry no view type; they are episode rows, with
                        // the full image URL and the channel's name.
                        episode.viewType = 2
                        episode.aspect_medium_path = imageHost + (episode.aspect_medium_path ?: "")
                        episode.channelName = data.category_name
                    }
                    adapter.addEpisodes(data.results)
                    nextOffset = data.config.next_offset
                    showState()
                } else {
                    showFailure()
                }
            }, {
                it.printStackTrace()
                loading = false
                showFailure()
            })
    }

    private fun showState() {
        val view = view ?: return
        view.findViewById<ProgressBar>(R.id.pbSeasonEpisodes).visibility = View.GONE
        view.findViewById<TextView>(R.id.txtNoEpisodes).visibility =
            if (adapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    /**
     * A failed page ends the list with the no-internet row; paging stops there.
     */
    private fun showFailure() {
        nextOffset = -1
        adapter.addEpisodes(
            arrayListOf(
                EpisodeResult(
                    null, null, null, null, null, null, null, null, null,
                    TelemetryData(), null, null, null, null, null, 1, null
                )
            )
        )
        view?.findViewById<ProgressBar>(R.id.pbSeasonEpisodes)?.visibility = View.GONE
    }

    /**
     * Plays the episode as the series CTA does: with a cast session, first-party episodes open
     * the cast screen; otherwise the host opens its player route (target_fragment 2 for a
     * third-party episode, 1 for the app's own player).
     */
    override fun onEpisodeClicked(position: Int, episode: EpisodeResult) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 600) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        val context = activity ?: return

        val bundle = Bundle()
        bundle.putString("category_id", episode.category_id ?: season.category_id)
        bundle.putString("serie_id", episode.series_id ?: season.series_id)
        bundle.putString("season_id", episode.season_id ?: season.id)
        bundle.putString("episode_id", episode.id)
        bundle.putString("PARENT_PAGE", "SERIES_LANDING_PAGE")

        if (episode.third_party != "1" && CastSessionHelper.getInstance().isCastSessionActive(context)) {
            val intent = Intent(context, CommentsActivity::class.java)
            intent.putExtras(bundle)
            context.startActivityForResult(intent, 9090)
        } else {
            bundle.putInt("target_fragment", if (episode.third_party == "1") 2 else 1)
            bundle.putString("EPISODE_THUMBNAIL_URL", episode.aspect_medium_path)
            val intent = Intent()
            intent.putExtras(bundle)
            (context as Navigator).startActivityIntent(intent)
        }
    }

    /**
     * Shares the episode: its name and short link, with its thumbnail. Guests the rules keep from
     * sharing episodes get the login popup.
     */
    override fun onMoreClicked(position: Int, episode: EpisodeResult) {
        val context = activity ?: return
        if (AppUtils.isGuest() && !GuestRules.share_episode) {
            (context as Navigator).prepareForLogin()
            startActivityForResult(
                LoginPopupActivity.createIntent(context, "SERIES_LANDING_PAGE", "EPISODE_SHARE"), 11228
            )
            return
        }
        if (shareInProgress) return
        shareInProgress = true
        val title = episode.name ?: ""
        val shareText = title + "\n" + ImageShareHelper.buildShareUrl(context, episode.shorten_token)
        ImageShareHelper.loadImageUri(context, episode.aspect_medium_path, object : UriCallback {
            override fun onUriReady(uri: String?) {
                shareInProgress = false
                if (!isAdded) return
                AppUtils.shareWithAnalytics(
                    activity as Activity, title, shareText,
                    if (!uri.isNullOrEmpty()) Uri.parse(uri) else null, episode.id ?: "", title
                )
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        episodesSubscription?.dispose()
        loading = false
    }

    companion object {
        private const val PAGE_SIZE = 10

        @JvmStatic
        fun newInstance(season: Season): SeasonFragment {
            val fragment = SeasonFragment()
            val arguments = Bundle()
            arguments.putParcelable("season", season)
            fragment.arguments = arguments
            return fragment
        }
    }
}
