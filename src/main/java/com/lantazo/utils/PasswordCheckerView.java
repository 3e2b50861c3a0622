/*
 * Provides a password entry widget that grades what the user types against regex rules and
 * collects a confirmed password. A TextWatcher stores the text, updates the letter, digit and
 * minimum-length indicators, and sets a strength bar from 0 to 3: 0 for short or invalid input, 1
 * for weak, 2 for moderate and 3 for strong, tinted red, in the app colour or green. getPassword
 * returns the stored text only when it is valid and matches the retype field; otherwise it shows
 * an alert and returns null. The static regex checks also work on their own.
 */
package com.lantazo.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lantazo.ringagent.R;

import java.util.regex.Pattern;

public class PasswordCheckerView extends LinearLayout {

    private ProgressBar strengthProgress;
    private TextView strengthLabel;
    private TextView oneAlphaLabel;
    private TextView oneNumberLabel;
    private TextView minLengthLabel;
    private ImageView oneAlphaIcon;
    private ImageView oneNumberIcon;
    private ImageView minLengthIcon;

    private EditText passwordField;
    private EditText retypeField;
    /**
     * Updated only by the watcher, so getPassword checks the last typed value. It starts empty,
     * which fails validRegex.
     */
    private String password = "";
    private Context context;
    private AlertDialog dialog;

    public static String digitRegex = ".*[0-9].*";
    public static String alphabetRegex = ".*[a-zA-Z]+.*";
    /**
     * Valid means 8 to 31 characters, at least one digit and one letter, and no whitespace or
     * commas. For example, "abc12345" passes, "abc 12345" fails on the space and "abcdefgh" fails
     * for lack of a digit.
     */
    public static String validRegex = "^(?=.*[0-9])(?=.*[a-zA-Z])(?=[^\\s,]+$).{8,31}";
    /**
     * Moderate by case means valid plus at least one uppercase and one lowercase letter, as in
     * "Abcdefg1".
     */
    public static String moderateCaseRegex = "^(?=.*[0-9])(?=.*?[A-Z])(?=(.*[a-z]){1,})(?=[^\\s,]+$).{8,31}";
    /**
     * Moderate by symbol means valid plus a character that is not an ASCII letter or digit, as in
     * "abcdefg1!".
     */
    public static String moderateSymbolRegex = "^(?=.*[0-9])(?=.*[a-zA-Z])(?=.*[^0-9a-zA-Z])(?=[^\\s,]+$).{8,31}";
    /**
     * Strong combines both: a digit, an uppercase letter, a lowercase letter and a symbol, as in
     * "Abcdef1!".
     */
    public static String strongRegex = "^(?=.*[0-9])(?=.*?[A-Z])(?=(.*[a-z]){1,})(?=.*[^0-9a-zA-Z])(?=[^\\s,]+$).{8,31}";

    public PasswordCheckerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    private void initViews(final Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.password_checker_view, this);

        strengthLabel = (TextView) findViewById(R.id.strengthTv);
        oneAlphaLabel = (TextView) findViewById(R.id.oneAlphaTv);
        oneNumberLabel = (TextView) findViewById(R.id.oneNumberTv);
        minLengthLabel = (TextView) findViewById(R.id.minLengthTv);

        oneAlphaIcon = (ImageView) findViewById(R.id.oneAlphaIv);
        oneNumberIcon = (ImageView) findViewById(R.id.oneNumberIv);
        minLengthIcon = (ImageView) findViewById(R.id.minLengthIv);

        passwordField = (EditText) findViewById(R.id.pwd_reset_ET);
        // Cleared before the watcher is attached, so this does not fire afterTextChanged while
        // strengthProgress is still unassigned.
        passwordField.setText("");
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                password = editable.toString();
                updateRuleIndicators(password);

