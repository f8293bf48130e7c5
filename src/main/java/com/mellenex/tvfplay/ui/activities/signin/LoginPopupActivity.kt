/*
 * Hosts the sign-in popup: it offers Facebook, Google and email sign-in, then reports the outcome
 * to the caller through an activity result. onCreate picks a headline from the "title" extra,
 * wires the three buttons, and subscribes to RxEventBus so the email fragments can ask it to swap
 * fragments, open language collection or finish. Facebook and Google results both come back
 * through onActivityResult. The Google path also finishes there, while the Facebook path continues
 * in a Graph request callback. loginInProgress and signingIn are shared across these callbacks to
 * block skipping, back presses and stale Facebook responses while a sign-in runs.
 */
package com.mellenex.tvfplay.ui.activities.signin

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.mellenex.tvfplay.ContentLanguageCollectionActivity
import com.mellenex.tvfplay.R
import com.mellenex.tvfplay.WebViewActivity
import com.mellenex.tvfplay.model.util.LaunchContentLanguageCollection
import com.mellenex.tvfplay.model.util.LaunchCreatePasswordFragment
import com.mellenex.tvfplay.model.util.LaunchEnterPasswordFragment
import com.mellenex.tvfplay.model.util.PausePlayVideoIfExist
import com.mellenex.tvfplay.model.util.UserLoginSuccess
import com.mellenex.tvfplay.utils.RxEventBus

import io.reactivex.rxjava3.disposables.Disposable

import java.net.URLEncoder

import org.json.JSONException
import org.json.JSONObject

import unnamed.BaseLoginActivity
import unnamed.CreatePasswordFragment
import unnamed.EmailFragment
import unnamed.EnterPasswordFragment
import unnamed.SvodViewModel
import unnamed.Telemetry

import utilities.AppStateManager
import utilities.AppUtils

class LoginPopupActivity : BaseLoginActivity() {
    /**
     * Holds the RxEventBus subscription made in onCreate and is disposed in onDestroy, so events
     * stop reaching a destroyed activity.
     */
    private var disposable: Disposable? = null

    /**
     * Set in onCreate and subtracted in logLoginSuccess to report how long the popup took to reach
     * a successful login.
     */
    private var startTime = 0L
    /**
     * True once the Google flow starts and false once the Facebook flow starts, so a late Facebook
     * Graph response is dropped if the user switched to Google.
     */
    private var signingIn = false

    companion object{
        /**
         * Publishes a pause event before building the intent, and startHome publishes the matching
         * resume event. Both extras are set here because onCreate reads them with non-null
         * assertions.
         */
        fun createIntent(context: Context, source: String, title: String): Intent {
            RxEventBus.publish(PausePlayVideoIfExist(true))
            val intent = Intent(context, LoginPopupActivity::class.java)
            intent.putExtra("source", source)
            intent.putExtra("title", title)
            return intent
        }
    }

    /**
     * Created in onCreate and fed every activity result, so the Facebook SDK receives its login
     * result.
     */
    private var callbackManager: CallbackManager? = null
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // statusBarColor exists only from Lollipop on, so the transparent bar is set only on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        setContentView(R.layout.activity_sign_in_options)
        // the views of activity_sign_in_options
        val txtHelloThere = findViewById<TextView>(R.id.txtHelloThere)
        val fbLoginButton = findViewById<LoginButton>(R.id.fbLoginButton)
        val btnFacebook = findViewById<View>(R.id.btnFacebook)
        val btnGamil = findViewById<View>(R.id.btnGamil)
        val btnEmail = findViewById<View>(R.id.btnEmail)
        val txtGdpr = findViewById<TextView>(R.id.txtGdpr)
        val txtSkipLogin = findViewById<TextView>(R.id.txtSkipLogin)
        startTime = System.currentTimeMillis()
        setSvodRepository(ViewModelProviders.of(this).get(SvodViewModel::class.java))


