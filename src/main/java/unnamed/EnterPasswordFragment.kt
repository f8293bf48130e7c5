/*
 * Signs in a user whose profile is already known: the screen greets them by first name, takes a
 * password and posts it with the profile's email to a sign-in endpoint. On success the response is
 * cached and name and email are stored. Control then usually runs fetchLanguage, loadTabBarData,
 * clearSavedUser and openNextScreen in that order, each step starting the next from its callback.
 * openNextScreen watches subscription data from the view model to choose between publishing a
 * login event and starting a payment activity. A forgot-password request, a show/hide password
 * toggle and a sliding notification banner share the same view, and a hang-on dialog covers the
 * screen while requests run.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.facebook.FacebookSdk
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.mellenex.tvfplay.PaymentWelcomeActivity
import com.mellenex.tvfplay.R
import com.mellenex.tvfplay.ViewIds
import com.mellenex.tvfplay.model.signin.login.ProfileData
import com.mellenex.tvfplay.model.util.UserLoginSuccess
import com.mellenex.tvfplay.payment.PaymentActivity
import com.mellenex.tvfplay.ui.activities.signin.LoginPopupActivity
import com.mellenex.tvfplay.utils.RxEventBus

import customobjects.responces.ForgotPassword
import customobjects.responces.LanguagePreference
import customobjects.responces.SignIn
import customobjects.responces.maintab.MainTabResponse
import customobjects.responces.svod.SVODData

import customview.font.AvenirBoldTextView
import customview.font.AvenirMediumEditText
import customview.font.AvenirMediumTextView
import customview.font.AvenirRegularTextView
import customview.font.LinearLayoutButton

import org.json.JSONException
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
 * Fragment that expects its arguments to come from Factory.newInstance and its host to be a
 * LoginPopupActivity, which the back arrow casts to.
 */
class EnterPasswordFragment : Fragment() {
    /**
     * Read from arguments in onCreate and force-unwrapped in onActivityCreated and submitLogin, so
     * a null profile throws there.
     */
    private var profileData: ProfileData? = null
    /**
     * email and password are filled only by submitLogin and read later by clearSavedUser and
     * postLoginEvent, so those steps rely on a submit having happened first.
     */
    private var email: String? = null
    private var password: String? = null
    /**
     * Set in onAttach; any use before attach throws because the property is lateinit.
     */
    private lateinit var context: Context
    private lateinit var hangOnDialogFragment: HangOnDialog
    /**
     * Scoped to this fragment: fetchSvod starts a subscription load and getSvodLiveData, observed
     * in openNextScreen, delivers its result.
     */
    private lateinit var purchaseViewModel: SvodViewModel
    /**
     * A null or empty value sends no launch extra to the payment screen; a non-null value also
     * picks the branch taken after a successful sign-in.
     */
    var launchTarget: String? = null
        private set
    /**
     * Sent with the sign-in request and used as the "source" field of login telemetry.
     */
    var sourcePage = "ENTER_PASSWORD_PAGE"
        private set