                if (password.length() < 8) {
                    strengthProgress.setProgress(0);
                    strengthLabel.setText(R.string.none);
                } else if (!isPasswordValid(password)) {
                    strengthProgress.setProgress(0);
                    strengthLabel.setText(R.string.none);
                } else {
                    // The level starts at weak in red and is then raised. A moderate match changes
                    // it to 2 in the app colour, and a strong match, which always satisfies
                    // moderateCaseRegex as well, raises it to 3 in green. "abcdefg1" stays at 1
                    // and "Abcdef1!" reaches 3.
                    strengthLabel.setText(R.string.weak);
                    strengthProgress.setProgress(1);
                    strengthProgress.getProgressDrawable().setColorFilter(Color.RED, android.graphics.PorterDuff.Mode.SRC_IN);
                    if (isPasswordModerate(password)) {
                        strengthProgress.getProgressDrawable().setColorFilter(getResources().getColor(R.color.ringIDColor), android.graphics.PorterDuff.Mode.SRC_IN);
                        strengthProgress.setProgress(2);
                        strengthLabel.setText(R.string.moderate);
                        if (isPasswordStrong(password)) {
                            strengthProgress.setProgress(3);
                            strengthLabel.setText(R.string.strong);
                            strengthProgress.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green_following_button), android.graphics.PorterDuff.Mode.SRC_IN);
                        }
                    }
                }
            }
        });
        retypeField = (EditText) findViewById(R.id.pwd_retype_ET);
        retypeField.setText("");

        // Max 3 lets the four levels 0 to 3 fill the bar in equal steps.
        strengthProgress = (ProgressBar) findViewById(R.id.pwd_strength_progress);
        strengthProgress.setMax(3);
    }

    private void showAlert(String title, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog,
                                            final int id) {
                            // Dismisses through the field, which holds the dialog most recently
                            // created here.
                            PasswordCheckerView.this.dialog.dismiss();
                        }
                    });
            dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Each rule is shown on its own, whatever the overall validity; "abc" marks only the letter
     * rule.
     */
    private void updateRuleIndicators(String pass) {

        if (isContainAlphabet(pass)) {
            oneAlphaLabel.setTextColor(ContextCompat.getColor(context, R.color.password_rules_green));
            oneAlphaIcon.setImageResource(R.drawable.ic_rules_selected);
        } else {
            oneAlphaLabel.setTextColor(Color.BLACK);
            oneAlphaIcon.setImageResource(R.drawable.ic_rules_unselected);
        }

        if (isContainDigit(pass)) {
            oneNumberLabel.setTextColor(ContextCompat.getColor(context, R.color.password_rules_green));
            oneNumberIcon.setImageResource(R.drawable.ic_rules_selected);
        } else {
            oneNumberLabel.setTextColor(Color.BLACK);
            oneNumberIcon.setImageResource(R.drawable.ic_rules_unselected);
        }

        // 8 matches the lower bound in validRegex.
        if (pass.length() >= 8) {
            minLengthLabel.setTextColor(ContextCompat.getColor(context, R.color.password_rules_green));
            minLengthIcon.setImageResource(R.drawable.ic_rules_selected);
        } else {
            minLengthLabel.setTextColor(Color.BLACK);
            minLengthIcon.setImageResource(R.drawable.ic_rules_unselected);
        }
    }

    public static boolean isContainAlphabet(String pass) {
        return Pattern.matches(alphabetRegex, pass);
    }

    public static boolean isContainDigit(String pass) {
        return Pattern.matches(digitRegex, pass);
    }

    /**
     * The non-short-circuit | evaluates both patterns, and the result is true if either one
     * matches.
     */
    public static boolean isPasswordModerate(String pass) {
        return Pattern.matches(moderateCaseRegex, pass) | Pattern.matches(moderateSymbolRegex, pass);
    }

    public static boolean isPasswordStrong(String pass) {
        return Pattern.matches(strongRegex, pass);
    }

    public static boolean isPasswordValid(String pass) {
        return Pattern.matches(validRegex, pass);
    }


    /**
     * Checks validity first and then the match with the retype field. It shows an alert and
     * returns null on either failure, so callers must handle null.
     */
    public String getPassword() {
        String retypePassword = retypeField.getText().toString();
        if (!isPasswordValid(password)) {
            showAlert(getResources().getString(R.string.pass_incorrect), getResources().getString(R.string.invalid_pwd_details));
            return null;
        } else if (!password.equals(retypePassword)) {
            showAlert(getResources().getString(R.string.pass_incorrect), getResources().getString(R.string.pass_recovery_incorrect_new_pass));
            return null;
        }
        return password;
    }
}
