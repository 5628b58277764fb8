/*
 * Justifies a TextView by putting LineSpan scale spans on the spaces of each full line, so that
 * the line reaches the view's inner width. The break offsets, natural widths and spans of each
 * line go into the caller's arrays. Text that is not yet spannable is replaced, and the work
 * happens on the resulting re-entry.
 */
package soldarix.com.soldarix_android.JustifiedTextView;

import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ScaleXSpan;
import android.widget.TextView;

/**
 * Justifies the text of a TextView: on every line but the last of a paragraph, the spaces are
 * widened (by spans on the text) until the line fills the view, at most to getMaxProportion()
 * times their width.
 */
public class JustifyHelper {

    public interface Justifiable {
        TextView getTextView();

        float getMaxProportion();
    }

    /** Widens one space. */
    public static class LineSpan extends ScaleXSpan {
        public LineSpan(float proportion) {
            super(proportion);
        }
    }

    public static void justify(Justifiable justifiable, int[] lineBreaks, int[] lineWidths, LineSpan[] lineSpans) {
        TextView textView = justifiable.getTextView();
        CharSequence text = textView.getText();
        if (!(text instanceof Spannable)) {
            // Setting a spannable text calls justify again through onTextChanged.
            textView.setText(new SpannableString(text), TextView.BufferType.SPANNABLE);
            return;
        }
        Spannable spannable = (Spannable) text;
        // Spans from the last pass are removed first; otherwise already widened spaces would be
        // measured and the proportions would compound.
        for (LineSpan span : spannable.getSpans(0, spannable.length(), LineSpan.class)) {
            spannable.removeSpan(span);
        }
        int width = textView.getMeasuredWidth() - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();
        // Before measurement the width is zero or less; the old spans are gone, so the text shows
        // unjustified.
        if (width <= 0) {
            return;
        }
        TextPaint paint = textView.getPaint();
        Layout layout = new StaticLayout(spannable, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        float spaceWidth = paint.measureText(" ");
        // Lines beyond the arrays' length are left unjustified.
        int lines = Math.min(layout.getLineCount(), lineBreaks.length);
        for (int line = 0; line < lines; line++) {
            int start = layout.getLineStart(line);
            int end = layout.getLineEnd(line);
            lineBreaks[line] = end;
            lineWidths[line] = (int) layout.getLineWidth(line);
            lineSpans[line] = null;
            // The last line of the text, or of a paragraph, stays ragged.
            if (end >= spannable.length() || spannable.charAt(end - 1) == '\n') {
                continue;
            }
            int trimmedEnd = end;
            // Trailing spaces count neither in the width nor as gaps to widen.
            while (trimmedEnd > start && spannable.charAt(trimmedEnd - 1) == ' ') {
                trimmedEnd--;
            }
            int spaces = 0;
            for (int i = start; i < trimmedEnd; i++) {
                if (spannable.charAt(i) == ' ') spaces++;
            }
            if (spaces == 0 || spaceWidth <= 0) {
                continue;
            }
            float extra = width - paint.measureText(spannable, start, trimmedEnd);
            // E.g. inner width 300, text 280, 4 spaces of width 10: extra 20, (10 + 20/4) / 10 =
            // 1.5, capped at the maximum proportion.
            float proportion = Math.min((spaceWidth + extra / spaces) / spaceWidth, justifiable.getMaxProportion());
            // A line that already fills or overflows the width is not touched.
            if (proportion <= 1f) {
                continue;
            }
            for (int i = start; i < trimmedEnd; i++) {
                if (spannable.charAt(i) == ' ') {
                    lineSpans[line] = new LineSpan(proportion);
                    spannable.setSpan(lineSpans[line], i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }
}
