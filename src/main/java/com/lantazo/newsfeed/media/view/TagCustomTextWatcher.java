package com.lantazo.newsfeed.media.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import com.lantazo.ring.ShareHelper;
import com.lantazo.widgets.MediaTagAutoCompleteTextView;

/**
 * Turns the comma-separated text of the tag view into chips; a newline is treated like a comma.
 */
public class TagCustomTextWatcher implements TextWatcher {

    private MediaTagAutoCompleteTextView tagView;
    private String lastText = "";
    private int unchangedFlag = 0;
    private ChipStyle chipStyle;
    private Context context;
    private boolean spanDeleted = false;

    public TagCustomTextWatcher(Context context, MediaTagAutoCompleteTextView tagView) {
        this.tagView = tagView;
        this.context = context;
        this.chipStyle = chipStyle;
    }

    /**
     * This method is invoked after text changed. Here, it is checked whether enter ("\n") or comma (",")
     * keys were entered and chips are added accordingly.
     */
    public void afterTextChanged(Editable s) {
        int count = s.length();
        boolean validateSpaceFlag = false;

        // Checks if there is new line (enter ) key
        for (int i = count; i > 0; i--) {
            if (s.subSequence(i - 1, i).toString().equals("\n")) {
                s.replace(i - 1, i, ",");
                validateSpaceFlag = true;
            }

            // Checks if comma (,) key is entered on the beginning and replaces it with space
            if (i == 1 && s.subSequence(i - 1, i).toString().equals(",")) {
                s.replace(i - 1, i, " ");
                validateSpaceFlag = true;
            }

            // Replaces a comma (,) that directly follows another comma with space
            if (i > 1 && i < (s.length() + 1) && s.subSequence(i - 1, i).toString().equals(",") && s.subSequence(i - 2, i - 1).toString().equals(",")) {
                s.replace(i - 1, i, " ");
                validateSpaceFlag = true;
            }
        }//End of FOR loop

        // Rebuild the chips when the text was modified above
        if (validateSpaceFlag == true) {
            String temp = s.toString();

            // Trailing whitespace is dropped; if nothing is left, the text is cleared instead of
            // building chips.
            temp = temp.replaceAll("\\s+$", "");
            if (temp.length() > 0) {
                tagView.setChips(context, temp);
            } else {
                tagView.setText("");
            }
            tagView.setSelection(tagView.length());
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Turns text ending with "," into chips. When a single character was removed, it rebuilds the text
     * to handle deletion of a chip or of text after the last chip.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean spandel = false;
        String temp = s.toString();

        // Trailing whitespace becomes a single comma, so a typed space ends a tag like a comma
        // does: "rock " becomes "rock,".
        temp = temp.replaceAll("\\s+$", ",");
        ShareHelper.errorLog("TagCustomTextWatcher", "temp=" + temp + " s=" + s + " orginal=" + lastText);


        // A text exactly one character shorter than the last seen text counts as a backspace.
        // spanDeleted is set when that text ended in a comma, meaning the backspace hit a chip.
        if (lastText.length() - 1 == temp.length()) {
            int c;
            spandel = true;
            c = lastText.lastIndexOf(',');
            if (c == lastText.length() - 1) {

                ShareHelper.errorLog("TagCustomTextWatcher", "SpanDel true hoise!");
                spanDeleted = true;
            } else {
                spanDeleted = false;
                ShareHelper.errorLog("TagCustomTextWatcher", "SpanDel false hoise!");
            }

        }

        // Prevents rebuilding chips again when a callback brings the same normalized text.
        if (lastText.equals(temp)) {
            unchangedFlag = 1;
        } else {
            lastText = temp;
            unchangedFlag = 0;
        }

        if (temp.length() > 0) {
            if (temp.charAt(temp.length() - 1) == ',') {

                if (unchangedFlag == 0) {

                    temp = s.toString();

                    temp = temp.replaceAll("\\s+$", ",");

                    tagView.setChips(context, temp);
                    tagView.setSelection(tagView.length());
                }


            } else if (spandel == true) {
                // lastText already holds the new text here. From "rock,pop," a backspace gives
                // "rock,pop", which is cut to "rock," so the whole chip goes. From "rock,po" it
                // gives "rock,p", which becomes "rock," and then "p" is appended.
                int cIndex = 0;
                String first = "", second = "";
                cIndex = lastText.lastIndexOf(",");
                first = lastText.substring(0, cIndex + 1);

                second = lastText.substring((cIndex + 1), lastText.length());

                boolean chipDeleted = spanDeleted;
                tagView.setText(first);
                if (chipDeleted == false) {
                    ShareHelper.errorLog("TagCustomTextWatcher", "append hoise");
                    tagView.append(second);
                } else {
                    ShareHelper.errorLog("TagCustomTextWatcher", "append hoi nai");


                }
                spanDeleted = false;
                tagView.setSelection(tagView.length());
            }

        }

    }

}
