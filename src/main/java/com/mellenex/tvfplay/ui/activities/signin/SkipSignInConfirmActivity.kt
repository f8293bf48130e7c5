package com.mellenex.tvfplay.ui.activities.signin

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mellenex.tvfplay.ContentLanguageCollectionActivity
import com.mellenex.tvfplay.R
import com.mellenex.tvfplay.ViewIds
import com.mellenex.tvfplay.model.ApiFailureModel
import com.mellenex.tvfplay.model.DefaultResponse
import com.mellenex.tvfplay.model.signin.skip.SkipSignInData
import com.mellenex.tvfplay.utils.api.ApiRequests
import customobjects.responces.maintab.MainTabResponse
import customview.font.LinearLayoutButton
import customview.font.OfflineAvenirBoldTextView
import customview.font.OfflineAvenirRegularTextView
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.ActionCallback
import unnamed.DeviceInfoStore
import unnamed.HangOnDialog
import unnamed.LocaleActivity
import unnamed.ResultCallback
import unnamed.Telemetry
import utilities.AppStateManager
import utilities.AppUtils
import utilities.rest.RxApiClient
import kotlin.text.substringBefore
import kotlin.text.removePrefix

/**
 * Skip Sign-In Confirmation Page
 * Displays confirmation UI for guest users who skip sign-in
 * Follows Model-View-ViewModel (MVVM) architecture
 */
class SkipSignInConfirmActivity : LocaleActivity() {

    private lateinit var skipSignInViewModel: SkipSignInViewModel
    private var hangOnDialog: HangOnDialog? = null
    private val sourcePage = "SKIP_CONFIRM_PAGE"
    private var screenStartTime: Long = 0
    private var guestContinueTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the window paint a transparent status bar; the flag exists from API 21 only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        setContentView(R.layout.activity_skip_sign_in_confirm)
        // Start of the UI_RENDERED latency logged when content arrives.
        screenStartTime = System.currentTimeMillis()

        // Blocks the screen until content or a failure arrives; each observer dismisses it.
        hangOnDialog = HangOnDialog.newInstance(-1, getString(R.string.global_hang_on), false)
        hangOnDialog!!.show(supportFragmentManager, "hang_on")

        findViewById<Toolbar>(ViewIds.toolbar)!!.setNavigationOnClickListener {
            finishWithSuccess()
        }

