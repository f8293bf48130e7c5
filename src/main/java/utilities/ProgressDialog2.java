/*
 * AlertDialog that, when its style is 1, shows a horizontal progress bar with a bold percentage
 * and a cancel button. Until onCreate inflates that layout, each setter only records its value in
 * a field. onCreate then replays the recorded values into the ProgressBar, so the setters can be
 * called before show. After creation, setters write straight to the bar and call refreshPercent,
 * which posts a message to a Handler that recomputes the percentage text. With any other style no
 * bar is created and values stay in the fields.
 */
package utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellenex.tvfplay.R;

import java.text.NumberFormat;

public class ProgressDialog2 extends AlertDialog {
    private boolean indeterminate;
    private int dialogStyle = 0;
    /**
     * Buffered values; the increments add up across all calls made before onCreate.
     */
    private int maxValue, progressValue, secondaryValue,
            incrementValue, secondaryIncrement;
    private DialogInterface.OnClickListener buttonListener;

    private Drawable progressDrawable, indeterminateDrawable;

    private NumberFormat percentFormat;

    private TextView percentView;
    private ProgressBar progressBar;

    private Handler updateHandler;
    /**
     * Forwards the layout's cancel click to buttonListener, passing this dialog and 1 as the
     * button id. self is read at click time, after construction, so declaring it below this field
     * does not matter.
     */
    private final View.OnClickListener cancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (buttonListener != null) {
                buttonListener.onClick(self, 1);
            }
        }
    };
    private ProgressDialog2 self = this;

    public ProgressDialog2(Context context, int theme) {
        super(context, theme);

        initFormat();
    }

    public void setSecondaryProgress(int value) {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(value);
            refreshPercent();
        } else {
            secondaryValue = value;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LayoutInflater r = LayoutInflater.from(getContext());

        if (dialogStyle == 1) {
            // Created on the thread running onCreate; updates go through it rather than setting
            // the text directly.
            updateHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    int progress = progressBar.getProgress();
                    int max = progressBar.getMax();
                    if (percentFormat != null) {
                        // Example: progress 50 with max 200 gives 0.25, which the percent format
                        // renders as 25% in an English locale.
                        double percent = (double) progress / (double) max;
                        String result = percentFormat.format(percent);
                        SpannableString tmp = new SpannableString(result);
                        tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp
                                .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        percentView.setText(tmp);
                    } else {
                        percentView.setText("");
                    }
                }
            };

            View view = r.inflate(R.layout.custom_alert_dialog_porgress, null);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            percentView = (TextView) view.findViewById(R.id.progress_percent);

            ((TextView) view.findViewById(R.id.btn_cancel)).setOnClickListener(cancelListener);

            // The custom view has to be set before super.onCreate, which builds the AlertDialog's
            // content from it.
            setView(view);

        }
        // Max is replayed before progress because ProgressBar clamps progress to its current max;
        // with max 500 and progress 300, applying progress first would clamp it to the default
        // 100. Zero or negative buffered values are not replayed.
        if (maxValue > 0) {
            setMax(maxValue);
        }
        if (progressValue > 0) {
            setProgress(progressValue);
        }
        if (secondaryValue > 0) {
            setSecondaryProgress(secondaryValue);
        }
        if (incrementValue > 0) {
            incrementProgressBy(incrementValue);
        }
        if (secondaryIncrement > 0) {
            incrementSecondaryProgressBy(secondaryIncrement);
        }
        if (progressDrawable != null) {
            setProgressDrawable(progressDrawable);
        }
        if (indeterminateDrawable != null) {
            setIndeterminateDrawable(indeterminateDrawable);
        }

        // Runs even when progressBar is null; the setter then just stores the flag again.
        setIndeterminate(indeterminate);
        refreshPercent();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initFormat() {
        // Percent format with no fraction digits; it scales the ratio by 100 when formatting.
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);
    }

    public void incrementSecondaryProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementSecondaryProgressBy(diff);
            refreshPercent();
        } else {
            secondaryIncrement += diff;
        }
    }

    public void setMax(int value) {

        if (progressBar != null) {
            progressBar.setMax(value);

            refreshPercent();
        } else {
            maxValue = value;
        }
    }
    /**
     * Checks progressBar, which exists only in style 1 once onCreate has run. Otherwise the
     * value is only kept in progressValue, which onCreate reads.
     */
    public void setProgress(int value) {
        if (progressBar != null) {
            progressBar.setProgress(value);
            refreshPercent();
        } else {
            progressValue = value;
        }
    }
    /**
     * Sets the style of this dialog; 1 shows the horizontal progress layout
     * with a percentage and a cancel button. The default is 0. Must be called
     * before the dialog is shown.
     *
     * @param style
     */
    public void setDialogStyle(int style) {
        dialogStyle = style;
    }

    public void incrementProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(diff);
            refreshPercent();
        } else {
            incrementValue += diff;
        }
    }

    public void setProgressDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(d);
        } else {
            progressDrawable = d;
        }
    }

    public void setIndeterminateDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(d);
        } else {
            indeterminateDrawable = d;
        }
    }

    /**
     * Acts only after onCreate built the handler in style 1; hasMessages keeps at most one update
     * queued.
     */
    private void refreshPercent() {
        if (dialogStyle == 1 && updateHandler != null
                && !updateHandler.hasMessages(0)) {
            updateHandler.sendEmptyMessage(0);

        }
    }

    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }
    }

    public void setButtonListener(DialogInterface.OnClickListener listener) {
        buttonListener = listener;
    }
}
