/*
 * Collects an email address, checks it locally, and asks EmailViewModel whether the address is
 * available. Depending on the reply, it publishes a create-password or enter-password event on
 * RxEventBus, or shows a sliding error banner. The Next button and the keyboard's done and search
 * actions all go through submitEmail, then checkEmailAvailability, which shows a hang-on dialog
 * before the request; either LiveData observer dismisses it. The remember-me state lives only in
 * the container view's tag, "selected" or "unselected", and is passed on with the create-password
 * event.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.mellenex.tvfplay.R
import com.mellenex.tvfplay.ViewIds
import com.mellenex.tvfplay.model.util.LaunchCreatePasswordFragment
import com.mellenex.tvfplay.model.util.LaunchEnterPasswordFragment
import com.mellenex.tvfplay.ui.activities.signin.LoginPopupActivity
import com.mellenex.tvfplay.utils.RxEventBus
import customview.font.AvenirBoldTextView
import customview.font.AvenirRegularEditText
import customview.font.AvenirRegularTextView
import customview.font.LinearLayoutButton
import org.json.JSONException
import org.json.JSONObject
import utilities.AppUtils

class EmailFragment : Fragment() {
    private lateinit var viewModel: EmailViewModel
    private lateinit var hangOnDialog: HangOnDialog

    /**
     * Assigned in onAttach, so any read before attachment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    /**
     * Set by submitEmail at submission time; the availability observer pairs the reply with this
     * value, not with whatever the field holds when the reply arrives.
     */
    private var email = ""
    /**
     * Resolved in onActivityCreated, before any remember-me update reads them.
     */
    private var selectedColor = 0
    private var unselectedColor = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
        // One dialog per attachment, reused for every request: shown by checkEmailAvailability and
        // dismissed by whichever observer fires.
        hangOnDialog = HangOnDialog.newInputInstance(32)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.login_email_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the view model and its LiveData outlive a recreated view,
        // which is why the observers below guard against stale values.
        viewModel = ViewModelProviders.of(this).get(EmailViewModel::class.java)
        val primaryTextColor = ColorResolver.resolveColor(context, R.color.onyx)
        val errorColor = ColorResolver.resolveColor(context, R.color.candy_apple_red)
        unselectedColor = ColorResolver.resolveColor(context, R.color.white)
        selectedColor = ColorResolver.resolveColor(context, R.color.fluorescent_orange)

        // Back navigation requires the host activity to be LoginPopupActivity; any other host
        // makes this cast throw.
        requireView().findViewById<Toolbar>(ViewIds.toolbar)
            .setNavigationOnClickListener { (context as LoginPopupActivity).onBackPressed() }

        requireView().findViewById<LinearLayoutButton>(ViewIds.btnNext).setOnClickListener {
            submitEmail()
        }

        // Returning true consumes done and search; any other action returns false and keeps its
        // default handling.
        requireView().findViewById<AvenirRegularEditText>(ViewIds.edtEmail)
            .setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitEmail()
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }

        // A null cache hides the row and sets its tag to "unselected". A blank cache shows the row
        // toggled off. A non-blank cache prefills the field, puts the cursor at its end and
        // toggles the row on.
        val rememberedEmail = AppUtils.getRememberMeCache(context)
        if (rememberedEmail != null) {
            val ctaLayout = requireView().findViewById<LinearLayout>(ViewIds.rememberMeContainer)
            ctaLayout.visibility = View.VISIBLE
            // The predicate trims spaces and control characters, so a value like "  " counts as
            // empty.
            if (rememberedEmail.trim { it <= ' ' }.isEmpty()) {
                updateRememberMe("unselected", unselectedColor, R.drawable.ic_toggle_blank)
            } else {
                requireView().findViewById<AvenirRegularEditText>(ViewIds.edtEmail)
                    .setText(rememberedEmail)
                requireView().findViewById<AvenirRegularEditText>(ViewIds.edtEmail)
                    .setSelection(rememberedEmail.length)

                updateRememberMe("selected", selectedColor, R.drawable.ic_toggle_selected)
            }

            requireView().findViewById<LinearLayout>(ViewIds.rememberMeContainer)
                .setOnClickListener {
                    // Each click flips the tag and reports the new state as "1" for selected or
                    // "0" for unselected.
                    val rememberState: String =
                        requireView().findViewById<LinearLayout>(ViewIds.rememberMeContainer).tag.let {
                            if (it == "selected") {
                                updateRememberMe(
                                    "unselected",
                                    unselectedColor,
                                    R.drawable.ic_toggle_blank
                                )
                                "0"
                            } else {
                                updateRememberMe(
                                    "selected",
                                    selectedColor,
                                    R.drawable.ic_toggle_selected
                                )
                                "1"
                            }
                        }
                    // A JSONException while building the payload is only printed, so the toggle
                    // still takes effect.
                    try {
                        Telemetry.logEventDelegate(
                            context, "LOGIN_VIEW", "REMEMBER_ME", rememberState, "", 0,
                            "success",
                            "", JSONObject().apply { put("source", "EMAIL_COLLECTION_PAGE") })
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.rememberMeContainer).apply {
                visibility = View.GONE
                tag = "unselected"
            }
        }

        // A value already held when the observer is registered was handled by an earlier view.
        val staleAvailability = viewModel.emailAvailability.value
        // Because the check is by reference, only an object posted after registration passes. A
        // "success" status publishes the create-password event with the submitted email and the
        // row's tag. Otherwise, resp_code "33" copies the email into the profile and publishes the
        // enter-password event. Anything else shows the reply's message for 4000 ms. A null
        // profile throws at the !! and lands in the catch, which shows the generic error.
        viewModel.emailAvailability.observe(viewLifecycleOwner) { emailAvailability ->
            if (isAdded && emailAvailability !== staleAvailability) {
                try {
                    hangOnDialog.dismiss()
                    when {
                        emailAvailability.status == "success" -> {
                            RxEventBus.instance.publish(
                                LaunchCreatePasswordFragment(
                                    emailAvailability,
                                    email,
                                    requireView().findViewById<LinearLayout>(ViewIds.rememberMeContainer).tag.toString()
                                )
                            )
                        }
                        emailAvailability.resp_code == "33" -> {
                            emailAvailability.profile!!.email = email
                            RxEventBus.instance.publish(LaunchEnterPasswordFragment(emailAvailability.profile))
                        }
                        else -> showNotification(
                            "failure",
                            emailAvailability.message,
                            4000
                        )
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                    showNotification(
                        "failure",
                        getString(R.string.global_something_went_wrong_internet),
                        4000
                    )
                }
            }
        }

        // When nothing was held at registration, every emission passes. Otherwise only a different
        // object does. The dialog is dismissed either way, but the banner appears only for a
        // non-null failure.
        val staleFailure = viewModel.apiFailure.value
        viewModel.apiFailure.observe(viewLifecycleOwner) {
            if (isAdded && (staleFailure == null || it !== staleFailure)) {
                hangOnDialog.dismiss()
                if (it != null) {
                    showNotification(
                        "failure",
                        getString(R.string.global_something_went_wrong_internet),
                        4000
                    )
                }
            }
        }
    }

    /**
     * Without a network, no dialog is shown and no request is made; only the banner appears.
     */
    private fun checkEmailAvailability(email: String) {
        if (AppUtils.isNetworkConnected(context)) {
            // The dialog is shown before the request starts, so the observers' dismiss always
            // follows a show.
            hangOnDialog.show(childFragmentManager, HangOnDialog::class.java.name)
            viewModel.checkEmailAvailability(context, email)
        } else {
            showNotification(
                "failure",
                getString(R.string.global_something_went_wrong_internet),
                4000
            )
        }
    }

    /**
     * The watcher is attached only while the fragment is resumed, and this removal pairs with the
     * add in onResume.
     */
    override fun onPause() {
        super.onPause()
        requireView().findViewById<AvenirRegularEditText>(ViewIds.edtEmail)
            .removeTextChangedListener(emailWatcher)
    }

    override fun onResume() {
        super.onResume()
        // The alpha is recomputed on resume because the text may have changed while the watcher
        // was detached, for example through the remember-me prefill.
        requireView().findViewById<AvenirRegularEditText>(ViewIds.edtEmail)
            .addTextChangedListener(emailWatcher)
        updateButtonAlpha(
            requireView().findViewById<AvenirRegularEditText>(ViewIds.edtEmail).text.toString(),
            requireView().findViewById<LinearLayoutButton>(ViewIds.btnNext)
        )
    }

    /**
     * The tag written here is the state read by the toggle click and by the create-password event.
     */
    private fun updateRememberMe(tag: String, textColor: Int, iconRes: Int) {
        requireView().findViewById<LinearLayout>(ViewIds.rememberMeContainer).tag = tag
        requireView().findViewById<AvenirRegularTextView>(ViewIds.labelRememberMe)
            .setTextColor(textColor)
        requireView().findViewById<AppCompatImageView>(ViewIds.icRememberMe)
            .setImageResource(iconRes)
    }

    /**
     * Only onTextChanged acts: it dims or restores the Next button on each edit.
     */
    private val emailWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val textNew = s.toString()
            updateButtonAlpha(textNew, requireView().findViewById<LinearLayoutButton>(ViewIds.btnNext))
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    /**
     * Blank input does nothing. Input the validator rejects shows a 2000 ms banner, and anything
     * else starts the request. The email is stored untrimmed.
     */
    private fun submitEmail() {
        email =
            requireView().findViewById<AvenirRegularEditText>(ViewIds.edtEmail).text.toString()
        if (email.trim { it <= ' ' } != "") {
            if (AppUtils.isInvalidEmail(email)) {
                showNotification("failure", getString(R.string.signin_enter_valid_email), 2000)
            } else {
                checkEmailAvailability(email)
            }
        }
    }

    /**
     * The type "success" gives an onyx background; any other type, including "failure", gives
     * candy apple red.
     */
    fun showNotification(type: String, message: String?, delayDuration: Int) {
        val notificationMessage =
            requireView().findViewById<AvenirBoldTextView>(ViewIds.notificationMessage)
        if (type == "success") {
            notificationMessage.setBackgroundColor(
                ColorResolver.resolveColor(
                    context,
                    R.color.onyx
                )
            )
        } else {
            notificationMessage.setBackgroundColor(
                ColorResolver.resolveColor(
                    context,
                    R.color.candy_apple_red
                )
            )
        }
        notificationMessage.text = message
        AppUtils.slideViewIn(requireView().findViewById(ViewIds.notificationMessage))
        // Clearing the pending hide first restarts the timer: a 2000 ms banner replaced by a 4000
        // ms one hides 4000 ms after the second call.
        notificationMessage.removeCallbacks(hideNotificationTask)
        notificationMessage.postDelayed(hideNotificationTask, delayDuration.toLong())
    }

    // The view may already be gone when this fires; the helper then receives null.
    private val hideNotificationTask = Runnable {
        AppUtils.slideViewOut(view?.findViewById<AvenirBoldTextView>(ViewIds.notificationMessage))
    }

    /**
     * This is visual only: a blank or whitespace-only field gives 0.5, and the button stays
     * clickable, since submitEmail ignores blank input itself.
     */
    private fun updateButtonAlpha(text: String, view: View) {
        if (text.trim { it <= ' ' } == "") {
            view.alpha = 0.5f
        } else {
            view.alpha = 1.0f
        }
    }

    companion object {
        fun newInstance(): EmailFragment {
            return EmailFragment()
        }
    }
}