        // Two-column vertical grid.
        findViewById<RecyclerView>(ViewIds.rvGridList)!!.setHasFixedSize(true)
        findViewById<RecyclerView>(ViewIds.rvGridList)!!.layoutManager =
            GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false)

        skipSignInViewModel = ViewModelProviders.of(this).get(SkipSignInViewModel::class.java)
        skipSignInViewModel.skipSignInDataLiveData.observe(this, Observer<SkipSignInData?> { signInData ->
            if (signInData != null) {
                val txtHeader = findViewById<OfflineAvenirBoldTextView>(ViewIds.txtHeader)!!
                txtHeader.setText(signInData.title)

                val txtHeaderDescription = findViewById<OfflineAvenirRegularTextView>(ViewIds.txtHeaderDescription)!!
                txtHeaderDescription.text = buildStyledText(signInData.description!!)

                val imgHost = signInData.img_host
                for (content in signInData.content!!) {
                    // Image URLs arrive relative to img_host; the items are rewritten in place so
                    // the adapter receives full URLs.
                    if (content.url?.startsWith("$imgHost") != true) {
                        content.url = imgHost + content.url
                    }
                }

                findViewById<RecyclerView>(ViewIds.rvGridList)!!.adapter = SkipSignInContentAdapter(signInData.content!!)

                val txtFooterDescription = findViewById<OfflineAvenirRegularTextView>(ViewIds.txtFooterDescription)!!
                txtFooterDescription.setText(signInData.footer)

                // The content view is revealed only after all data has been bound.
                findViewById<RelativeLayout>(ViewIds.rlContentView)!!.setVisibility(View.VISIBLE)
                hangOnDialog!!.dismiss()

                val payload = JSONObject()
                try { payload.put("source", "LOGIN_PAGE") } catch (ex: Exception) {}
                Telemetry.logEventDelegate(baseContext, "SKIP_CONFIRM", "UI_RENDERED", "", "",
                    System.currentTimeMillis() - screenStartTime, "success", "", payload)
            }
        })
        // A failure only removes the loading dialog; the content view stays hidden and nothing
        // retries here.
        skipSignInViewModel.apiFailureLiveData.observe(this, Observer<ApiFailureModel?> { apiFailure ->
            if (apiFailure != null) {
                hangOnDialog!!.dismiss()
            }
        })
        skipSignInViewModel.loadSkipSignInContent()

        findViewById<OfflineAvenirRegularTextView>(ViewIds.txtContinueGuest)!!.setOnClickListener {
            // Guest state is set before the request and set again in openLanguageSelection after
            // sign-in succeeds.
            AppUtils.setGuest(true)
            DeviceInfoStore.save(applicationContext, "")

            val contPayload = JSONObject()
            try { contPayload.put("source", sourcePage) } catch (ex: Exception) {}
            // Start of the LOGIN/GUEST duration logged when the sign-in response arrives.
            guestContinueTime = System.currentTimeMillis()
            Telemetry.logEventDelegate(baseContext, "SKIP_CONFIRM", "CONTINUE_GUEST", "", "", 0, "success", "", contPayload)

            skipSignInViewModel.signInAsGuest(baseContext, sourcePage)
        }
        findViewById<LinearLayoutButton>(ViewIds.btnSignIn)!!.setOnClickListener {
            finishWithSuccess()
        }
        // Fires only for a guest sign-in whose status is "success"; other outcomes go to
        // apiFailureLiveData.
        skipSignInViewModel.defaultResponseLiveData.observe(this, Observer<DefaultResponse?> { response ->
            if (response != null) {
                AppUtils.clearAuthToken(baseContext)

                val guestPayload = JSONObject()
                try { guestPayload.put("source", sourcePage) } catch (ex: Exception) {}
                Telemetry.logEventDelegate(baseContext, "LOGIN", "GUEST", "", "",
                    System.currentTimeMillis() - guestContinueTime, "success", "", guestPayload)

                // Both outcomes of the guest rules fetch continue the same way, so a rules failure
                // never blocks entry.
                ApiRequests.fetchGuestRules(baseContext, object : ResultCallback {
                    override fun onFailure() {
                        fetchTabBar(object : ActionCallback {
                            override fun onComplete() {
                                openLanguageSelection()
                            }
                        })
                    }

                    override fun onSuccess(response: Any) {
                        fetchTabBar(object : ActionCallback {
                            override fun onComplete() {
                                openLanguageSelection()
                            }
                        })
                    }

                })
            }
        })
    }

    /**
     * Parse description by splitting on "*" delimiter.
     * Odd-indexed parts (indices 1, 3, 5...) are wrapped in bold.
     * The "*" markers are stripped.
     */
    private fun buildStyledText(raw: String): SpannableStringBuilder {
        var builder = SpannableStringBuilder()
        var remaining = raw
        // Starts true because it is flipped before the first segment, so even-indexed segments (0,
        // 2, …) stay plain and odd ones are bold.
        var boldSegment = true

        // Worked example: "Watch *free* shows" gives "Watch " plain, "free" bold and " shows"
        // plain; the asterisks are dropped.
        while (true) {
            boldSegment = !boldSegment
            // With no "*" left this is the whole remainder, which ends the loop once it is
            // appended.
            val segment = remaining.substringBefore("*")

            val start = builder.length
            builder.append(segment)
            if (boldSegment) {
                builder.setSpan(StyleSpan(Typeface.BOLD), start, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            // Removing the segment and then one "*" steps past exactly one marker, so "a**b"
            // yields "a", an empty bold segment, then plain "b".
            remaining = remaining.removePrefix(segment)
            remaining = remaining.removePrefix("*")

            // An empty input appends one empty segment and returns an empty builder.
            if (remaining.length <= 0) break
        }
        return builder
    }

    /**
     * Fetch tab bar data from API.
     * Stores it in AppStateManager if successful, clears it otherwise.
     * Always calls onComplete when done.
     */
    private fun fetchTabBar(callback: ActionCallback) {
        AppStateManager.getInstance().fetchSettings(applicationContext)
        val startTime = System.currentTimeMillis()

        val call = RxApiClient.instance.urlHost.getMainTabs()
        call.enqueue(object : Callback<MainTabResponse> {
            override fun onResponse(call: Call<MainTabResponse>, response: Response<MainTabResponse>?) {
                val mapTabResp = response?.body()

                // Tab bar data is kept only when the body's status is "success" in any letter
                // case; anything else clears the earlier value.
                if (mapTabResp != null && "success".equals(mapTabResp.status, ignoreCase = true)) {
                    AppStateManager.getInstance().setTabBarData(mapTabResp.tabBarData)
                } else {
                    AppStateManager.getInstance().setTabBarData(null)
                }

                // Only HTTP error codes are logged; a 2xx response whose status is not "success"
                // clears the data without a log.
                if (response != null && !response.isSuccessful) {
                    val errorMsg = AppUtils.getErrorMessage(applicationContext, response)
                    val totalTime = System.currentTimeMillis() - startTime
                    Telemetry.logFailure(applicationContext, "API_ERROR", "API_ERROR",
                            totalTime, "API_ERROR", errorMsg,
                            response.code(), call.request().url().toString(),
                            "TAB_BAR_V2", "get")
                }
                // onComplete runs on every path, so language selection is always reached.
                callback.onComplete()
            }

            override fun onFailure(call: Call<MainTabResponse>, t: Throwable) {
                val totalTime = System.currentTimeMillis() - startTime
                Telemetry.logFailure(this@SkipSignInConfirmActivity, "API_ERROR", "API_ERROR",
                        totalTime, "API_ERROR", t.message,
                        -1, call.request().url().toString(),
                        "TAB_BAR_V2", "get")
                AppStateManager.getInstance().setTabBarData(null)
                callback.onComplete()
            }
        })
    }

    private fun openLanguageSelection() {
        AppUtils.setLoggedIn(false)
        AppUtils.setGuest(true)
        DeviceInfoStore.save(applicationContext, "")

        val intent = Intent(baseContext, ContentLanguageCollectionActivity::class.java)
        // The caller's extras are forwarded, or an empty Bundle when there are none, and SOURCE is
        // added on top.
        val extras = if (getIntent() != null) getIntent()!!.getExtras() else null
        if (extras == null) {
            intent.putExtras(Bundle())
        } else {
            intent.putExtras(extras)
        }
        intent.putExtra("SOURCE", sourcePage)
        startActivity(intent)
        // 0 is RESULT_CANCELED; finishAffinity also closes the activities below this one in the
        // task, so back does not return to sign-in.
        setResult(Activity.RESULT_CANCELED)
        finishAffinity()
    }

    /**
     * Finish with RESULT_OK and slide out to the right
     */
    private fun finishWithSuccess() {
        // Toolbar navigation and the sign-in button both end here, returning RESULT_OK with SOURCE
        // set to SKIP_CONFIRM_PAGE.
        trackLoginViewRendered()
        val resultIntent = Intent()
        resultIntent.putExtra("SOURCE", sourcePage)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
        // Must follow finish() to replace the exit animation with a slide to the right.
        overridePendingTransition(0, R.anim.fragment_slide_to_right)
    }

    /**
     * Log the LOGIN_VIEW UI_RENDERED event with source = SKIP_CONFIRM_PAGE
     */
    private fun trackLoginViewRendered() {
        val payload = JSONObject()
        try {
            payload.put("source", sourcePage)
            payload.put("title", "DEFAULT")
        } catch (e: Exception) {}
        Telemetry.logEventDelegate(baseContext, "LOGIN_VIEW", "UI_RENDERED", "", "", 0, "success", "", payload)
    }

    override fun onPause() {
        super.onPause()
        // Telemetry errors are swallowed so they never break onPause.
        try {
            if (Telemetry.isActive())
                Telemetry.postScreenEvent(getApplicationContext())
        } catch (ex: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        // Restarted on every resume, pairing with the screen event posted in onPause.
        Telemetry.startScreenTracking(sourcePage, sourcePage, "", "")
    }
}
