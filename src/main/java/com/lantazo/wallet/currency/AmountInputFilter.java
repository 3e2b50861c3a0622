/*
 * Limits an editable amount field to a bounded count of integer and fractional digits. The
 * framework calls filter on each edit; it builds the text the edit would produce and accepts or
 * blocks the edit based on a pattern built once in the constructor.
 */
package com.lantazo.wallet.currency;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AmountInputFilter implements InputFilter {

    Pattern pattern;

    public AmountInputFilter(int maxIntegerDigits, int maxFractionalDigits) {
        // Accepts up to maxIntegerDigits digits with an optional dot and up to maxFractionalDigits
        // digits, or an empty string, or a lone dot; with 5 and 2, "123.45" passes and "123.456"
        // fails.
        this.pattern = Pattern.compile("[0-9]{0,"+maxIntegerDigits+"}+((\\.[0-9]{0,"+maxFractionalDigits+"})?)||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        String sourceString = source.subSequence(start,end).toString();
        String destinationStringBeforeSource = dest.subSequence(0,dstart).toString();
        String destinationStringAfterSource = dest.subSequence(dend,dest.length()).toString();

        // Checks the whole resulting text, not just the inserted characters.
        String destinationAfterSourceAdded = destinationStringBeforeSource+sourceString+destinationStringAfterSource;

        Matcher matcher = pattern.matcher(destinationAfterSourceAdded);

        // Returning null tells the framework to keep the edit unchanged.
        if(matcher.matches()) return null;

        // A failing deletion returns the removed slice, which puts it back.
        if (TextUtils.isEmpty(source)) return dest.subSequence(dstart, dend);  // deleting

        return "";
    }
}
