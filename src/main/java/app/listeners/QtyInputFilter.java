/*
 * Input filter for quantity fields that accepts an edit only when the field's current text looks
 * like a number with up to nine digits and one decimal place.
 */
package app.listeners;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public final class QtyInputFilter implements InputFilter {
    public final Pattern numberPattern;
    public QtyInputFilter() {
        super();
        // The concatenation yields "[0-9]{0,9}+" (possessive), an optional dot with at most one
        // digit, or an optional lone dot. For example "123.4", "." and "" match, while "12.34"
        // does not.
        this.numberPattern = Pattern.compile("[0-9]{0,"+9+"}+((\\.[0-9]{0," + 1 + "})?)|(\\.)?");
    }

    @Override
    public final CharSequence filter(final CharSequence charSequence, final int n, final int n2, final Spanned spanned, final int n3, final int n4) {
        // The pattern is tested on spanned, the text before this edit. On a mismatch the insertion
        // becomes an empty string; on a match null keeps the typed text as it is.
        if (!this.numberPattern.matcher(spanned).matches()) {
            return "";
        }
        return null;
    }
}
