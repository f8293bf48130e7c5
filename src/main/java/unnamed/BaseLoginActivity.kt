package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.mellenex.tvfplay.ContentLanguageCollectionActivity
import com.mellenex.tvfplay.PaymentWelcomeActivity
import com.mellenex.tvfplay.R
import com.mellenex.tvfplay.payment.PaymentActivity

import customobjects.responces.LanguagePreference
import customobjects.responces.PostFacebook
import customobjects.responces.PostGoogle
import customobjects.responces.maintab.MainTabResponse
import customobjects.responces.maintab.TabBarData
import customobjects.responces.svod.SVODData

import java.util.HashMap
import java.util.Locale

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import utilities.AppStateManager
import utilities.AppUtils
import utilities.UserPreferences
import utilities.rest.RetryCallback
import utilities.rest.RxApiClient

/**
 * Base activity for login screens.
 * Provides Google and Facebook login, and source/title tracking fields.
 */
abstract class BaseLoginActivity : AppCompatActivity() {

    /**
     * Source of subscription (SVOD) data. It is null until a subclass calls setSvodRepository.
     * Both routeAfterLoginInternal and checkSvodStatus dereference it with !!, so it must be set
     * before any sign-in response reaches routing.
     */
    private var svodRepository: SvodViewModel? = null
    /**
     * Built in onCreate by initGoogleSignIn, so it is null before onCreate runs.
     */
    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * Public flag. Within this class it is only ever set to false, and only on the Facebook
     * failure paths and the offline Facebook branch.
     */
    var loginInProgress: Boolean = false
    /**
     * Created in onCreate as a non-cancelable dialog. showLoadingDialog and dismissLoadingDialog
     * both check it for null first.
     */
    private var loadingDialog: HangOnDialog? = null
    /**
     * Sent with every LOGIN telemetry event. When this and contentName are both non-blank and
     * pageTitle is "PLAYER", the success event also carries episodeName.
     */
    protected var contentId: String = ""
    protected var contentName: String = ""
    /**
     * Sent to both sign-in endpoints and written as the "source" property on telemetry events.
     */
    var sourcePage: String = "LOGIN_PAGE"
    /**
     * Written as the "title" property on telemetry. Only the exact value "PLAYER" lets
     * episode_name be added to the success properties.
     */
    var pageTitle: String = "DEFAULT"
    protected var episodeName: String = ""
    /**
     * If this value, lowercased, ends with the device-link suffix, routing goes straight to the
     * SVOD check. Otherwise, when non-null, it is forwarded as the "launch_target_activity" extra.
     */
    var launchTargetActivity: String? = null

