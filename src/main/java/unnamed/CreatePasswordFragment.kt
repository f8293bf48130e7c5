/*
 * Collects a new password on a sign-in screen and hands it to an event bus, together with the
 * email and remember data passed in through the fragment arguments. newInstance packs those
 * arguments, onCreate reads them, onAttach keeps the context, and onActivityCreated wires the Next
 * button, the keyboard action and the show/hide toggle. The button and the keyboard action both go
 * to submitPassword. It ignores blank input, shows a timed red notification when the text is too
 * short, and otherwise hides the keyboard and publishes a LaunchContentLanguageCollection event.
 * While the fragment is resumed, a text watcher dims the Next button whenever the field is blank.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import com.mellenex.tvfplay.R
import com.mellenex.tvfplay.ViewIds
import com.mellenex.tvfplay.model.util.LaunchContentLanguageCollection
import com.mellenex.tvfplay.ui.activities.signin.LoginPopupActivity
import com.mellenex.tvfplay.utils.RxEventBus
import customview.font.AvenirBoldTextView
import customview.font.AvenirMediumEditText
import customview.font.AvenirMediumTextView
import customview.font.LinearLayoutButton
import org.json.JSONException
import org.json.JSONObject
import utilities.AppUtils

class CreatePasswordFragment : Fragment() {

    /**
     * Set in onAttach and used later for colors, the keyboard and telemetry, so it must not be
     * read before the fragment is attached.
     */
    private lateinit var mContext: Context
    /**
     * Starts empty but onCreate overwrites it with the argument, which may be null; submitPassword
     * maps null back to an empty string.
     */
    private var email: String? = ""
    private var rememberData: String? = ""

    private fun setShowLabel(s: String) {
        requireView().findViewById<AvenirMediumTextView>(ViewIds.txtShowPassword).setText(s)
    }

    private fun submitPassword() {
        val edtPassword = requireView().findViewById<AvenirMediumEditText>(ViewIds.edtPassword)
        // For "  ab " the loop below ends with start 2 and length 3, so the trimmed text is "ab".
        val s = edtPassword.getText()!!.toString()
        // Trim characters <= ' ' from both ends
        var length = s.length - 1
        var start = 0
        var startFound = false
        while (start <= length) {
            val index = if (startFound) length else start
            val isWhitespace = s[index] <= ' '
            if (startFound) {
                if (!isWhitespace) {
                    break
                }
                length--
            } else if (isWhitespace) {
                start++
            } else {
                startFound = true
            }
        }
        // An all-blank entry such as "   " leaves start past length, the trimmed text is "", and
        // the method returns with no message.
        if ((s.subSequence(start, length + 1).toString() == "")) {
            return
        }
        // The length check and the published value both use the untrimmed text, so "  abc  " (7
        // characters) passes and is sent with its spaces.
        if (s.length < 6) {
            // The first argument is anything other than "success", so the message shows on the red
            // background and hides after 4000 ms.
            showNotification(
                "failure",
                getString(R.string.signin_password_must_be),
                4000
            )
        } else {
            AppUtils.hideKeyboard(mContext, edtPassword)
            RxEventBus.instance.publish(
                LaunchContentLanguageCollection(email ?: "", s, rememberData)
            )
        }
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        ColorResolver.resolveColor(mContext, R.color.onyx)
        ColorResolver.resolveColor(mContext, R.color.candy_apple_red)
        ColorResolver.resolveColor(mContext, R.color.white)
        ColorResolver.resolveColor(
            mContext,
            R.color.fluorescent_orange
        )
        requireView().findViewById<LinearLayoutButton>(ViewIds.btnNext)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    submitPassword()
                }
            })
        setShowLabel(getString(R.string.global_show))
        // The field starts empty and masked, and it takes focus so the user can type at once.
        requireView().findViewById<AvenirMediumEditText>(ViewIds.edtPassword)
            .setText("")
        requireView().findViewById<AvenirMediumEditText>(ViewIds.edtPassword)
            .setInputType(
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            )
        requireView().findViewById<AvenirMediumEditText>(ViewIds.edtPassword)
            .requestFocus()
        requireView().findViewById<AvenirMediumEditText>(ViewIds.edtPassword)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(
                    textView: TextView,
                    i: Int,
                    keyEvent: KeyEvent?
                ): Boolean {
                    // The values 3 and 6 are IME_ACTION_SEARCH and IME_ACTION_DONE, so only those
                    // keyboard actions submit; returning true consumes the action.
                    if ((i == 3) || (i == 6)) {
                        submitPassword()
                        return true
                    }
                    return false
                }
            })
        requireView().findViewById<AvenirMediumTextView>(ViewIds.txtShowPassword)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val label: String
                    val visibleFlag: String
                    // The current label text, not a flag, records whether the password is visible:
                    // "show" on the label means it is masked now.
                    if (requireView().findViewById<AvenirMediumTextView>(ViewIds.txtShowPassword)
                            .getText()
                            .toString() == getString(R.string.global_show)
                    ) {
                        label = getString(R.string.global_hide)
                        requireView().findViewById<AvenirMediumEditText>(ViewIds.edtPassword)
                            .setInputType(
                                InputType.TYPE_CLASS_TEXT or
                                        InputType.TYPE_TEXT_VARIATION_PASSWORD or
                                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            )
                        visibleFlag = "1"
                    } else {
                        label = getString(R.string.global_show)
                        requireView().findViewById<AvenirMediumEditText>(ViewIds.edtPassword)
                            .setInputType(
                                InputType.TYPE_CLASS_TEXT or
                                        InputType.TYPE_TEXT_VARIATION_PASSWORD
                            )
                        visibleFlag = "0"
                    }
                    // Changing the input type can move the caret, so it is placed back after the
                    // last character.
                    requireView().findViewById<AvenirMediumEditText>(ViewIds.edtPassword)
                        .setSelection(requireView().findViewById<AvenirMediumEditText>(
                            ViewIds.edtPassword).getText()!!.length)
                    setShowLabel(label)
                    try {
                        // The telemetry call logs "1" when the password becomes visible and "0"
                        // when it is masked again.
                        Telemetry.logEventDelegate(
                            mContext,
                            "LOGIN_VIEW",
                            "PASSWORD_VISIBILITY",
                            visibleFlag,
                            "",
                            0L,
                            "success",
                            "",
                            JSONObject().put("source", "CREATE_PASSWORD_PAGE")
                        )
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
        // The call receives 32 and its return value is not kept.
        HangOnDialog.newInputInstance(32)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keys must match those written by newInstance, and the !! means creating this
        // fragment without arguments throws here.
        email = getArguments()!!.getString("KEY_EMAIL_DATA")
        rememberData = getArguments()!!.getString("KEY_REMEMBER_DATA")
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        return layoutInflater.inflate(
            R.layout.fragment_create_password,
            viewGroup,
            false
        )
    }

    override fun onPause() {
        super.onPause()
        // The watcher is attached only between onResume and onPause, so text changes while paused
        // do not update the button.
        requireView().findViewById<AvenirMediumEditText>(ViewIds.edtPassword)
            .removeTextChangedListener(passwordWatcher)
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<AvenirMediumEditText>(ViewIds.edtPassword)
            .addTextChangedListener(passwordWatcher)
        // Recomputes the button alpha on resume, because the text may have changed while the
        // watcher was detached.
        setButtonAlpha(
            requireView().findViewById<AvenirMediumEditText>(ViewIds.edtPassword)
                .getText()
                .toString(), requireView().findViewById<LinearLayoutButton>(ViewIds.btnNext))
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        requireView().findViewById<AppCompatImageView>(ViewIds.btnBackCreatePasswordFragment)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    (getContext() as LoginPopupActivity).onBackPressed()
                }
            })
    }

    /**
     * The first parameter picks the color: exactly "success" gives the onyx background, and any
     * other value gives red. The last parameter is the delay in milliseconds before the message
     * slides out.
     */
    fun showNotification(
        failure: String,
        string: String,
        i: Int
    ) {
        if (failure == "success") {
            requireView().findViewById<AvenirBoldTextView>(ViewIds.notificationMessage)
                .setBackgroundColor(ColorResolver.resolveColor(mContext, R.color.onyx))
        } else {
            requireView().findViewById<AvenirBoldTextView>(ViewIds.notificationMessage)
                .setBackgroundColor(
                    ColorResolver.resolveColor(
                        mContext,
                        R.color.candy_apple_red
                    )
                )
        }
        requireView().findViewById<AvenirBoldTextView>(ViewIds.notificationMessage).setText(string)
        AppUtils.slideViewIn(requireView().findViewById(ViewIds.notificationMessage))
        // Removing the pending hide before posting a new one restarts the timer, so repeated calls
        // do not hide a newer message early.
        requireView().findViewById<AvenirBoldTextView>(ViewIds.notificationMessage)
            .removeCallbacks(hideNotificationRunnable)
        requireView().findViewById<AvenirBoldTextView>(ViewIds.notificationMessage).postDelayed(
            hideNotificationRunnable,
            i.toLong()
        )
    }

    /**
     * Only onTextChanged acts; it recomputes the Next button alpha from the full new text on every
     * edit.
     */
    private val passwordWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {}
        override fun beforeTextChanged(
            charSequence: CharSequence,
            i: Int,
            i2: Int,
            i3: Int
        ) {
        }

        override fun onTextChanged(
            charSequence: CharSequence,
            i: Int,
            i2: Int,
            i3: Int
        ) {
            setButtonAlpha(
                charSequence.toString(),
                requireView().findViewById(ViewIds.btnNext)
            )
        }
    }

    /**
     * This uses the nullable view property instead of requireView, because requireView would throw
     * if the view were destroyed before the delay ends.
     */
    private val hideNotificationRunnable: Runnable = object : Runnable {
        override fun run() {
            // The view may already be gone when this fires after a delay
            AppUtils.slideViewOut(
                view?.findViewById<AvenirBoldTextView>(ViewIds.notificationMessage)
            )
        }
    }

    /**
     * The same trim as in submitPassword decides the alpha: blank or whitespace-only text dims the
     * view to 0.5, and anything else sets 1.0. The button stays clickable either way, and
     * submitPassword ignores blank input on its own.
     */
    private fun setButtonAlpha(s: String, view: View) {
        // Trim characters <= ' ' from both ends
        var length = s.length - 1
        var start = 0
        var startFound = false
        while (start <= length) {
            val index = if (startFound) length else start
            val isWhitespace = s[index] <= ' '
            if (startFound) {
                if (!isWhitespace) {
                    break
                }
                length--
            } else if (isWhitespace) {
                start++
            } else {
                startFound = true
            }
        }
        // For "\t" the trimmed text is "", so the view gets 0.5; for " a" it is "a", so the view
        // gets 1.0.
        if ((s.subSequence(start, length + 1).toString() == "")) {
            view.alpha = 0.5f
        } else {
            view.alpha = 1.0f
        }
    }

    companion object {
        /**
         * This is the way to build the fragment that onCreate expects, since it sets both argument
         * keys; null values are stored as null and read back as null.
         */
        fun newInstance(email: String?, rememberData: String?): Fragment {
            val bundle = Bundle()
            bundle.putString("KEY_EMAIL_DATA", email)
            bundle.putString("KEY_REMEMBER_DATA", rememberData)
            val createPasswordFragment = CreatePasswordFragment()
            createPasswordFragment.setArguments(bundle)
            return createPasswordFragment
        }
    }
}
