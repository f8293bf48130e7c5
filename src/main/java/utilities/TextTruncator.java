/*
 * Shortens a TextView to a line limit and ends it with a clickable link. The click either empties
 * the view and notifies the ClearListener, or restores the full text and truncates it again.
 * truncateWithMore saves the current text in the view's tag, waits for layout, then cuts the text
 * so the action plus link word fit before the limit's line end. truncateSpannable makes the same
 * cut on a given Spannable, keeping its styling, and its link always clears. Both measure lines
 * from the view's current layout, so the view must already show the text being cut.
 */
package utilities;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class TextTruncator {

    /**
     * Called after a link click has emptied the text view; it must be non-null for the clearing
     * clicks.
     */
    private ClearListener callback;

    public interface ClearListener {
         void onClearRequested();
    }

    public TextTruncator(ClearListener callback) {
        this.callback = callback;
    }


    public void truncateWithMore(final TextView textView, final int maxLine, final String linkText, final boolean toggleMode) {
        // Unlike TextExpander, the tag is overwritten on every call, so it holds whatever the view
        // shows at that moment.
        textView.setTag(textView.getText());
        ViewTreeObserver vto = (textView).getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                removeLayoutListener(textView, this);

                String action;
                String noEllipsizedText;

                // "...more" becomes action "..." and link word "more"; any other link gets a
                // single space as its action.
                if (linkText != null && linkText.startsWith("...")) {
                    action = "...";
                    noEllipsizedText = linkText.replaceFirst("...", "");
                } else {
                    action = " ";
                    noEllipsizedText = linkText;
                }

                if (textView == null || textView.getLayout() == null) {
                    return;
                }

                if (maxLine == 0) {
                    int end = textView.getLayout().getLineEnd(0);


                    String text = textView.getText().subSequence(0, Math.max(0, end - (noEllipsizedText.length() + action.length()))) + action + noEllipsizedText;

                    Logger.logLong("HTML Text", "text: " + text);

                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());

                    textView.setText(buildLinkText(new SpannableString(textView.getText()), textView, maxLine, noEllipsizedText, toggleMode),
                            TextView.BufferType.SPANNABLE);


                } else if (maxLine > 0 && textView.getLineCount() > maxLine) {

                    int end = textView
                            .getLayout()
                            .getLineEnd(maxLine - 1) - (noEllipsizedText.length() + action.length());
                    // If the cut point is not strictly inside the text, the text is set back as a
                    // plain string with no link.
                    if (end < textView.getText().length() && end > 0) {
                        String text = textView.getText().subSequence(0, end) + action + noEllipsizedText;

                        Logger.logLong("HTML Text", "text2 : " + text);


                        textView.setText(text);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());

                        textView.setText(buildLinkText(new SpannableString(textView.getText()), textView, maxLine, noEllipsizedText, toggleMode),
                                TextView.BufferType.SPANNABLE);

                    } else {
                        textView.setText(textView.getText().toString());
                        Logger.logLong("HTML Text", "text1 : " + textView.getText().toString());
                    }

                } else if (maxLine == -1) {
                    // maxLine -1 appends the link after the whole text instead of cutting it.
                    final int end = textView
                            .getLayout()
                            .getLineEnd(
                                    textView.getLayout().getLineCount() - 1);

                    String text = textView.getText().subSequence(0, end) + action + noEllipsizedText;

                    Logger.logLong("HTML Text", "text3 : " + text);


                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());

                    // Built from the view's own text, so the span indexes match what is displayed.
                    textView.setText(buildLinkText(new SpannableString(textView.getText()), textView, end, noEllipsizedText, toggleMode),
                            TextView.BufferType.SPANNABLE);

                } else {
                    textView.setText((textView.getText()));
                }
            }

        });
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }


    private SpannableStringBuilder buildLinkText(Spanned spanned,
                                                 final TextView textView, final int maxLine,
                                                 final String linkText, final boolean toggleMode) {

        if (spanned == null || textView == null) {
            return new SpannableStringBuilder();
        }

        textView.clearComposingText();

        String plainStr = spanned.toString();

        SpannableStringBuilder clickableText = new SpannableStringBuilder(spanned);

        // The span covers the last occurrence of the link word; with no match the text gets no
        // link.
        if (plainStr.contains(linkText)) {

            clickableText.setSpan(new ActionSpan() {

                @Override
                public void onClick(View widget) {
                    // toggleMode true, as on the "...more" link set up after a restore, clears the
                    // view and hands control to the callback; false restores the tag text and
                    // truncates it to two lines with a clearing link.
                    if (toggleMode) {

                        textView.clearComposingText();
                        textView.invalidate();
                        textView.setText("");
                        callback.onClearRequested();
                    } else {

                        textView.setLayoutParams(textView.getLayoutParams());
                        textView.setText(textView.getTag().toString(),
                                TextView.BufferType.SPANNABLE);
                        textView.invalidate();
                        // collapse to two lines with a "...more" link
                        truncateWithMore(textView, 2,
                                "...more", true);
                    }
                }
            }, plainStr.lastIndexOf(linkText), plainStr.lastIndexOf(linkText)
                    + linkText.length(), 0);
        }
        return clickableText;
    }


    public void truncateSpannable(final TextView textView, final Spannable spend, final int maxLine, final String linkText, final boolean toggleMode) {

        ViewTreeObserver vto = (textView).getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // The listener is removed only once a layout exists, so it keeps firing until the
                // view has been laid out.
                if (textView.getLayout() != null) {
                    removeLayoutListener(textView, this);
                }

                String action;
                String noEllipsizedText;

                if (linkText != null && linkText.startsWith("...")) {
                    action = "...";
                    noEllipsizedText = linkText.replaceFirst("...", "");
                } else {
                    action = " ";
                    noEllipsizedText = linkText;
                }

                if (textView == null || textView.getLayout() == null)
                    return;


                // At or below maxLine lines the view is left untouched.
                if (maxLine > 0 && textView.getLineCount() > maxLine) {

                    int end = textView
                            .getLayout()
                            .getLineEnd(maxLine - 1);
                    // With no link word, end becomes 0 and the check below only resets the text as
                    // a plain string.
                    if (noEllipsizedText != null)
                        end = end - (noEllipsizedText.length() + action.length());
                    else
                        end = 0;


                    if (end < textView.getText().length() && end > 0) {

                        textView.clearComposingText();

                        try {

                            String endingText = action + noEllipsizedText;
                            SpannableStringBuilder clickableText = new SpannableStringBuilder(endingText);

                            // Only the link word is clickable: for "...more", endingText is
                            // "...more" and the span covers indexes 3 to 7.
                            clickableText.setSpan(new ActionSpan() {

                                @Override
                                public void onClick(View widget) {
                                    textView.invalidate();
                                    textView.setText("");
                                    callback.onClearRequested();

                                }
                            }, endingText.lastIndexOf(noEllipsizedText), endingText.lastIndexOf(noEllipsizedText)
                                    + noEllipsizedText.length(), 0);
                            // Keeps spend's spans up to the cut and appends the ending;
                            // TextUtils.concat returns styled text when any part is Spanned.
                            textView.setText(TextUtils.concat(spend.subSequence(0, end), clickableText));
                            textView.setMovementMethod(LinkMovementMethod.getInstance());
                        } catch (Exception e) {
                            // Any failure while building falls back to the view's text as a plain
                            // string, dropping its spans.
                            e.printStackTrace();
                            textView.setText(textView.getText().toString());
                        }
                    } else {
                        textView.setText(textView.getText().toString());
                    }
                }
            }
        });
    }

    public static class ActionSpan extends ClickableSpan {

        ActionSpan() {
        }

        public void updateDrawState(TextPaint textPaint) {
            // Sets only the color without calling super, so no underline or link color is applied.
            textPaint.setColor(Color.parseColor("#ffffc105"));
        }

        public void onClick(View v) {

        }
    }

}
