/*
 * Screen for activating a device by entering an eight-character code. DeviceCodeView reports entry
 * and clearing through CodeListener, which stores userCode and dims or brightens the activate
 * button. Tapping activate sends the code to oauthDeviceVerify while a non-cancelable HangOnDialog
 * is up. The reply either reveals a completion panel or shows a timed banner through
 * showErrorMessage, with Telemetry logging each outcome. Separately, a global layout listener
 * hides the TV brands panel while the keyboard covers the screen and restores it afterwards.
 */
package com.mellenex.tvfplay.ui.activities.pairing

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.mellenex.tvfplay.R
import com.mellenex.tvfplay.ViewIds
import customobjects.responces.DefaultResponse
import customview.DeviceCodeView
import customview.font.OfflineAvenirBoldTextView
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.BaseActivity
import unnamed.HangOnDialog
import unnamed.Telemetry
import utilities.AppUtils
import utilities.rest.RxApiClient

class PairingActivity : BaseActivity(), DeviceCodeView.CodeListener {
    /**
     * Holds the last code reported by DeviceCodeView and is reset to "" when the code is cleared;
     * the activate click checks that it is exactly 8 characters before sending it.
     */
    private var userCode = ""
    /**
     * Assigned in onCreate before any click can reach activateDevice; each verify callback
     * dismisses it.
     */
    private lateinit var loaderDialog : HangOnDialog

