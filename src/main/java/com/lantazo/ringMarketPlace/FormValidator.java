/*
 * Validates EditText input and shows any error on the field itself. isEmailAddress passes the
 * platform email pattern to isValid, which first calls hasText, so an empty required field reports
 * "required" before any pattern error.
 */
package com.lantazo.ringMarketPlace;

import android.widget.EditText;

import java.util.regex.Pattern;

public class FormValidator {

    public static boolean hasText(EditText editText) {
        String text = editText.getText().toString().trim();
        editText.setError(null);

        // length 0 means there is no text
        if (text.length() == 0) {
            editText.setError("required");
            return false;
        }

        return true;
    }


    public static boolean isEmailAddress(EditText editText, boolean required) {
        return isValid(editText, android.util.Patterns.EMAIL_ADDRESS.pattern(), "invalid email", required);
    }


    public static boolean isValid(EditText editText, String regex, String errMsg, boolean required) {

        String text = editText.getText().toString().trim();
        editText.setError(null);


        if (required && !hasText(editText)) return false;


        // Text is trimmed before matching, and when required is false the pattern is never
        // checked, so any text passes.
        if (required && !Pattern.matches(regex, text)) {
            editText.setError(errMsg);
            return false;
        }

        return true;
    }

}
