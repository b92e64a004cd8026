/*
 * Filters input to a money-amount field: only digits and one decimal point, at most two decimals,
 * and a total no larger than 999999.99. Returning "" drops the typed text, returning the replaced
 * span of dest leaves the field unchanged, and returning the source accepts it.
 */
package com.allania.lvs.connect.widget;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CashierInputFilter implements InputFilter {
    public Pattern numberPattern = Pattern.compile("([0-9]|\\.)*");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String sourceText = source.toString();
        String destText = dest.toString();
        // An empty source is a deletion, and returning "" lets it go through.
        if (TextUtils.isEmpty(sourceText)) {
            return "";
        }
        String resultText;
        Matcher matcher = this.numberPattern.matcher(source);
        if (destText.contains(".")) {
            if (!matcher.matches()) {
                return "";
            }
            if (".".equals(sourceText)) {
                return "";
            }
            int i = destText.indexOf(".");
            // Once a point is present, input ending more than two places past the point is
            // refused: in "12.3", typing at position 4 gives 4 - 2 = 2 and is accepted.
            if (dend - i > 2) {
                return dest.subSequence(dstart, dend);
            }
        } else if (matcher.matches()) {
            if (".".equals(sourceText) && TextUtils.isEmpty(destText)) {
                return "";
            }
        } else {
            return "";
        }
        try {
            // The cap is tested on dest with the source appended; text that fails to parse leaves
            // the field unchanged.
            if (Double.parseDouble(destText + sourceText) > 999999.99d) {
                return dest.subSequence(dstart, dend);
            }
        } catch (NumberFormatException e) {
            return dest.subSequence(dstart, dend);
        }
        resultText = sourceText;
        return resultText;
    }
}