        // May be null; it is forwarded to language collection only when present.
        launchTargetActivity = intent.dataString
        // Throws if the "title" extra is missing, so this activity must be started with the intent
        // from createIntent.
        pageTitle = intent.getStringExtra("title")!!
        // Only the player entry point fills content fields from the current episode. The non-null
        // assertions throw if that episode has no telemetry id or name.
        if (pageTitle == "PLAYER") {
            contentId =
                AppStateManager.getInstance().currentEpisode.telemetry_data!!.id!!
            contentName = "EPISODE"
            episodeName =
                AppStateManager.getInstance().currentEpisode.telemetry_data!!.name!!
        }


        sourcePage = intent.getStringExtra("source")!!

        // The headline uses the unmapped title, so WhatsApp and unfollow variants keep their own
        // wording before the remapping below. Only WATCHLIST checks the source, choosing the
        // season message for SERIES_LANDING_PAGE and the episode message otherwise.
        txtHelloThere.text = when(pageTitle){
            "WATCHLIST" -> {getString(R.string.hello_there) + "\n"+ if(sourcePage == "SERIES_LANDING_PAGE") {
                getString(R.string.season_add_to_watchlist_message)
            } else {
                getString(R.string.episode_add_to_watchlist_message)
            }
            }

            "LIKE_ACTION" -> {
                getString(R.string.hello_there) + "\n" + getString(R.string.like_episode_message)
            }

            "CHANNEL_ACTION" -> {
                getString(R.string.hello_there) + "\n" + getString(R.string.channel_notification_message)
            }

            "FOLLOW" -> {
                getString(R.string.hello_there) + "\n" + getString(R.string.follow_channel_message)
            }

            "UN_FOLLOW" -> {
                getString(R.string.hello_there) + "\n" + getString(R.string.unfollow_channel_message)
            }
            "VIDEO_DOWNLOAD" -> {
                getString(R.string.hello_there) + "\n" + getString(R.string.download_episode_message)
            }
            "EPISODE_SHARE" -> {
                getString(R.string.hello_there) + "\n" + getString(R.string.share_episode_message)
            }
            "SEASON_SHARE" -> {
                getString(R.string.hello_there) + "\n" + getString(R.string.share_season_message)
            }
            "EPISODE_WHATS_APP_SHARE" -> {
                getString(R.string.hello_there) + "\n" + getString(R.string.whatsapp_share_episode_message)
            }
            "SEASON_WHATS_APP_SHARE" -> {
                getString(R.string.hello_there) + "\n" + getString(R.string.whatsapp_share_season_message)
            }
            "WATCH_ON_TV" -> {
                getString(R.string.hello_there) + "\n" + getString(R.string.watch_on_tv_message)
            }
            else -> { getString(R.string.signin_hello_there)
            }
        }
        // map title variants onto the title used for tracking
        when(pageTitle){
            "UN_FOLLOW" -> {
                // This runs after the headline is chosen, so only telemetry sees the merged title;
                // for example UN_FOLLOW is logged as FOLLOW. Both WhatsApp variants, season
                // included, become EPISODE_SHARE.
                pageTitle = "FOLLOW"
            }
            "EPISODE_WHATS_APP_SHARE" -> {
                pageTitle = "EPISODE_SHARE"
            }
            "SEASON_WHATS_APP_SHARE" -> {
                pageTitle = "EPISODE_SHARE"
            }
        }

        //FACEBOOK LOGIN
        callbackManager = CallbackManager.Factory.create()

        // Sets the permissions the SDK login button asks for when btnFacebook forwards its click.
        fbLoginButton.permissions = listOf("public_profile", "email", "user_birthday")
        // Screen tracking is disabled while the external login screen is up, and onResume starts
        // it again.
        btnFacebook.setOnClickListener {
            loginInProgress = true
            signingIn = false
            Telemetry.disableScreenTracking()
            fbLoginButton.performClick()
        }