    /**
     * Kept as a single instance so that showErrorMessage can remove a pending hide before
     * scheduling a new one.
     */
    private val hideErrorRunnable: Runnable = object : Runnable {
        override fun run() {
            AppUtils.slideViewOut(findViewById<OfflineAvenirBoldTextView>(ViewIds.txtErrorMessage))

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watch_on_tv)
        loaderDialog = HangOnDialog.newInputInstance(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        loaderDialog.isCancelable = false
        setupClickListeners()


        // Registration runs in a later main-thread message rather than inline, so it happens after
        // onCreate has returned.
        Handler().post(object : Runnable {
            public override fun run() {
                var deviceCodeView = findViewById<DeviceCodeView>(ViewIds.deviceCodeView)
                deviceCodeView.setListener(this@PairingActivity)
            }
        })

        var rootView = findViewById<FrameLayout>(ViewIds.layoutWatchOnTv)
        // Runs on every layout pass. Example: root height 2000 and visible bottom 1400 give a
        // difference of 600, above 300 (15%), so the keyboard is treated as open and the brands
        // panel is hidden; a bottom of 1900 gives 100, so the panel is shown.
        rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val visibleBounds = Rect()

                // The keyboard counts as open when it hides more than 15% of the root height
                findViewById<FrameLayout>(ViewIds.layoutWatchOnTv).getWindowVisibleDisplayFrame(visibleBounds)
                val heightDiff = this@PairingActivity.findViewById<FrameLayout>(ViewIds.layoutWatchOnTv).rootView.height - visibleBounds.bottom
                val isKeyboardVisible = heightDiff > this@PairingActivity.findViewById<FrameLayout>(ViewIds.layoutWatchOnTv).rootView.height * 0.15
                updateTvBrandsVisibility(isKeyboardVisible)
            }
        })

        var layoutWatchOnTvEmptyView = findViewById<LinearLayout>(ViewIds.layoutWatchOnTvEmptyView)
        // The keyboard is hidden only while the brands panel is not visible, meaning the keyboard
        // is open; the next layout pass then brings the panel back.
        layoutWatchOnTvEmptyView.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                var layoutTvBrands = findViewById<RelativeLayout>(ViewIds.layoutTvBrands)
                if (layoutTvBrands.visibility != View.VISIBLE) {
                    var deviceCodeView = findViewById<DeviceCodeView>(ViewIds.deviceCodeView)
                    deviceCodeView.hideKeyboard(this@PairingActivity)
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        var deviceCodeView = findViewById<DeviceCodeView>(ViewIds.deviceCodeView)
        if (deviceCodeView != null) {
            deviceCodeView.pause()
        }
    }

    override fun onResume() {
        super.onResume()

        // Logged on every resume with zero duration, so returning to this screen records a new
        // view event.
        Telemetry.logEvent(this.applicationContext, "ACTIVATE_DEVICE", "VIEW", "",
                "", 0L, "success", "")
        var deviceCodeView = findViewById<DeviceCodeView>(ViewIds.deviceCodeView)
        if (deviceCodeView != null) {
            deviceCodeView.resume()
        }
    }

    /**
     * The reduced alpha is only visual; the button stays clickable and the length check in its
     * click handler blocks activation.
     */
    public override fun onCodeCleared() {
        var btnActivate = findViewById<LinearLayout>(ViewIds.btnActivate)
        btnActivate.alpha = 0.5f
        userCode = ""
    }

    public override fun onCodeEntered(userCode: String) {
        this.userCode = userCode
        var btnActivate = findViewById<LinearLayout>(ViewIds.btnActivate)
        btnActivate.alpha = 1.0f
    }

    /**
     * The literal "success" gives an onyx background and any other type gives red. The banner
     * slides in and slides out after duration milliseconds. Calling again before it hides cancels
     * the earlier hide, so the new message stays up for its full duration.
     */
    fun showErrorMessage(type: String, message: String, duration: Int) {
        if (type == "success") findViewById<OfflineAvenirBoldTextView>(ViewIds.txtErrorMessage).setBackgroundColor(ContextCompat.getColor(this, R.color.onyx)) else findViewById<OfflineAvenirBoldTextView>(ViewIds.txtErrorMessage).setBackgroundColor(ContextCompat.getColor(this, R.color.candy_apple_red))
        var txtErrorMessage = findViewById<OfflineAvenirBoldTextView>(ViewIds.txtErrorMessage)
        txtErrorMessage.text = message
        AppUtils.slideViewIn(findViewById<OfflineAvenirBoldTextView>(ViewIds.txtErrorMessage))
        findViewById<OfflineAvenirBoldTextView>(ViewIds.txtErrorMessage).removeCallbacks(hideErrorRunnable)
        findViewById<OfflineAvenirBoldTextView>(ViewIds.txtErrorMessage).postDelayed(hideErrorRunnable, duration.toLong())
    }

    /**
     * The argument is the keyboard state from the layout listener: true hides the brands panel and
     * false shows it. The early return keeps the repeated layout passes from posting a new show
     * each time, and the show itself is posted to a later message.
     */
    private fun updateTvBrandsVisibility(isBrandsVisible: Boolean) {
        if (isBrandsVisible) {
            var layoutTvBrands = findViewById<RelativeLayout>(ViewIds.layoutTvBrands)
            if (layoutTvBrands.visibility != View.GONE) {
                layoutTvBrands.visibility = View.GONE
            }
        } else {
            var layoutTvBrands = findViewById<RelativeLayout>(ViewIds.layoutTvBrands)
            if (layoutTvBrands.visibility == View.VISIBLE) {
                return
            }
            Handler().post(object : Runnable {
                public override fun run() {
                    findViewById<RelativeLayout>(ViewIds.layoutTvBrands).visibility = View.VISIBLE

                }
            })
        }
    }

    private fun activateDevice() {
        // When offline, a banner appears for 4000 ms and neither the loader nor the request is
        // started.
        if (!AppUtils.isNetworkConnected(applicationContext)) {
            val message = getString(R.string.global_something_went_wrong_internet)
            showErrorMessage("failure", message, 4000)
            return
        }
        loaderDialog.show(supportFragmentManager, HangOnDialog::class.java.name)
        // startTime belongs to the callback object and is set as it is created just before
        // enqueue, so every logged duration covers the request round trip.
        RxApiClient.urlHost.oauthDeviceVerify(userCode).enqueue(object : Callback<DefaultResponse> {
            private val startTime = System.currentTimeMillis()
            // Runs when the request fails with no HTTP reply. The keyboard is reopened so the code
            // can be resent, and the failure is logged with status -1.
            override fun onFailure(call: Call<DefaultResponse>, t: Throwable) {
                loaderDialog.dismiss()
                var deviceCodeView = findViewById<DeviceCodeView>(ViewIds.deviceCodeView)
                deviceCodeView.showKeyboard(this@PairingActivity)
                showErrorMessage("failure", getString(R.string.global_something_went_wrong), 4000)
                Telemetry.logFailure(applicationContext, "API_ERROR", "API_ERROR",
                        System.currentTimeMillis() - startTime, "API_ERROR",
                        t.message, -1, call.request().url().toString(),
                        "ACTIVATE_DEVICE", "post")
            }

            override fun onResponse(call: Call<DefaultResponse>, response: Response<DefaultResponse>) {
                // When defaultResponse is null, the loader is dismissed and the isSuccessful check below reports any error.
                val defaultResponse = response.body()
                // A thrown exception is caught so that the response.isSuccessful check below still runs.
                try {
                    loaderDialog.dismiss()
                    if (defaultResponse != null) {
                        // Any status other than "success" in a parsed body takes the else branch,
                        // even when the HTTP code is 2xx.
                        if (defaultResponse.status == "success") {
                            var deviceCodeView = findViewById<DeviceCodeView>(ViewIds.deviceCodeView)
                            deviceCodeView.hideKeyboard(this@PairingActivity)
                            // The completion panel appears 500 ms after the keyboard is told to
                            // hide.
                            Handler().postDelayed(object : Runnable {
                                public override fun run() {
                                    findViewById<RelativeLayout>(ViewIds.rlActivationDone).visibility = View.VISIBLE

                                }
                            }, 500)
                            Telemetry.logEventDelegate(applicationContext, "ACTIVATE_DEVICE", "ACTIVATE",
                                    "", "", System.currentTimeMillis() - startTime,
                                    "success", "", JSONObject().put("oauth_user_code", userCode))
                        } else {
                            // The server's message is shown after the same 500 ms delay.
                            Handler().postDelayed(object : Runnable {
                                public override fun run() {
                                    showErrorMessage("failure", defaultResponse.message, 4000)

                                }
                            }, 500)
                            Telemetry.logEventObjects(applicationContext, "ACTIVATE_DEVICE", "ACTIVATE",
                                    "", "", System.currentTimeMillis() - startTime,
                                    "failure", JSONObject()
                                    .put("message", if (defaultResponse.errorData != null) defaultResponse.errorData.enMessage else defaultResponse.message)
                                    .put("component_name", "ACTIVATE_DEVICE"), null)
                        }
                    }
                } catch (e: Exception) {
                    // Only exceptions from the body-handling steps above reach here, and the
                    // logged status is the real HTTP code.
                    showErrorMessage("failure", getString(R.string.global_something_went_wrong), 4000)
                    Telemetry.logFailure(applicationContext, "API_ERROR", "API_ERROR",
                            System.currentTimeMillis() - startTime, "API_ERROR",
                            e.message, response.code(), call.request().url().toString(),
                            "ACTIVATE_DEVICE", "post")
                }
                // Runs after the try block on every reply. For a non-2xx reply the banner uses the
                // text from AppUtils.getErrorMessage, or the generic string when that is null.
                if (!response.isSuccessful) {
                    val error = AppUtils.getErrorMessage(applicationContext, response)
                    showErrorMessage("failure", error ?: getString(R.string.global_something_went_wrong), 4000)
                    Telemetry.logFailure(applicationContext, "API_ERROR", "API_ERROR",
                            System.currentTimeMillis() - startTime, "API_ERROR",
                            error, response.code(), call.request().url().toString(),
                            "ACTIVATE_DEVICE", "post")
                }
            }
        })
    }

    private fun setupClickListeners() {
        val btnBack = findViewById<AppCompatImageView>(ViewIds.btnBack)
        btnBack.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                this@PairingActivity.onBackPressed()
            }
        })

        var btnActivate = findViewById<LinearLayout>(ViewIds.btnActivate)
        btnActivate.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                // Any other length, including a partly typed code, makes the tap do nothing.
                if (userCode.length == 8) {
                    activateDevice()
                }
            }
        })

        // Both this button and btnBack leave through onBackPressed, so they share the same exit
        // path.
        var btnBackToHome = findViewById<OfflineAvenirBoldTextView>(ViewIds.btnBackToHome)
        btnBackToHome.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                this@PairingActivity.onBackPressed()
            }
        })
    }
}
