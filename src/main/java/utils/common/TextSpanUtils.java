package utils.common;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * Text with one part set off: its own typeface style, size and colour.
 */
public class TextSpanUtils {

    private TextSpanUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * @param text  the whole text
     * @param part  the part to set off (its first occurrence); when it is not found the text is
     *              returned plain
     * @param style a Typeface style for the part (0 normal, 1 bold)
     * @param size  the part's text size in dp
     */
    public static SpannableStringBuilder getSpanString(String text, String part, int style, int size) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        int start = indexOf(text, part);
        if (start < 0) {
            return builder;
        }
        int end = start + part.length();
        builder.setSpan(new StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(size, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * As getSpanString(text, part, style, size), with the part also in the given colour.
     */
    public static SpannableStringBuilder getSpanString(String text, String part, int style, int size, int color) {
        SpannableStringBuilder builder = getSpanString(text, part, style, size);
        int start = indexOf(text, part);
        if (start >= 0) {
            builder.setSpan(new ForegroundColorSpan(color), start, start + part.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private static int indexOf(String text, String part) {
        if (text == null || part == null || part.length() == 0) {
            return -1;
        }
        return text.indexOf(part);
    }
}