        // Only onSuccess continues the login; cancel and error just clear loginInProgress so skip
        // and back work again.
        fbLoginButton.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                val request = GraphRequest.newMeRequest(
                    loginResult.accessToken
                ) { `object`, response ->
                    try {
                        val accessToken = AccessToken.getCurrentAccessToken()
                        // Drops the result if the user started Google sign-in meanwhile or the
                        // activity is closing.
                        if (signingIn || isFinishing) {
                            return@newMeRequest
                        }
                        val token =
                            URLEncoder.encode(accessToken.token, "UTF-8")
                        loginWithFacebook(token)
                    } catch (e: Exception) {

                        e.printStackTrace()
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.global_something_went_wrong),
                            Toast.LENGTH_SHORT
                        ).show()

                    }
                }
                // Sets the profile fields requested from the Graph API; the request runs
                // asynchronously and the callback above handles the reply.
                val parameters = Bundle()
                parameters.putString(
                    "fields",
                    "id,first_name,last_name,email,gender, birthday"
                )
                request.parameters = parameters
                request.executeAsync()
            }

            override fun onCancel() {
                loginInProgress = false
            }

            override fun onError(error: FacebookException) {
                loginInProgress = false
                Toast.makeText(
                    applicationContext,
                    getString(R.string.global_something_went_wrong_internet),
                    Toast.LENGTH_LONG
                ).show()

            }
        })
        //FACEBOOK LOGIN

        //GOOGLE LOGIN

        btnGamil.post {
            // Runs after layout, when btnGamil has a measured size (it is 0 before that), and
            // copies its width and height onto btnEmail.
            val params =
                btnEmail.layoutParams as RelativeLayout.LayoutParams
            params.height = btnGamil.height
            params.width = btnGamil.width
            btnEmail.layoutParams = params
        }

        btnGamil.setOnClickListener {


            loginInProgress = true
            // signingIn must be set before the Facebook callback can fire so a pending Facebook
            // response is discarded.
            signingIn = true
            showLoadingDialog()
            Telemetry.disableScreenTracking()
            // Signing out of the Google client first clears its cached account, so the sign-in
            // intent asks for an account again. The result arrives in onActivityResult under
            // request code 34.
            getGoogleSignInClient()!!.signOut().addOnCompleteListener(
                object : OnCompleteListener<Void> {
                    override fun onComplete(task: Task<Void>) {
                        if (task.isSuccessful) {
                            val signInIntent = getGoogleSignInClient()!!.signInIntent
                            startActivityForResult(signInIntent, 34)
                        } else {
                            // If sign-out fails no sign-in intent is started, so the flag and
                            // dialog are reset here.
                            loginInProgress = false
                            dismissLoadingDialog()
                            Toast.makeText(
                                applicationContext,
                                R.string.global_something_went_wrong,
                                Toast.LENGTH_SHORT
                            ).show()

                        }
                    }
                })


        }

        //GOOGLE LOGIN


        //GDPR START

        val gdprContent: String = getString(R.string.gdpr_content)
        val gdprText: Spannable = SpannableString(gdprContent)
        val termsOfService: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openTermsOfUse()
            }
        }
        val privacyPolicy: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openPrivacyPolicy()
            }
        }
        // indexOf returns -1 if the phrase is missing from gdpr_content, so that string must
        // contain both link phrases. For example, a phrase at index 40 with length 16 gets a span
        // from 40 to 56.
        var to_start: Int = gdprContent.indexOf(getString(R.string.gdpr_terms_of_service))
        gdprText.setSpan(
            termsOfService, to_start, to_start + getString(R.string.gdpr_terms_of_service).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        to_start = gdprContent.indexOf(getString(R.string.gdpr_privacy_policy))
        gdprText.setSpan(
            privacyPolicy,
            to_start,
            to_start + getString(R.string.gdpr_privacy_policy).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        txtGdpr.text = gdprText
        // ClickableSpan handlers fire only when the TextView has LinkMovementMethod.
        txtGdpr.movementMethod = LinkMovementMethod.getInstance()
        //GDPR END

        //email login
        btnEmail.setOnClickListener {

            // The email flow then runs in fragments, which reach back through RxEventBus events
            // handled below.
            loginInProgress = true
            replaceFragment(EmailFragment.newInstance())
        }


        //skip login
        txtSkipLogin.setOnClickListener {
            // Skipping is ignored while a login is running, so the popup cannot close mid-flow.
            if (!loginInProgress) {
                finish()
            }
        }


        // A JSON failure is swallowed, and the view event is still logged with whatever fields
        // were added.
        val addData = JSONObject()
        try {
            addData.put("source", sourcePage)
            addData.put("title", pageTitle)
        } catch (e: Exception) {
        }
        Telemetry.logEventDelegate(
            baseContext, "LOGIN_VIEW", "UI_RENDERED", "", "", 0, "success", "",
            addData
        )

        // Fragments publish these events. UserLoginSuccess finishes with a success result first,
        // then logs, because finish does not destroy the activity synchronously.
        disposable = RxEventBus.subscribe({
            when (it) {
                is LaunchCreatePasswordFragment -> {
                    replaceFragment(CreatePasswordFragment.newInstance(it.email, it.isRemember))
                }
                is LaunchEnterPasswordFragment -> {
                    replaceFragment(EnterPasswordFragment.newInstance(it.profileData))
                }
                is LaunchContentLanguageCollection -> {
                    launchContentLanguage(it.email, it.password, it.remembered)
                }
                is UserLoginSuccess -> {
                    startHome(Intent())
                    logLoginSuccess()
                }
            }
        }, {
            it.printStackTrace()
        })

    }


    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    /**
     * Posts the screen event only while tracking is active, and any telemetry exception is
     * swallowed so pausing cannot crash.
     */
    override fun onPause() {
        super.onPause()
        try {
            if (Telemetry.isActive()) {
                Telemetry.postScreenEvent(applicationContext)
            }
        }catch (e: Exception){
        }

    }

    override fun onResume() {
        super.onResume()
        Telemetry.startScreenTracking("LOGIN_PAGE", "LOGIN_PAGE", "", "")
        Log.d("telemetryCheck", "loginpopupactivity onresume")
    }

    fun openTermsOfUse() {
        val analyticObject = JSONObject()
        try {
            analyticObject.put("source", "SIGN_IN")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        Telemetry.logEventDelegate(
            applicationContext,
            "STATIC_PAGE",
            "TERMS_AND_CONDITIONS",
            "",
            "",
            0,
            "success",
            "",
            analyticObject
        )
        val url = AppUtils.getStringPref(
            this,
            getString(R.string.setting),
            getString(R.string.domain_name),
            "http://streaming.example/"
        )
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("title_name", getString(R.string.terms_of_use))
        intent.putExtra("website_url", url + "mobile-terms-conditions")
        startActivity(intent)
    }

    fun openPrivacyPolicy() {
        val analyticObject = JSONObject()
        try {
            analyticObject.put("source", "SIGN_IN")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        Telemetry.logEventDelegate(
            applicationContext, "STATIC_PAGE", "PRIVACY_POLICY",
            "", "", 0, "success", "",
            analyticObject
        )
        // Same domain lookup as openTermsOfUse, with the privacy page path appended.
        val url = AppUtils.getStringPref(
            this,
            getString(R.string.setting),
            getString(R.string.domain_name),
            "http://streaming.example/"
        )
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("title_name", getString(R.string.link_privacy))
        intent.putExtra("website_url", url + "mobile-privacy-policy")
        startActivity(intent)
    }

    /**
     * Every successful path ends here. It returns result code 11228 with STATUS=success, resumes
     * the video paused in createIntent, then closes the popup.
     */
    override fun startHome(data: Intent) {
        data.putExtra("STATUS","success")
        setResult(11228,data)
        RxEventBus.publish(PausePlayVideoIfExist(false))
        finish()
    }

    private fun logLoginSuccess() {
        val addData = JSONObject()
        try {
            addData.put("source", sourcePage)
            addData.put("title", pageTitle)
            // episode_name is added only for the player entry point when both content fields are
            // non-blank. The duration is, for example, now 6000 minus startTime 1000, giving 5000
            // ms.
            if (contentId.isNotBlank() &&  contentName.isNotBlank() && pageTitle == "PLAYER") {
                addData.put("episode_name", episodeName)
            }
        } catch (e: Exception) {
        }
        Telemetry.logEventDelegate(applicationContext, "LOGIN", "TVF", contentId, contentName, System.currentTimeMillis() - startTime, "success", "", addData)
    }

    /**
     * Fragments are never put on the back stack, so back removes the top fragment by hand while
     * more than one is attached. With one or none, the default back closes the activity.
     */
    override fun onBackPressed() {
        val fragments = supportFragmentManager.fragments
        if (fragments.isNotEmpty()) {
            if (fragments.size > 1) {
                val fragment = fragments.last()
                if (fragment != null) {
                    val ft = supportFragmentManager.beginTransaction()
                    ft.remove(fragment)
                    ft.commit()
                    return
                }
            }
        }
        super.onBackPressed()
    }

    /**
     * Passes the credentials and the optional launch target on, tagged with from_activity 11228.
     * Its result comes back under request code 11229, and the zero transition suppresses the
     * switch animation.
     */
    private fun launchContentLanguage(
        email: String?, password: String?,
        isRemembered: String?
    ) {
        val intent = Intent(this, ContentLanguageCollectionActivity::class.java)
        val bundle = Bundle()
        bundle.putString("EMAIL", email)
        bundle.putString("PASSWORD", password)
        if (launchTargetActivity != null) {
            bundle.putString("launch_target_activity", launchTargetActivity)
        }
        bundle.putInt("from_activity", 11228)
        bundle.putString("IS_REMEMBERED", isRemembered)
        intent.putExtras(bundle)
        startActivityForResult(intent, 11229)
        overridePendingTransition(0, 0);
    }

    /**
     * No addToBackStack call is made, so system back would not undo this replace; onBackPressed
     * does it instead.
     */
    private fun replaceFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.fragment_slide_from_left,
            R.anim.fragment_slide_to_right
        )
        transaction.replace(R.id.fragmentFrame, fragment)
        transaction.commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each result goes to the Facebook callback manager first, whatever the request code,
        // because the SDK login result also arrives here.
        callbackManager!!.onActivityResult(requestCode, resultCode, data)
        try {
            // 34: Google sign-in, 11229: content language collection
            if (requestCode == 34) {
                val task =
                    GoogleSignIn.getSignedInAccountFromIntent(data)
                // A failed task skips to the dialog dismissal and the flag reset below without any
                // message.
                if (task.isSuccessful) {
                    val currentUser =
                        task.getResult(ApiException::class.java)!!
                    val idToken = currentUser.idToken
                    val serverAuthCode = currentUser.serverAuthCode

                    try {
                        if (!isFinishing) {
                            val token =
                                URLEncoder.encode(idToken, "UTF-8")
                            loginWithGoogle(token, serverAuthCode)
                            // The login's callback dismisses the dialog it keeps up.
                            loginInProgress = false
                            return
                        }
                    } catch (e: Exception) {
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.global_something_went_wrong),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } else  if (requestCode == 11229){
                // Any result other than RESULT_OK closes the popup as cancelled.
                if (resultCode == Activity.RESULT_OK){
                    startHome(data?:Intent())
                    logLoginSuccess()
                } else {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
            }
            // Reached on every path except the successful Google return, so the loading dialog is
            // closed whenever no login call is left to close it.
            dismissLoadingDialog()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        loginInProgress = false
    }

    /**
     * The View parameter gives this the click-handler signature. The back press is ignored while a
     * login is running.
     */
    fun onBackPressed(v: View) {
        if (!loginInProgress) {
            onBackPressed()
        }
    }

}
