/*
 * Switches a TextView between a collapsed and an expanded form, each ending in a clickable link.
 * setupExpandableText waits for the next layout, then replaces the text with prefixText plus the
 * link when it exceeds maxLine lines, or with suffixText plus the link when maxLine is -1. The
 * result is parsed as HTML and given a ToggleSpan. Clicking restores the original text kept in the
 * view's tag and calls setupExpandableText again in the opposite mode, so the two states
 * alternate.
 */
package utilities;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class TextExpander {
    /**
     * Static and shared by every TextView, so the latest call wins. Each click handler captures
     * these values when its span is built and passes them to the next setup call.
     */
    private static String prefix, suffix;

    public static void setupExpandableText(final TextView textView,
                                           final int maxLine, final String linkText,
                                           final boolean toggleMode, String prefixText, String suffixText) {

        prefix = prefixText;
        suffix = suffixText;

        // The tag is filled only once, so it keeps the text from the first call and every later
        // toggle restores that original.
        if (textView.getTag() == null) {
            textView.setTag(textView.getText());
        }
        ViewTreeObserver vto = (textView).getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // One-shot listener: removed first, because the setText calls below trigger
                // another layout pass.
                removeLayoutListener(textView, this);
                // Set again because another setup call may have replaced the static values since
                // this listener was registered; buildClickableText reads them.
                prefix = prefixText;
                suffix = suffixText;

                String action;
                String noEllipsizedText;

                // A link such as "...more" splits into action "..." and link word "more";
                // replaceFirst treats "..." as a regex matching any three characters, which here
                // are the leading dots.
                if (linkText != null && linkText.startsWith("...")) {
                    action = "...";
                    noEllipsizedText = linkText.replaceFirst("...", "");
                } else {
                    action = " ";
                    noEllipsizedText = linkText;
                }

                if (textView == null || textView.getLayout() == null)
                    return;

                // Collapsed form: the visible text becomes only prefixText followed by the link
                // word.
                if (maxLine > 0 && textView.getLineCount() > maxLine) {

                    int end = textView.getLayout().getLineEnd(maxLine - 1);


                    String text = prefixText + noEllipsizedText;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());

                    // Html.fromHtml turns markup in the prefix or suffix text into styled spans
                    // before the link span is added; the LinkMovementMethod set above lets that
                    // span receive clicks.
                    textView.setText(buildClickableText(Html.fromHtml(textView.getText().toString()), textView,
                            maxLine, noEllipsizedText, toggleMode), TextView.BufferType.SPANNABLE);

                } else if (maxLine == -1) {
                    final int end = textView
                            .getLayout()
                            .getLineEnd(
                                    textView.getLayout().getLineCount() - 1);


                    // Expanded form: suffixText, then the action, then the link word.
                    String text = suffixText + action + noEllipsizedText;

                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());

                    textView.setText(buildClickableText(Html.fromHtml(textView.getText().toString()), textView, end,
                            noEllipsizedText, toggleMode), TextView.BufferType.SPANNABLE);

                } else {
                    textView.setText((textView.getText()));
                }
            }

        });
    }


    private static SpannableStringBuilder buildClickableText(Spanned spanned,
                                                             final TextView textView, final int maxLine,
                                                             final String linkText, final boolean toggleMode) {


        if (spanned == null || textView == null)
            return new SpannableStringBuilder();

        textView.clearComposingText();

        String plainStr = spanned.toString();
        SpannableStringBuilder clickableText = new SpannableStringBuilder(spanned);
        final String clickPrefix = prefix, clickSuffix = suffix;

        // The span covers the last occurrence of the link word in the plain text; if the word is
        // absent, no span is added and nothing is clickable.
        if (plainStr.contains(linkText)) {
            clickableText.setSpan(new ToggleSpan() {

                @Override
                public void onClick(View widget) {

                    // toggleMode is true on the collapsed "...more" link and false on the expanded
                    // "Less" link, so each click switches state.
                    if (toggleMode) {

                        textView.setLayoutParams(textView.getLayoutParams());
                        textView.setText(textView.getTag().toString(),
                                TextView.BufferType.SPANNABLE);
                        textView.invalidate();

                        // expand fully and show a "Less" link
                        setupExpandableText(textView, -1, "Less", false, clickPrefix, clickSuffix);

                    } else {

                        textView.setLayoutParams(textView.getLayoutParams());
                        textView.setText(textView.getTag().toString(),
                                TextView.BufferType.SPANNABLE);
                        textView.invalidate();
                        // collapse to two lines with a "...more" link
                        setupExpandableText(textView, 2,
                                "...more", true, clickPrefix, clickSuffix);
                    }
                }
            }, plainStr.lastIndexOf(linkText), plainStr.lastIndexOf(linkText)
                    + linkText.length(), 0);
        }
        return clickableText;
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }


    public static class ToggleSpan extends ClickableSpan {
        ToggleSpan() {
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            // Sets only the color without calling super, so the span is neither underlined nor
            // tinted with the view's link color.
            textPaint.setColor(Color.parseColor("#ffffc105"));
        }

        public void onClick(View v) {

        }
    }
}