    /**
     * Only changes the sign-in button's alpha; submitLogin does its own blank check, so a dimmed
     * button still receives clicks.
     */
    private val passwordWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val text = s.toString()
            // The trim predicate drops every character up to and including a space, so "  "
            // becomes "" and the button drops to 0.5 alpha, while " a" gives full alpha.
            if (text.trim { it <= ' ' } != "") {
                requireView().findViewById<LinearLayoutButton>(ViewIds.btnSignInContainer).alpha = 1f
            } else {
                requireView().findViewById<LinearLayoutButton>(ViewIds.btnSignInContainer).alpha = 0.5f
            }
        }
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
        // Built here so the dialog exists before any request can be started from the view.
        hangOnDialogFragment = HangOnDialog.newInputInstance(InputType.TYPE_TEXT_VARIATION_PASSWORD)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The double-bang throws if the fragment was not created with arguments, which newInstance
        // always supplies.
        profileData = arguments!!.getParcelable(KEY_PROFILE_DATA)
        purchaseViewModel = ViewModelProviders.of(this).get(SvodViewModel::class.java)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.enter_password_fragment, container, false)
    }

    /**
     * Wires every control once the view exists; requireView is used throughout, so these calls
     * assume the view has not been destroyed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<AppCompatImageView>(ViewIds.ivBackArrow).setOnClickListener {
            (context as LoginPopupActivity).onBackPressed()
        }

        // The welcome string is a format pattern filled with the profile's first name.
        requireView().findViewById<AvenirBoldTextView>(ViewIds.txtWelcomeBack).text =
            String.format(resources.getString(R.string.signin_welcome), profileData!!.first_name)
        val showLabel = getString(R.string.global_show)
        setShowHideLabel(showLabel)
        // Clears any previous text and forces a password input type before focusing the field and
        // opening the keyboard.
        requireView().findViewById<AvenirMediumEditText>(ViewIds.edtPassword).setText("")
        requireView().findViewById<AvenirMediumEditText>(ViewIds.edtPassword).inputType =
            InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        requireView().findViewById<AvenirMediumEditText>(ViewIds.edtPassword).requestFocus()
        AppUtils.showKeyboard(
            context,
            requireView().findViewById<AvenirMediumEditText>(ViewIds.edtPassword)
        )

        // The reset request uses the profile's email, not anything the user typed.
        requireView().findViewById<AvenirRegularTextView>(ViewIds.txtForgotPassword)
            .setOnClickListener { requestForgotPassword(profileData!!.email!!) }

        requireView().findViewById<LinearLayoutButton>(ViewIds.btnSignInContainer).setOnClickListener { submitLogin() }

        requireView().findViewById<AvenirMediumEditText>(ViewIds.edtPassword)
            .setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event -> // The search or done keyboard action submits the login
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    submitLogin()
                    return@OnEditorActionListener true
                }
                false
            })


        // The current label text, compared with the localized "show" string, decides the state: a
        // label reading "show" sets event "1", switches the label to "hide" and applies input type
        // 145; any other label sets event "0" and applies 129.
        requireView().findViewById<AvenirMediumTextView>(ViewIds.txtShowHideLabel).setOnClickListener {
            val event: String
            var showHideString =
                requireView().findViewById<AvenirMediumTextView>(ViewIds.txtShowHideLabel).text.toString()
            if (showHideString == getString(R.string.global_show)) {
                event = "1"
                showHideString = getString(R.string.global_hide)
                requireView().findViewById<AvenirMediumEditText>(ViewIds.edtPassword).inputType = 145
            } else {
                event = "0"
                showHideString = getString(R.string.global_show)
                requireView().findViewById<AvenirMediumEditText>(ViewIds.edtPassword).inputType = 129
            }
            // Places the cursor after the last character so typing continues at the end once the
            // input type has changed.
            requireView().findViewById<AvenirMediumEditText>(ViewIds.edtPassword)
                .setSelection(requireView().findViewById<AvenirMediumEditText>(ViewIds.edtPassword).text!!.length)

            setShowHideLabel(showHideString)
            // JSONObject.put declares JSONException, which is why the telemetry call is wrapped
            // here.
            try {

                Telemetry.logEventDelegate(
                    context,
                    "LOGIN_VIEW",
                    "PASSWORD_VISIBILITY",
                    event,
                    "",
                    0,
                    "success",
                    "", JSONObject().put("source", "ENTER_PASSWORD_PAGE")
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    companion object Factory {
        private const val KEY_PROFILE_DATA = "KEY_PROFILE_DATA"

        /**
         * Packs the profile, possibly null, under KEY_PROFILE_DATA for onCreate to read back.
         */
        fun newInstance(profileData: ProfileData?): Fragment {
            val fragment = EnterPasswordFragment()
            val args = Bundle()
            args.putParcelable(KEY_PROFILE_DATA, profileData)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onResume() {
        super.onResume()
        // The watcher is attached only while resumed and removed in onPause, so text restored
        // while paused does not update the button alpha.
        requireView().findViewById<AvenirMediumEditText>(ViewIds.edtPassword).addTextChangedListener(passwordWatcher)
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<AvenirMediumEditText>(ViewIds.edtPassword).removeTextChangedListener(passwordWatcher)
    }
    /**
     * Does nothing when offline, with no banner, unlike requestForgotPassword. Otherwise it shows
     * the dialog and posts the credentials along with the device id, source page, UTM parameters
     * and any stored old registration token, which defaults to "".
     */
    private fun loginWithCredentials(username: String, password: String) {
        if (AppUtils.isNetworkConnected(context)) {
            hangOnDialogFragment.show(childFragmentManager, HangOnDialog::class.java.name)
            val oldToken =
                PreferenceManager.getDefaultSharedPreferences(context).getString("old_registration_token", "")
            // Logs only whether a token exists, never its value.
            Log.d("TokenCheck", "token present ==> ${!oldToken.isNullOrEmpty()}")
            val call = RxApiClient.instance.urlHost.signIn(
                username,
                password,
                "EXAMPLEBRAND",
                0,
                "general",
                DeviceInfo.getDeviceId(context),
                sourcePage,
                AppStateManager.getInstance().getUtmParamsMap(),
                oldToken
            )
            // This map goes to RetryCallback together with the "LOGIN" name.
            val attr: HashMap<String, String> = HashMap()
            attr.put("type", "EXB");
            call.enqueue(object : RetryCallback<SignIn>(context, "LOGIN", attr) {
                // Captured when the callback object is built, just before enqueue, so every logged
                // duration measures from the moment the request was sent.
                private val requestStartTime = System.currentTimeMillis()
                override fun onFailure(call: Call<SignIn>, t: Throwable) {
                    // A true result from RetryCallback's handling ends this callback with no
                    // dismiss and no banner.
                    if (handleFailure(call, t)) {
                        return
                    }
                    // getString throws once the fragment is detached, so the dismiss and banner
                    // are guarded and any error is dropped.
                    try {

                        hangOnDialogFragment.dismiss()
                        showNotification(
                            "failure",
                            getString(R.string.global_something_went_wrong_internet),
                            4000
                        )
                    } catch (e: java.lang.Exception) {
                    }
                    Telemetry.logFailure(
                        context,
                        "API_ERROR",
                        "API_ERROR",
                        System.currentTimeMillis() - requestStartTime,
                        "API_ERROR", t.message, -1, call.request().url().toString(), "LOGIN", "post"
                    )
                }

                override fun onResponse(call: Call<SignIn>, response: Response<SignIn>) {
                    if (super.handleResponse(call, response)) {
                        return
                    }
                    try {
                        // A missing body throws here and lands in the catch below, which shows the
                        // generic error banner.
                        val signInData = response.body()!!
                        if (signInData.status == "success") {
                            AppUtils.clearGuestCookie(context)
                            val params = Bundle()
                            params.putString(FirebaseAnalytics.Param.METHOD, "EXB")
                            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.LOGIN, params)
                            // The whole response is serialized and cached under "profile_api"; the
                            // database is opened and closed around that single write.
                            val jsonApiResponse = Gson().toJson(response.body())
                            val cacheKey = "profile_api"
                            val mDatabase = DownloadDatabase(context)
                            mDatabase.open()
                            mDatabase.cacheApiResponse(cacheKey, jsonApiResponse)
                            mDatabase.close()
                            val userPrefs = UserPreferences.getInstance(context)
                            // Stored as first and last name joined by one space, for example "Ana"
                            // and "Ruiz" give "Ana Ruiz".
                            userPrefs.profileName = signInData.profileBean.firstName + " " + signInData.profileBean.lastName
                            userPrefs.profileEmail = signInData.profileBean.email
                            // A target ending in "app.example/device" skips the language and
                            // tab-bar fetches and goes straight to the next screen. Every other
                            // target, and a null one, takes the fetchLanguage chain.
                            if (launchTarget != null) {
                                if (launchTarget!!.endsWith("app.example/device")) {
                                    // This branch also skips clearSavedUser, so the content-filter
                                    // store is left untouched, and it dismisses the dialog itself
                                    // because no later callback will.
                                    purchaseViewModel.fetchSvod(context)
                                    openNextScreen()
                                    hangOnDialogFragment.dismiss()
                                } else {
                                    fetchLanguage()
                                }
                            } else {
                                fetchLanguage()
                            }
                        } else {
                            // A reply whose status is anything but exactly "success": telemetry
                            // gets the English error text when errorData exists, while the banner
                            // shows the server's message.
                            hangOnDialogFragment.dismiss()
                            Telemetry.logEventDelegate(
                                context,
                                "LOGIN",
                                "EXB",
                                "",
                                "",
                                System.currentTimeMillis() - requestStartTime,
                                "failure",
                                if(signInData.errorData!=null) signInData.errorData.enMessage else signInData.message,
                                JSONObject().put("source", sourcePage)
                            )
                            showNotification(
                                "failure",
                                signInData.message,
                                4000
                            )
                        }
                    } catch (e: Exception) {
                        // Reached when parsing or any success step throws; the inner try swallows
                        // errors raised while reporting, such as getString on a detached fragment.
                        hangOnDialogFragment.dismiss()
                        try {
                            e.printStackTrace()
                            Telemetry.logEventDelegate(
                                context,
                                "LOGIN",
                                "EXB",
                                "",
                                "",
                                System.currentTimeMillis() - requestStartTime,
                                "failure",
                                e.message,
                                JSONObject().put("source", sourcePage)
                            )
                            showNotification(
                                "failure",
                                getString(R.string.global_something_went_wrong_internet),
                                4000
                            )
                        } catch (e: Exception) {
                        }
                    }
                    // Runs after every branch above, so a non-2xx reply both shows its banner and
                    // is logged as an API error with its HTTP code.
                    if (!response.isSuccessful) {
                        Telemetry.logFailure(
                            context,
                            "API_ERROR",
                            "API_ERROR",
                            System.currentTimeMillis() - requestStartTime,
                            "API_ERROR",
                            AppUtils.getErrorMessage(context, response),
                            response.code(),
                            call.request().url().toString(),
                            "LOGIN",
                            "post")
                    }
                }
            })
        }
    }

    /**
     * Both callbacks end in loadTabBarData, so a failed or rejected language lookup never stops
     * the login chain.
     */
    private fun fetchLanguage() {
        val call = RxApiClient.instance.urlHost.getPrefLang()

        call.enqueue(object : Callback<LanguagePreference> {
            private val requestStartTime = System.currentTimeMillis()
            override fun onFailure(call: Call<LanguagePreference>, t: Throwable) {
                Telemetry.logFailure(
                    context,
                    "API_ERROR",
                    "API_ERROR",
                    System.currentTimeMillis() - requestStartTime,
                    "API_ERROR",
                    t.message,
                    -1,
                    call.request().url().toString(),
                    "LOCALE_MODULE",
                    "get"
                )
                loadTabBarData()
            }

            override fun onResponse(call: Call<LanguagePreference>, response: Response<LanguagePreference>?) {
                try {
                    // A null response makes the double-bang throw inside the try, and the
                    // exception is swallowed.
                    val preferredLanguage = response!!.body()
                    if (preferredLanguage != null && preferredLanguage.status == "success") {
                        // The saved language changes only when the body exists and its status is
                        // exactly "success".
                        DeviceInfo2.saveLanguage(context, preferredLanguage.prefLangCode)
                    }
                } catch (e: Exception) {
                }

                if (response!=null && !response.isSuccessful) {
                    Telemetry.logFailure(
                        context,
                        "API_ERROR",
                        "API_ERROR",
                        System.currentTimeMillis() - requestStartTime,
                        "API_ERROR",
                        AppUtils.getErrorMessage(context, response),
                        response.code(),
                        call.request().url().toString(),
                        "LOCALE_MODULE",
                        "get"
                    )
                }
                loadTabBarData()
            }
        })
    }

    /**
     * Starts the settings and subscription loads before requesting the tab bar; openNextScreen
     * later reads the subscription result through the view model.
     */
    private fun loadTabBarData() {
        val statsCsv = AppStateManager.getInstance()
        statsCsv.fetchSettings(context)
        purchaseViewModel.fetchSvod(context)

        val requestStartTime = System.currentTimeMillis()
        val apiCall = RxApiClient.instance.urlHost.getMainTabs()
        apiCall.enqueue(object : Callback<MainTabResponse> {
            // On a network failure the tab bar is cleared but the chain still continues to
            // clearSavedUser and the next screen, so login finishes without tab data.
            override fun onFailure(call: Call<MainTabResponse>, t: Throwable) {
                try {
                    hangOnDialogFragment.dismiss()
                    Telemetry.logFailure(
                        FacebookSdk.getApplicationContext(),
                        "API_ERROR",
                        "API_ERROR",
                        System.currentTimeMillis() - requestStartTime,
                        "API_ERROR",
                        t.message,
                        -1,
                        call.request().url().toString(),
                        "TAB_BAR_V2",
                        "get"
                    )
                } catch (e: Exception) {
                }
                val statsCsv = AppStateManager.getInstance()
                statsCsv.tabBarData = null

                clearSavedUser()
            }

            override fun onResponse(call: Call<MainTabResponse>, response: Response<MainTabResponse>?) {
                try {
                    hangOnDialogFragment.dismiss()
                    if (response != null) {
                        val mainTabsResponse = response.body()
                        // Unlike the sign-in check, the status is compared ignoring case, so
                        // "SUCCESS" also counts.
                        if (mainTabsResponse != null && "success".equals(mainTabsResponse.status, ignoreCase = true)) {
                            val statsCsv = AppStateManager.getInstance()
                            statsCsv.tabBarData = mainTabsResponse.tabBarData
                        } else {
                            // Every outcome other than a successful body, including a null
                            // response or an exception, leaves tabBarData null rather than stale.
                            val statsCsv = AppStateManager.getInstance()
                            statsCsv.tabBarData = null
                        }
                    } else {
                        val statsCsv = AppStateManager.getInstance()
                        statsCsv.tabBarData = null
                    }
                } catch (e: Exception) {
                    val statsCsv = AppStateManager.getInstance()
                    statsCsv.tabBarData = null
                }

                // Telemetry here uses the Facebook SDK's application context rather than the
                // fragment's context.
                if (response!=null && !response.isSuccessful) {
                    Telemetry.logFailure(
                        FacebookSdk.getApplicationContext(),
                        "API_ERROR",
                        "API_ERROR",
                        System.currentTimeMillis() - requestStartTime,
                        "API_ERROR",
                        AppUtils.getErrorMessage(FacebookSdk.getApplicationContext(), response),
                        response.code(),
                        call.request().url().toString(),
                        "TAB_BAR_V2",
                        "get"
                    )
                }
                // Called whether or not the tab bar loaded, so it is the single route from this
                // chain into clearSavedUser.
                clearSavedUser()
            }
        })
    }

    // Resets the stored content filter preferences when a different user signs in
    private fun clearSavedUser() {
        // The whole store is wiped before the new email is written, so only the "usernmae" key
        // remains afterwards. For example, a stored "a@x" with email "b@x" clears everything,
        // while a matching email keeps the existing entries.
        val preferences = context.getSharedPreferences("shared preferences content fileter", Context.MODE_PRIVATE)
        val userId = preferences.getString("usernmae", "")
        if (userId == "" || userId != email) {
            preferences.edit().clear().apply()
            preferences.edit().putString("usernmae", email).apply()
        }
        // The next screen opens whether or not the store was reset.
        openNextScreen()
    }

    /**
     * Unlike login, being offline shows the generic error banner here.
     */
    private fun requestForgotPassword(username: String) {
        if (AppUtils.isNetworkConnected(context)) {
            hangOnDialogFragment.show(childFragmentManager, HangOnDialog::class.java.name)
            val call = RxApiClient.instance.urlHost.forgotPassword(username)
            val attr: HashMap<String, String> = HashMap()
            call.enqueue(object : RetryCallback<ForgotPassword>(context, "FORGOT_PASSWORD", attr) {
                private val requestStartTime = System.currentTimeMillis()
                override fun onFailure(call: Call<ForgotPassword>, t: Throwable) {
                    if (handleFailure(call, t)) {
                        return
                    }
                    // The isAdded check keeps a dialog that is not showing from being dismissed.
                    if (hangOnDialogFragment.isAdded) hangOnDialogFragment.dismiss()
                    Telemetry.logEvent(context,"FORGOT_PASSWORD",
                        "FORGOT_PASSWORD",
                        "",
                        "",
                        System.currentTimeMillis() - requestStartTime,"failure",t.message
                    )

                    showNotification(
                        "failure",
                        context.getString(R.string.global_something_went_wrong_internet),
                        4000
                    )
                    Telemetry.logFailure(
                        context,
                        "API_ERROR",
                        "API_ERROR",
                        System.currentTimeMillis() - requestStartTime,
                        "API_ERROR", t.message, -1, call.request().url().toString(), "FORGOT_PASSWORD",
                        "post"
                    )
                }

                override fun onResponse(call: Call<ForgotPassword>, response: Response<ForgotPassword>) {
                    if (super.handleResponse(call, response)) {
                        return
                    }
                    if (hangOnDialogFragment.isAdded) hangOnDialogFragment.dismiss()
                    try {
                        // A null body throws into the catch below, which logs the exception
                        // message and shows the generic error.
                        val result = response.body()!!
                        if (result.status == "success") {
                            Telemetry.logEvent(
                                context,
                                "FORGOT_PASSWORD",
                                "FORGOT_PASSWORD",
                                "",
                                "",
                                System.currentTimeMillis() - requestStartTime,
                                "success",
                                ""
                            )
                            // The server's own message is shown on the success-colored banner.
                            showNotification(
                                "success",
                                result.message,
                                4000
                            )
                        } else {
                            showNotification(
                                "failure",
                                result.message,
                                4000
                            )
                            // Telemetry prefers the English error text when errorData is present;
                            // the banner above always shows the server's message.
                            Telemetry.logEvent(
                                context,
                                "FORGOT_PASSWORD",
                                "FORGOT_PASSWORD",
                                "",
                                "",
                                System.currentTimeMillis() - requestStartTime,
                                "failure",
                                if(result.errorData!=null) result.errorData.enMessage else result.message
                            )
                        }
                    } catch (e: Exception) {
                        Telemetry.logEvent(
                            this@EnterPasswordFragment.context,
                            "FORGOT_PASSWORD",
                            "FORGOT_PASSWORD",
                            "",
                            "",
                            System.currentTimeMillis() - requestStartTime,
                            "failure",
                            e.message
                        )
                        showNotification(
                            "failure",
                            context.getString(R.string.global_something_went_wrong_internet),
                            4000
                        )
                    }
                    // Logged after any of the branches above, so a non-2xx reply is reported both
                    // as a banner and as an API error.
                    if (!response.isSuccessful) {
                        Telemetry.logFailure(
                            context,
                            "API_ERROR",
                            "API_ERROR",
                            System.currentTimeMillis() - requestStartTime,
                            "API_ERROR",
                            AppUtils.getErrorMessage(context, response),
                            response.code(),
                            call.request().url().toString(),
                            "FORGOT_PASSWORD",
                            "post"
                        )
                    }
                }
            })
        } else {
            showNotification(
                "failure",
                this@EnterPasswordFragment.getString(R.string.global_something_went_wrong_internet),
                4000
            )
        }
    }

    /**
     * A blank or whitespace-only password returns without any banner or request; the button's dim
     * state is the only hint.
     */
    private fun submitLogin() {
         email = profileData!!.email
        password = requireView().findViewById<AvenirMediumEditText>(ViewIds.edtPassword).text!!.toString()
        if (password!!.isNotBlank()) {
            loginWithCredentials(email!!, password!!)
        }
    }
    private fun setShowHideLabel(text: String) {
        (requireView().findViewById<AvenirMediumTextView>(ViewIds.txtShowHideLabel) as TextView).text = text
    }

    /**
     * May fire after the view is destroyed, so it checks isAdded and the banner view before
     * sliding the banner out.
     */
    private val hideNotificationRunnable: Runnable = Runnable {
        if (isAdded && view?.findViewById<AvenirBoldTextView>(ViewIds.notificationMessage) != null) {
            AppUtils.slideViewOut(requireView().findViewById<AvenirBoldTextView>(ViewIds.notificationMessage))
        }
    }

    /**
     * Returns early when there is no view. Only the status "success" gets the onyx background; any
     * other status gets red.
     */
    fun showNotification(status: String, message: String, duration: Int) {
        if (view == null) return
        if (status == "success") {
            requireView().findViewById<AvenirBoldTextView>(ViewIds.notificationMessage).setBackgroundColor(
                ColorResolver.resolveColor(context, R.color.onyx))
        } else {
            requireView().findViewById<AvenirBoldTextView>(ViewIds.notificationMessage).setBackgroundColor(
                ColorResolver.resolveColor(context, R.color.candy_apple_red))
        }
        (requireView().findViewById<AvenirBoldTextView>(ViewIds.notificationMessage) as TextView).text = message
        AppUtils.slideViewIn(requireView().findViewById<AvenirBoldTextView>(ViewIds.notificationMessage))
        // Removing the pending hide before posting a new one restarts the timer: a second banner
        // 3000 ms into a 4000 ms banner stays up for its own full 4000 ms.
        requireView().findViewById<AvenirBoldTextView>(ViewIds.notificationMessage).removeCallbacks(hideNotificationRunnable)
        requireView().findViewById<AvenirBoldTextView>(ViewIds.notificationMessage).postDelayed(hideNotificationRunnable, duration.toLong())
    }

    /**
     * Registers the FCM token with the hosting activity and then waits for subscription data. Each
     * non-null emission is handled, and a null one is ignored.
     */
    private fun openNextScreen() {
        val statsCsv = AppStateManager.getInstance()
        statsCsv.registerFcmToken(context as Activity)
        purchaseViewModel.getSvodLiveData(context).observe(this, androidx.lifecycle.Observer<SVODData> {
            if (it != null) {
                // svodApplicable and subscribed are force-unwrapped, so a null in either throws
                // inside the observer.
                if (it.svodApplicable!!) {
                    if (it.subscribed!!) {
                        postLoginEvent()
                    } else {
                        // A non-empty welcome URL opens the welcome screen with that URL; a null
                        // or empty one goes straight to PaymentActivity.
                        val intent: Intent = if (it.svodWelcomeUrl != null && it.svodWelcomeUrl != "") {
                            Intent(context, PaymentWelcomeActivity::class.java).apply {
                                this.putExtra("welcomeURL", it.svodWelcomeUrl)
                                this.putExtra("sourcePage", "REGISTRATION_VIEW")
                            }
                        } else {
                            Intent(context, PaymentActivity::class.java)
                        }
                        // NEW_TASK combined with CLEAR_TASK replaces the current task, so the
                        // login screens are not left on the back stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        // Only a non-empty launch target is forwarded, under
                        // "launch_target_activity".
                        if (launchTarget != null && !TextUtils.isEmpty(launchTarget)) {
                            val bundle = Bundle()
                            bundle.putString("launch_target_activity", launchTarget)
                            intent.putExtras(bundle)
                        }
                        startActivity(intent)
                    }
                } else {
                    postLoginEvent()
                }
            }
        })
    }

    /**
     * Publishes the submitted email and password on the event bus; both are force-unwrapped, so
     * submitLogin must have run first.
     */
    private fun postLoginEvent() {
        RxEventBus.instance.publish(UserLoginSuccess(email!!, password!!))
    }
}
