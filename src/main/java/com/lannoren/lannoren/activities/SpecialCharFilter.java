/*
 * Drops an edit when its text is a substring of the special-character list, such as a typed '@';
 * returning null keeps all other edits.
 */
package com.lannoren.lannoren.activities;

import android.text.InputFilter;
import android.text.Spanned;

//filter specific characters
public final class SpecialCharFilter implements InputFilter {
    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                               int dend) {
        if(source != null && "&@;'\"/\\".contains("" + source))
            return "";
        return null;
    }
}