    /**
     * Reads the saved language from DeviceInfo2. On API 24 and above it wraps the base context
     * with that locale, so resources resolve in the chosen language. Older versions keep the plain
     * base context and rely on onCreate instead.
     */
    override fun attachBaseContext(newBase: Context?) {
        val lang = DeviceInfo2.getLanguage(newBase)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LocaleContextWrapper.wrap(newBase, Locale(lang)))
        } else {
            super.attachBaseContext(newBase)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Below API 24, attachBaseContext passes the context through unchanged. So here the locale
        // wrap is applied to the application context, before super.onCreate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LocaleContextWrapper.wrap(applicationContext, Locale(DeviceInfo2.getLanguage(applicationContext)))
        }
        super.onCreate(savedInstanceState)
        // The Google client is built during onCreate, so getGoogleSignInClient returns null if it
        // is called before this point.
        initGoogleSignIn()
        loadingDialog = HangOnDialog.newInputInstance(-1)
        // Making the dialog non-cancelable means the user cannot close it while a request is in
        // flight. It is closed only through dismissLoadingDialog.
        loadingDialog!!.isCancelable = false
    }

    private fun initGoogleSignIn() {
        // Requests an ID token and a server auth code, both for the same client id resource
        // string, plus the user's email and basic profile.
        val googleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.google_login_client_id))
            .requestServerAuthCode(getString(R.string.google_login_client_id))
            .requestEmail()
            .requestProfile()
            .build()
        googleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions)
    }

    /**
     * Returns null until onCreate has run initGoogleSignIn.
     */
    fun getGoogleSignInClient(): GoogleSignInClient? = googleSignInClient

    fun setSvodRepository(repository: SvodViewModel?) {
        svodRepository = repository
    }

    /**
     * The isAdded and isVisible checks stop the same fragment from being shown twice. Any
     * exception is printed and swallowed so a call made at an awkward lifecycle moment does not
     * crash the activity; for example, showing a DialogFragment after state has been saved throws
     * IllegalStateException.
     */
    fun showLoadingDialog() {
        try {
            if (loadingDialog != null && !loadingDialog!!.isAdded && !loadingDialog!!.isVisible) {
                loadingDialog!!.show(
                    supportFragmentManager,
                    HangOnDialog::class.java.name
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dismisses only when the dialog is visible, so calling this when nothing is shown, as the
     * offline branches do, has no effect. Exceptions are printed and swallowed.
     */
    fun dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog!!.isVisible) {
                loadingDialog!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Google Sign-In API call
     */
    fun loginWithGoogle(googleToken: String, authCode: String) {
        // With no network, no request is made. The dialog is dismissed and a generic error toast
        // is shown.
        if (AppUtils.isNetworkConnected(applicationContext)) {
            showLoadingDialog()
            // Reads the stored previous registration token, which defaults to an empty string when
            // none is stored. It is passed as the last argument of the sign-in call.
            val old_registration_token = PreferenceManager
                .getDefaultSharedPreferences(baseContext)
                .getString("old_registration_token", "")
            // Logs only whether the token is present, never its value.
            Log.d("TokenCheck", "token is ==> " + if (old_registration_token.isNullOrEmpty()) "empty" else "present")

            // Sends the Google token, the auth code, the literal "general", the device id,
            // sourcePage, the UTM parameter map and the old registration token.
            val loginCall = RxApiClient.instance.urlHost.signInGoogle(
                googleToken, authCode, "general",
                DeviceInfo.getDeviceId(baseContext), sourcePage,
                AppStateManager.getInstance().getUtmParamsMap(),
                old_registration_token
            )
            val eventPrefs = HashMap<String, String>()
            // The type tag goes to RetryCallback with the "LOGIN" event name.
            eventPrefs["type"] = "GOOGLE"

            // Each override first offers the call to RetryCallback through handleFailure or
            // handleResponse. The rest of the body runs only when that method returns false.
            loginCall.enqueue(object : RetryCallback<PostGoogle>(applicationContext, "LOGIN", eventPrefs) {
                // Captured when the callback object is created at enqueue time. Every duration
                // sent to telemetry is measured from this point.
                private var startTime = System.currentTimeMillis()
                override fun onFailure(call: Call<PostGoogle>, t: Throwable) {
                    if (handleFailure(call, t)) return
                    try {
                        dismissLoadingDialog()
                        // Wrapped in its own try so that an error while building the event or
                        // showing the toast does not stop the API error log below it.
                        Telemetry.logEvent(
                            applicationContext, "LOGIN", "GOOGLE", contentId, contentName,
                            System.currentTimeMillis() - startTime, "failure", t.message,
                            JSONObject().put("source", sourcePage).put("title", pageTitle)
                        )
                        AppUtils.showToast(
                            applicationContext,
                            getString(R.string.global_something_went_wrong_internet), 1
                        )
                    } catch (ignored: Exception) {
                    }
                    // Runs even if the block above threw. The code -1 marks that there was no HTTP
                    // response, and "GOOGLE_LOGIN" tags the endpoint.
                    Telemetry.logApiError(
                        applicationContext, "API_ERROR", "API_ERROR",
                        System.currentTimeMillis() - startTime, "API_ERROR",
                        t.message, -1, call.request().url().toString(), "GOOGLE_LOGIN", "post"
                    )
                }

                override fun onResponse(
                    call: Call<PostGoogle>,
                    response: Response<PostGoogle>
                ) {
                    if (handleResponse(call, response)) return
                    // For Google, the dialog is dismissed before the body is parsed, whatever the
                    // outcome.
                    dismissLoadingDialog()
                    try {
                        // A null body makes !! throw. The catch below then logs a failure with the
                        // exception message and shows the generic toast. For example, an HTTP 500
                        // with no parsed body goes through that catch, and then the isSuccessful
                        // check also logs an API error with code 500.
                        val googleData = response.body()!!
                        // The status is compared case-sensitively to "success". loadMainTabs, by
                        // contrast, ignores case.
                        if (googleData.status == "success") {
                            // New accounts also get a REGISTRATION event at level 3, with empty
                            // content id and name.
                            if (googleData.isNewUser) {
                                Telemetry.logEventWithLevel(
                                    applicationContext,
                                    "REGISTRATION", "GOOGLE", "", "",
                                    System.currentTimeMillis() - startTime, "success", "",
                                    JSONObject().put("source", sourcePage).put("title", pageTitle), 3
                                )
                            }

                            var data = Bundle()
                            data.putString("method", "GOOGLE")
                            // Logs the standard Firebase LOGIN event, with the provider in
                            // "method".
                            AppUtils.logAnalyticsEvent(applicationContext, FirebaseAnalytics.Event.LOGIN, data)

                            // Serializes the whole response back to JSON and caches it under
                            // "profile_api". The database is opened just before the write and
                            // closed straight after.
                            val jsonCachResponse =
                                Gson().toJson(response.body())
                            val downloadDatabase =
                                DownloadDatabase(applicationContext)
                            downloadDatabase.open()
                            downloadDatabase.cacheApiResponse("profile_api", jsonCachResponse)
                            downloadDatabase.close()
                            val userPreference = UserPreferences.getInstance(applicationContext)
                            // The display name is the first name, a space, then the last name. For
                            // example, first name "X" and last name "Y" give "X Y".
                            userPreference
                                .setProfileName(googleData.profileBean.firstName + " " + googleData.profileBean.lastName)
                            userPreference
                                .setProfileEmail(googleData.profileBean.email)
                            // The guest cookie is cleared once a real account is signed in.
                            AppUtils.clearGuestCookie(applicationContext)

                            // "source" and "title" are always set. "episode_name" is added only
                            // when contentId and contentName are non-blank and pageTitle is
                            // "PLAYER". For example, contentId "42", contentName "Show" and
                            // pageTitle "PLAYER" include it, while pageTitle "DEFAULT" leaves it
                            // out. JSON errors are swallowed, and the event is sent with whatever
                            // was already put.
                            var properties = JSONObject()
                            try {
                                properties.put("source", sourcePage).put("title", pageTitle)
                                if (!contentId.isBlank()
                                    && !contentName.isBlank()
                                    && pageTitle == "PLAYER"
                                ) {
                                    properties = properties.put("episode_name", episodeName)
                                }
                            } catch (e: Exception) {
                            }

                            Telemetry.logEvent(
                                applicationContext, "LOGIN", "GOOGLE", contentId, contentName,
                                System.currentTimeMillis() - startTime, "success", "",
                                properties
                            )

                            // A separate button_click event with category and action values, sent
                            // directly to FirebaseAnalytics.
                            var firebaseData = Bundle()
                            firebaseData.putString("category", "ButtonClick")
                            firebaseData.putString("action", "GoogleLogin")
                            FirebaseAnalytics.getInstance(applicationContext)
                                .logEvent("button_click", firebaseData)
                            // isNewUser decides whether routing opens the language-selection
                            // screen or goes through the SVOD check.
                            routeAfterLoginInternal(googleData.isNewUser)
                        } else {
                            // A reply whose status is not "success": telemetry prefers
                            // errorData.enMessage when errorData is present, but the toast always
                            // shows the top-level message.
                            Telemetry.logEvent(
                                applicationContext,
                                "LOGIN", "GOOGLE", contentId, contentName,
                                System.currentTimeMillis() - startTime, "failure",
                                if (googleData.errorData != null) googleData.errorData!!.enMessage else googleData.message,
                                JSONObject().put("source", sourcePage).put("title", pageTitle)
                            )
                            AppUtils.showToast(applicationContext, googleData.message, 1)
                        }
                    } catch (e: Exception) {
                        try {
                            Telemetry.logEvent(
                                applicationContext,
                                "LOGIN", "GOOGLE", contentId, contentName,
                                System.currentTimeMillis() - startTime, "failure",
                                e.message,
                                JSONObject().put("source", sourcePage).put("title", pageTitle)
                            )
                            AppUtils.showToast(
                                applicationContext,
                                getString(R.string.global_something_went_wrong_internet), 1
                            )
                        } catch (ignored: Exception) {
                        }
                    }
                    // Runs separately from the branches above. Any non-2xx response is also logged
                    // as an API error with its HTTP code and URL.
                    if (!response.isSuccessful) {
                        val error = AppUtils.getErrorMessage(applicationContext, response)
                        Telemetry.logApiError(
                            applicationContext, "API_ERROR", "API_ERROR",
                            System.currentTimeMillis() - startTime, "API_ERROR",
                            error, response.code(), call.request().url().toString(), "GOOGLE_LOGIN", "post"
                        )
                    }
                }
            })
        } else {
            // Nothing has been shown yet on this path, so the visibility check inside
            // dismissLoadingDialog turns this into a no-op.
            dismissLoadingDialog()
            AppUtils.showToast(applicationContext, getString(R.string.global_something_went_wrong_internet), 1)
        }
    }

    /**
     * Facebook Login API
     */
    fun loginWithFacebook(accessToken: String) {
        if (AppUtils.isNetworkConnected(applicationContext)) {
            showLoadingDialog()
            val old_registration_token = PreferenceManager
                .getDefaultSharedPreferences(baseContext)
                .getString("old_registration_token", "")

            // Same shape as the Google request, but it sends a single access token and no auth
            // code.
            val call = RxApiClient.instance.urlHost.signInFacebook(
                accessToken, "general", DeviceInfo.getDeviceId(baseContext), sourcePage,
                AppStateManager.getInstance().getUtmParamsMap(), old_registration_token
            )
            val eventPrefs = HashMap<String, String>()
            eventPrefs["type"] = "FACEBOOK"

            call.enqueue(object : RetryCallback<PostFacebook>(applicationContext, "LOGIN", eventPrefs) {
                private var startTime = System.currentTimeMillis()
                override fun onFailure(call: Call<PostFacebook>, t: Throwable) {
                    if (handleFailure(call, t)) return
                    // Every failure path in the Facebook flow sets loginInProgress back to false.
                    loginInProgress = false
                    try {
                        dismissLoadingDialog()
                        // This failure event sends only "source" in its properties, not "title".
                        Telemetry.logEvent(
                            applicationContext, "LOGIN", "FACEBOOK", contentId, contentName,
                            System.currentTimeMillis() - startTime, "failure", t.message,
                            JSONObject().put("source", sourcePage)
                        )
                        AppUtils.showToast(applicationContext, getString(R.string.global_something_went_wrong_internet), 1)
                    } catch (ignored: Exception) {
                    }
                    Telemetry.logApiError(
                        applicationContext, "API_ERROR", "API_ERROR",
                        System.currentTimeMillis() - startTime, "API_ERROR",
                        t.message, -1, call.request().url().toString(), "FB_LOGIN", "post"
                    )
                }

                override fun onResponse(
                    call: Call<PostFacebook>,
                    response: Response<PostFacebook>
                ) {
                    // Unlike the Google flow, the dialog is not dismissed before parsing. On
                    // success it stays up into routing; the else and catch branches close it
                    // themselves.
                    if (handleResponse(call, response)) return
                    try {
                        // A null body throws here and is handled by the catch, the same way as in
                        // the Google flow.
                        val accountKitData = response.body()!!
                        if (accountKitData.status == "success") {
                            if (accountKitData.isNewUser) {
                                Telemetry.logEventWithLevel(
                                    applicationContext,
                                    "REGISTRATION", "FACEBOOK", "", "",
                                    System.currentTimeMillis() - startTime, "success", "",
                                    JSONObject().put("source", sourcePage).put("title", pageTitle), 3
                                )
                            }

                            var data = Bundle()
                            data.putString("method", "FACEBOOK")
                            AppUtils.logAnalyticsEvent(applicationContext, FirebaseAnalytics.Event.LOGIN, data)

                            // Caches the profile response under the same "profile_api" key the
                            // Google flow uses, so whichever login ran last is the one stored.
                            val jsonCachResponse =
                                Gson().toJson(response.body())
                            val downloadDatabase =
                                DownloadDatabase(applicationContext)
                            downloadDatabase.open()
                            downloadDatabase.cacheApiResponse("profile_api", jsonCachResponse)
                            downloadDatabase.close()
                            val userPreference = UserPreferences.getInstance(applicationContext)
                            userPreference
                                .setProfileName(accountKitData.profileBean.firstName + " " + accountKitData.profileBean.lastName)
                            userPreference
                                .setProfileEmail(accountKitData.profileBean.email)
                            AppUtils.clearGuestCookie(applicationContext)

                            var properties = JSONObject()
                            try {
                                properties.put("source", sourcePage).put("title", pageTitle)
                                if (!contentId.isBlank()
                                    && !contentName.isBlank()
                                    && pageTitle == "PLAYER"
                                ) {
                                    properties = properties.put("episode_name", episodeName)
                                }
                            } catch (e: Exception) {
                            }

                            Telemetry.logEvent(
                                applicationContext, "LOGIN", "FACEBOOK", contentId, contentName,
                                System.currentTimeMillis() - startTime, "success", "",
                                properties
                            )

                            var firebaseData = Bundle()
                            firebaseData.putString("category", "ButtonClick")
                            firebaseData.putString("action", "FacebookLogin")
                            // Uses the activity as the context here; FirebaseAnalytics.getInstance
                            // returns the shared instance either way.
                            FirebaseAnalytics.getInstance(this@BaseLoginActivity).logEvent("button_click", firebaseData)

                            routeAfterLoginInternal(accountKitData.isNewUser)
                        } else {
                            Telemetry.logEvent(
                                applicationContext,
                                "LOGIN", "FACEBOOK", contentId, contentName,
                                System.currentTimeMillis() - startTime, "failure",
                                if (accountKitData.errorData != null) accountKitData.errorData!!.enMessage else accountKitData.message,
                                JSONObject().put("source", sourcePage).put("title", pageTitle)
                            )
                            // The toast shows the server's message. Telemetry above may record
                            // errorData.enMessage instead.
                            AppUtils.showToast(applicationContext, accountKitData.message, 1)
                            dismissLoadingDialog()
                        }
                    } catch (e: Exception) {
                        loginInProgress = false
                        try {
                            Telemetry.logEvent(
                                applicationContext, "LOGIN", "FACEBOOK", contentId, contentName,
                                System.currentTimeMillis() - startTime, "failure", e.message,
                                JSONObject().put("source", sourcePage).put("title", pageTitle)
                            )
                            AppUtils.showToast(applicationContext, getString(R.string.global_something_went_wrong_internet), 1)
                        } catch (ignored: Exception) {
                        }
                        dismissLoadingDialog()
                    }
                    // A non-2xx response clears loginInProgress and is logged with the "FB_LOGIN"
                    // endpoint tag.
                    if (!response.isSuccessful) {
                        loginInProgress = false
                        val error = AppUtils.getErrorMessage(applicationContext, response)
                        Telemetry.logApiError(
                            applicationContext, "API_ERROR", "API_ERROR",
                            System.currentTimeMillis() - startTime, "API_ERROR",
                            error, response.code(), call.request().url().toString(), "FB_LOGIN", "post"
                        )
                    }
                }
            })
        } else {
            // Offline: the dialog has not been shown on this path, so only the flag and a toast
            // are needed.
            loginInProgress = false
            AppUtils.showToast(applicationContext, getString(R.string.global_something_went_wrong_internet), 1)
        }
    }

    /**
     * Fetches the user's preferred language. Whether this succeeds or fails, the flow continues to
     * loadMainTabs and then startHome with an empty Intent, so a language error never blocks
     * reaching home.
     */
    private fun fetchLanguagePreference() {
        RxApiClient.instance.urlHost.getPrefLang()
            .enqueue(object : Callback<LanguagePreference> {
                private var startTime = System.currentTimeMillis()
                override fun onFailure(call: Call<LanguagePreference>, t: Throwable) {
                    // On a transport failure only the API error is logged. The saved language is
                    // left as it was.
                    Telemetry.logApiError(
                        baseContext, "API_ERROR", "API_ERROR",
                        System.currentTimeMillis() - startTime, "API_ERROR",
                        t.message, -1,
                        call.request().url().toString(), "LOCALE_MODULE", "get"
                    )
                    loadMainTabs(object : ActionCallback {
                        override fun onComplete() {
                            startHome(Intent())
                        }
                    })
                }

                override fun onResponse(
                    call: Call<LanguagePreference>,
                    response: Response<LanguagePreference>?
                ) {
                    try {
                        // A null response makes !! throw into the empty catch. The null checks
                        // below then skip the error log, and the flow still moves on to the tabs.
                        val languagePreference = response!!.body()
                        if (languagePreference != null && languagePreference.status == "success") {
                            // Saved through DeviceInfo2, the same helper that attachBaseContext
                            // reads the language from.
                            DeviceInfo2.saveLanguage(
                                baseContext,
                                languagePreference.prefLangCode
                            )
                        }
                    } catch (ignored: Exception) {
                    }
                    if (response != null && !response.isSuccessful) {
                        Telemetry.logApiError(
                            baseContext, "API_ERROR", "API_ERROR",
                            System.currentTimeMillis() - startTime, "API_ERROR",
                            AppUtils.getErrorMessage(baseContext, response),
                            response.code(), call.request().url().toString(), "LOCALE_MODULE", "get"
                        )
                    }
                    loadMainTabs(object : ActionCallback {
                        override fun onComplete() {
                            startHome(Intent())
                        }
                    })
                }
            })
    }

    companion object

    /**
     * Starts a settings fetch, which is not awaited, and then requests the tab bar. Both the
     * response path and the failure path store the tab data and call callback.onComplete once, so
     * callers can rely on being continued either way.
     */
    private fun loadMainTabs(callback: ActionCallback) {
        AppStateManager.getInstance().fetchSettings(applicationContext)


        val startTime = System.currentTimeMillis()
        val call = RxApiClient.instance.urlHost.getMainTabs()

        call.enqueue(object : Callback<MainTabResponse> {
            override fun onResponse(call: Call<MainTabResponse>, response: Response<MainTabResponse>?) {
                var tabBarData: TabBarData? = null

                if (response != null) {
                    val responseBody = response.body()
                    // The status check ignores case. Any other status, or a null body, leaves
                    // tabBarData null.
                    if (responseBody != null && responseBody.status.equals("success", ignoreCase = true)) {
                        tabBarData = responseBody.tabBarData
                    }
                }


                // Null is stored as well, so AppStateManager is given the result of this fetch
                // whatever it was.
                AppStateManager.getInstance().setTabBarData(tabBarData)
                if (response != null && !response.isSuccessful) {
                    val error = AppUtils.getErrorMessage(applicationContext, response)
                    Telemetry.logApiError(applicationContext, "API_ERROR",
                        "API_ERROR", System.currentTimeMillis() - startTime,
                        "API_ERROR", error, response.code(), call.request().url().toString(),
                        "TAB_BAR_V2", "get")

                }
                callback.onComplete()
            }

            override fun onFailure(call: Call<MainTabResponse>, t: Throwable) {
                Telemetry.logApiError(this@BaseLoginActivity,
                    "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime,
                    "API_ERROR", t.message, -1, call.request().url().toString(), "TAB_BAR_V2", "get")
                // A transport failure stores null tab data before continuing.
                AppStateManager.getInstance().setTabBarData(null)
                callback.onComplete()
            }
        })
    }
    /**
     * Implemented by each subclass to open the home screen. This class calls it with an empty
     * Intent once the tabs have loaded.
     */
    abstract fun startHome(intent: Intent)

    /**
     * Observes the repository's LiveData with the activity as lifecycle owner, so onChanged runs
     * for each emission while the activity is active. A null emission is ignored. If SVOD does not
     * apply, or the user is subscribed, the flow goes to fetchLanguagePreference. Otherwise it
     * opens a payment screen.
     */
    private fun checkSvodStatus(data: Bundle) {
        AppStateManager.getInstance().fetchSettings(this)
        svodRepository!!.getSvodLiveData(applicationContext)
            .observe(this@BaseLoginActivity, object : Observer<SVODData?> {
                override fun onChanged(svodData: SVODData?) {
                    if (svodData != null) {
                        // svodApplicable and subscribed are unwrapped with !!, so a null in either
                        // field throws inside the observer.
                        if (svodData.svodApplicable!!) {
                            if (svodData.subscribed!!) {
                                fetchLanguagePreference()
                            } else {
                                val paymentIntent: Intent?
                                if (svodData.svodWelcomeUrl != null && svodData.svodWelcomeUrl != "") {
                                    paymentIntent = Intent(
                                        baseContext,
                                        PaymentWelcomeActivity::class.java
                                    )
                                    paymentIntent.putExtra("welcomeURL", svodData.svodWelcomeUrl)
                                    paymentIntent.putExtra("sourcePage", "LOGIN_PAGE")
                                } else {
                                    paymentIntent =
                                        Intent(baseContext, PaymentActivity::class.java)
                                }
                                paymentIntent.putExtra("social", true)
                                // NEW_TASK together with CLEAR_TASK removes the existing back
                                // stack, so pressing Back on the payment screen does not return to
                                // login.
                                paymentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                if (launchTargetActivity != null) {
                                    paymentIntent.putExtra(
                                        "launch_target_activity",
                                        launchTargetActivity
                                    )
                                }
                                // The extras from data are added last, so any key in data
                                // overrides a value of the same key put earlier.
                                paymentIntent.putExtras(data)
                                startActivity(paymentIntent)
                            }
                        } else {
                            fetchLanguagePreference()
                        }
                    }
                }
            })
    }

    @SuppressLint("DefaultLocale")
    private fun routeAfterLoginInternal(isNewUser: Boolean) {
        // A device-link target skips the language and tab flow for both new and existing users
        launchTargetActivity?.lowercase(Locale.getDefault())?.let { targetLower ->
            if (targetLower.endsWith("app.example/device")) {
                // On the device-link path the dialog is closed, and the target is carried in the
                // bundle to the payment intent. The SVOD check runs without the fetchSvod call
                // used on the other path. Because the comparison happens after lowercasing with
                // the default locale, a target ending in the suffix with capital letters still
                // matches.
                dismissLoadingDialog()
                val data = Bundle().apply {
                    putString("launch_target_activity", launchTargetActivity)
                }
                checkSvodStatus(data)
                // Returns so that none of the tab loading or language flow below runs.
                return
            }

        }

        // Starts the SVOD fetch before the tabs are requested. checkSvodStatus later observes the
        // result through the repository's LiveData.
        svodRepository!!.fetchSvod(applicationContext)
        loadMainTabs(object : ActionCallback {
            override fun onComplete() {
                // New users see the dialog closed, then the language-collection screen opens in a
                // cleared task, with any launch target forwarded. This activity then finishes.
                if (isNewUser) {
                    dismissLoadingDialog()
                    val intent = Intent(baseContext, ContentLanguageCollectionActivity::class.java)
                    intent.putExtra("social", true)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    launchTargetActivity?.let { intent.putExtra("launch_target_activity", it) }
                    startActivity(intent)
                    finish()
                } else {
                    // Existing users go through the SVOD check with an empty bundle. Subscription
                    // state then decides between the payment screens and the language-and-home
                    // flow.
                    checkSvodStatus(Bundle())
                }
            }
        })
    }
}
