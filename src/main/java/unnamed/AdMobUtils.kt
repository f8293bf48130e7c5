/*
 * Wraps one process-wide interstitial ad. getOrCreate initializes the Mobile Ads SDK once and
 * creates the shared InterstitialAd, loadAd requests a creative, and showAd displays it. An
 * eligibility flag gates display: markEligible sets it, and a successful showAd clears it. bindAd
 * must run before the ad fires callbacks, because it attaches the listener and sets the episode
 * whose id and telemetry name go into every event. elapsedMillis is a counter that callers add to,
 * read and reset; nothing in this class reads it.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.mellenex.tvfplay.R
import com.mellenex.tvfplay.model.episode.EpisodeBean
import org.json.JSONObject
import utilities.AppUtils
import utilities.Logger

class AdMobUtils {

	fun getElapsedMillis() = elapsedMillis
	/**
	 * True only when the shared ad has finished loading and markEligible has been called since the
	 * last show; a null ad gives false.
	 */
	fun isAdReady(): Boolean {
		interstitialAd?.let { ad ->
			if (ad.isLoaded && eligible) return true
		}
		return false
	}

	fun loadAd() {
		// appContext is set only by getOrCreate, so calling this before it throws. Requests are
		// made only in portrait. They are skipped while one is in flight or an ad is already
		// loaded, so repeated calls do not stack requests.
		if (AppUtils.isPortrait(appContext!!)) {
			interstitialAd?.let { ad ->
				if (!ad.isLoading && !ad.isLoaded) {
					Logger.logDisabled("AdMobUtils - LOAD AD", "Ad LOAD INIT")
					val adRequest = AdRequest.Builder().build()
					interstitialAd!!.loadAd(adRequest)
				}
			}
		}
	}

	fun resetElapsedMillis() { elapsedMillis = 0L }
	fun markEligible() {
		// Repeat calls within one eligibility window post nothing, so AD_ELIGIBLE is logged once
		// per window.
		if (eligible) return
		eligible = true
		postTelemetry("AD_ELIGIBLE", null)
	}
	fun showAd() {
		if (isAdReady()) {
			Logger.logDisabled("AdMobUtils - LOAD AD", "Ad SHOW")
			// Cleared before showing, so the next display needs a fresh markEligible.
			eligible = false
			interstitialAd!!.show()
		}
		else {
			Logger.logDisabled("AdMobUtils - LOAD AD", "Ad NOT SHOW")
			// Being eligible but not loaded counts as a timeout. eligible stays true, so a later
			// showAd can still display the ad once it loads.
			if (eligible) {
				Logger.logDisabled("AdMobUtils - LOAD AD", "Ad TIMEOUT")
				postTelemetry("AD_TIMEOUT", null)
			}
		}
	}

	fun setSource(source: String) {
		this.source = source
	}

	/**
	 * postTelemetry reads the lateinit episodeBean. If this has not run, that read throws inside
	 * the caught block and the event is lost.
	 */
	fun bindAd(source: String, episodeBean: EpisodeBean) {
		this.source = source
		this.episodeBean = episodeBean

		interstitialAd!!.adListener = adListener
	}

	fun addElapsedMillis(millis: Long) { elapsedMillis += millis }

	fun isEligible() = eligible

	/**
	 * Logs a failure event when errorMessage is non-null and a success event otherwise. Nothing is
	 * logged when no ad exists. Any exception, such as null telemetry_data, is printed and
	 * swallowed.
	 */
	private fun postTelemetry(value: String, errorMessage: String?) {
		try {
			val extraData = JSONObject()
			extraData.put("ad_serve_type", "admob")

			interstitialAd?.let { ad ->
				if (ad.mediationAdapterClassName != null) {
					extraData.put("ad_network_class", ad.mediationAdapterClassName)
				}

				extraData.put("ad_placement_id", ad.adUnitId)
				extraData.put("source", source)
				extraData.put("episode_name", episodeBean.telemetry_data!!.name)
				extraData.put("value", "VIDEO_WATCH_60S")

				errorMessage?.let { error ->
					EventLogger.logEventWithThreeExtras(appContext, "INTER_AD", value, episodeBean.id,
					                        "EPISODE", 0L, "failure", "ADMOB_SDK", "18.2.0", error,
					                        "", extraData, 0)
				} ?: kotlin.run {
					EventLogger.logEventDelegate(appContext, "INTER_AD", value, episodeBean.id,
					                 "EPISODE", 0L, "success", "", extraData)
				}

			}
		}
		catch (e: Exception) { e.printStackTrace() }
	}

	/**
	 * Each callback maps to one telemetry value: loaded gives AD_CREATIVE_VIEW, opened gives
	 * AD_START, clicked gives AD_TAP, left the app gives AD_LEFT and closed gives AD_DISMISS.
	 */
	private val adListener = object : AdListener() {
		override fun onAdClosed() {
			super.onAdClosed()
			Logger.logDisabled("AdMobUtils - LOAD AD", "Ad CLOSED")
			postTelemetry("AD_DISMISS", null)
		}

		override fun onAdFailedToLoad(error: Int) {
			super.onAdFailedToLoad(error)

			val errorString: String
			// Codes not listed map to an empty string, which is still non-null, so postTelemetry
			// takes the failure branch.
			errorString = when (error) {
				AdRequest.ERROR_CODE_INTERNAL_ERROR -> "ERROR_CODE_INTERNAL_ERROR"
				AdRequest.ERROR_CODE_INVALID_REQUEST -> "ERROR_CODE_INVALID_REQUEST"
				AdRequest.ERROR_CODE_NETWORK_ERROR -> "ERROR_CODE_NETWORK_ERROR"
				AdRequest.ERROR_CODE_NO_FILL -> "ERROR_CODE_NO_FILL"
				else -> ""
			}

			Logger.logDisabled("AdMobUtils - LOAD AD", "Ad LOAD FAIL $error -- $errorString")
			postTelemetry("INTER_AD", errorString)
		}

		override fun onAdLeftApplication() {
			super.onAdLeftApplication()
			Logger.logDisabled("AdMobUtils - LOAD AD", "Ad LEFT APP")
			postTelemetry("AD_LEFT", null)
		}

		override fun onAdOpened() {
			super.onAdOpened()
			Logger.logDisabled("AdMobUtils - LOAD AD", "Ad OPENED")
			postTelemetry("AD_START", null)
		}

		override fun onAdClicked() {
			super.onAdClicked()
			Logger.logDisabled("AdMobUtils - LOAD AD", "Ad CLICKED")
			postTelemetry("AD_TAP", null)
		}

		override fun onAdLoaded() {
			super.onAdLoaded()
			Logger.logDisabled("AdMobUtils - LOAD AD", "Ad - LOADED")
			postTelemetry("AD_CREATIVE_VIEW", null)
		}
	}

	private var elapsedMillis = 0L
	private var eligible = false
	private var source = ""
	private lateinit var episodeBean: EpisodeBean

	companion object {
		@SuppressLint("StaticFieldLeak")
		private var instance: AdMobUtils? = null
		@SuppressLint("StaticFieldLeak")
		private var appContext: Context? = null
		private var interstitialAd: InterstitialAd? = null

		/**
		 * Only the first call stores the context and builds the ad; later calls return the same
		 * instance and ignore their argument. The context is then held in a static field for the
		 * life of the process.
		 */
		fun getOrCreate(appContext: Context): AdMobUtils {
			instance ?: run {
				instance = AdMobUtils()
				this.appContext = appContext
				MobileAds.initialize(appContext, appContext.getString(R.string.admob_app_id))
				interstitialAd = InterstitialAd(appContext)
				interstitialAd!!.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
			}
			return instance as AdMobUtils
		}
	}
}
