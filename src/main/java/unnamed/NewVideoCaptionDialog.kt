/*
 * Shows a caption-language picker as a dialog. The caller passes a map whose keys are language
 * codes, the current code and a fullscreen flag through newInstance's arguments. onCreateView
 * turns each code into its name in that language, sorts the names, puts an "Off" row first and
 * checks the row for the current code. Tapping a row reports the row index and its code to the
 * listener, then dismisses, and each dismissal also calls onDismissed. onStart sizes the window
 * from the fullscreen flag, and onConfigurationChanged sizes it again from the orientation.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.mellenex.tvfplay.R

import utilities.AppUtils

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale

class NewVideoCaptionDialog : DialogFragment() {

    /**
     * Host callback, where checkedItemIndex counts the "Off" row as 0 and language is a key from
     * the caption map or "Off".
     */
    interface CaptionSelectionListener {
        fun onCaptionSelected(checkedItemIndex: Int, language: String?)
        fun onDismissed()
    }

    private var listener: CaptionSelectionListener? = null
    private var listView: ListView? = null
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Marks the row checked in the list's choice state, so onCreateView must have set listView
     * first or the !! throws.
     */
    private fun setCheckedItem(index: Int) {
        listView!!.setItemChecked(index, true)
    }

    /**
     * Looks for the listener on the target fragment first and falls back to the attaching context;
     * a target or context of another type ends in a ClassCastException that names the target
     * fragment.
     */
    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        try {
            listener = targetFragment as CaptionSelectionListener?
            if (listener == null) {
                listener = activity as CaptionSelectionListener?
            }
        } catch (e: ClassCastException) {
            throw ClassCastException(targetFragment.toString() + " must implement NewVideoCaptionDialogListener")
        }

    }

    /**
     * Applies the 260dp width again on rotation: any non-portrait orientation docks the dialog to
     * the end edge at full height, and portrait centers it at content height. It returns early
     * while the dialog, its window or the activity is missing.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (dialog == null || activity == null || dialog!!.window == null) {
            return
        }
        val dialogWindow = dialog!!.window ?: return
        val mWidth = AppUtils.dpToPx(activity!!, 260f).toInt()
        val params = dialogWindow.attributes
        if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
            params.gravity = Gravity.END
            dialogWindow.setLayout(mWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            params.gravity = Gravity.CENTER
            dialogWindow.setLayout(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        }


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflated without a parent, so the root's own layout params are dropped and the window
        // size comes from onStart and onConfigurationChanged.
        val root = inflater.inflate(R.layout.dialog_change_video_quality, null)

        if (dialog != null) {
            dialog!!.setCanceledOnTouchOutside(true)
            val dialogWindow = dialog!!.window
            if (dialogWindow != null) {
                // The title feature has to be requested before the dialog's content is set, which
                // happens after onCreateView returns.
                dialogWindow.requestFeature(Window.FEATURE_NO_TITLE)
            }
        }
        // Without the caption_source argument the list gets no adapter and no check, so the dialog
        // shows only the bare layout.
        if (arguments != null && arguments!!.containsKey("caption_source")) {
            isCancelable = true
            val languages =
                (arguments!!.getSerializable("caption_source") as LinkedHashMap<String, String>?) ?: LinkedHashMap()

            val selectedLanguage = arguments!!.getString("selected_quality")

            var checkedIndex = 0
            // display name -> language code
            val languageCodes = HashMap<String, String>()
            languageCodes["Off"] = "Off"

            val language_options = ArrayList<String>()

            // Only the keys are used, as language codes; the map's values are not read here.
            language_options.addAll(languages.keys)

            // Replaces each code in place with its own-language name and records name -> code,
            // e.g. "de" -> "Deutsch" and "en" -> "English". If two codes give the same name, only
            // the later mapping is kept.
            for (mapping in language_options.withIndex()) {
                val lang = Locale(mapping.value)
                language_options[mapping.index] = lang.getDisplayLanguage(lang)
                languageCodes[language_options[mapping.index]] = mapping.value
            }
            language_options.sort()
            // Inserted after sorting, so "Off" is always row 0 and language rows start at 1, e.g.
            // codes de and en give [Off, Deutsch, English].
            language_options.add(0, "Off")

            // selected_quality is "Off", null or a code. "Off" and null check the "Off" row, and a
            // code that is not listed gives index -1.
            if (selectedLanguage != null && selectedLanguage != "Off") {
                // Compares display names rather than codes, built the same way as the rows; in the
                // example above, "en" gives index 2.
                checkedIndex =
                    language_options.indexOf(Locale(selectedLanguage!!).getDisplayLanguage(Locale(selectedLanguage)))
            }
            val selectedLanguageInt = checkedIndex
            // Each row is a two-element array with the name in slot 1, and the click handler reads
            // that slot back.
            val adapter = QualityAdapter(activity, language_options.map { arrayOf("", it) }, false)
            val title = root.findViewById<View>(R.id.title) as TextView
            title.setText(R.string.player_captions)
            val cancel = root.findViewById<View>(R.id.btn_cancel) as TextView
            cancel.setOnClickListener { dismiss() }
            listView = root.findViewById<View>(R.id.listview) as ListView?
            if (listView != null) {
                listView!!.adapter = adapter
            }
            if (listView != null) {
                listView!!.onItemClickListener =
                    AdapterView.OnItemClickListener { parent, itemViewClicked, clickedItemIndex, itemId ->
                        setCheckedItem(clickedItemIndex)
                        // The clicked name maps back through languageCodes to its code, and "Off"
                        // maps to itself.
                        val language = adapter.getItem(clickedItemIndex)!![1]
                        if (listener != null) {
                            listener!!.onCaptionSelected(
                                clickedItemIndex,
                                languageCodes[language]
                            )
                        }
                        // dismiss() leads to onDismiss, so a selection reaches the listener as
                        // onCaptionSelected followed by onDismissed.
                        this@NewVideoCaptionDialog.dismiss()
                    }
            }
            // Applies the check worked out from selected_quality once the adapter is in place.
            setCheckedItem(selectedLanguageInt)
        }
        return root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (listener != null) {
            listener!!.onDismissed()
        }
    }

    /**
     * Dims the screen behind to 0.7 and fixes the width at 260dp. The IS_IN_FULLSCREEN argument
     * picks an end-docked, full-height panel over a centered one sized to its content, and missing
     * arguments fall back to centered.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog!!.window ?: return
        val windowParams = window.attributes
        val mWidth = AppUtils.dpToPx(activity, 260f).toInt()
        windowParams.dimAmount = 0.7f
        windowParams.flags = windowParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        if (arguments != null && activity != null) {
            if (arguments!!.getBoolean("IS_IN_FULLSCREEN")) {
                windowParams.gravity = Gravity.END
                window.setLayout(mWidth, ViewGroup.LayoutParams.MATCH_PARENT)
            } else {
                windowParams.gravity = Gravity.CENTER
                window.setLayout(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        } else if (activity != null) {
            windowParams.gravity = Gravity.CENTER
            window.setLayout(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {

        /**
         * Stores the inputs under the keys that onCreateView and onStart read, and the language
         * map is read back with a cast to LinkedHashMap.
         */
        @JvmStatic
        fun newInstance(
            languagesAvailable: LinkedHashMap<String, String>?,
            selectedLanguage: String?,
            fullscreen: Boolean
        ): NewVideoCaptionDialog {
            val args = Bundle()
            args.putSerializable("caption_source", languagesAvailable)
            args.putString("selected_quality", selectedLanguage)
            args.putBoolean("IS_IN_FULLSCREEN", fullscreen)
            val fragment = NewVideoCaptionDialog()
            fragment.arguments = args
            return fragment
        }
    }

}
