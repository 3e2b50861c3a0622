/*
 * Removes a chip from a comma-separated tag field when a click leaves the cursor on that chip's
 * trailing comma. It reads the cursor and the text, moves the cursor onto the next character when
 * that character is a comma, then walks back to the previous comma or the text start to find where
 * the chip begins. It deletes that span with its comma, adds a trailing comma if needed and
 * rebuilds the chips with setChips. When the cursor is not on a comma, it only moves the selection
 * to the end.
 */
package com.lantazo.newsfeed.media.view;

import android.content.Context;
import android.view.View;

import com.lantazo.widgets.MediaTagAutoCompleteTextView;

public class TagClickListener implements View.OnClickListener {
    private MediaTagAutoCompleteTextView tagView;
    private ChipStyle chipStyle;
    private Context context;

    public TagClickListener(Context context, MediaTagAutoCompleteTextView tagView) {
        this.tagView = tagView;
        this.context = context;
        this.chipStyle = chipStyle;
    }

    public void onClick(View v) {
        String getValues = "", thischar = "";
        int currentPosition, previousPosition = 0;
        currentPosition = tagView.getSelectionStart();
        getValues = tagView.getText().toString();
        // Example: in "rock,pop," with the cursor at 7, the character at 8 is ',' so
        // currentPosition becomes 8. A cursor at 0 skips both blocks.
        if (currentPosition > 0 && currentPosition < getValues.length()) {
            if (currentPosition + 1 > 0 && currentPosition + 1 < getValues.length()) {
                thischar = getValues.charAt(currentPosition + 1) + "";
                if (thischar.equals(",")) {
                    currentPosition = currentPosition + 1;

                }
            }
        }
        if (currentPosition > 0 && currentPosition < getValues.length()) {
            int fnd = 0;
            String ch = getValues.charAt(currentPosition) + "";
            if (ch.equals(",")) {
                previousPosition = currentPosition;

                // Find the start of the clicked chip: just after the previous comma, or the beginning of the text
                int isAllIterate = 0;
                // Continuing the example, the walk goes back from 8 to the comma at 4, and
                // previousPosition ends at 5, the first character of "pop".
                while (isAllIterate != 1 && previousPosition >= 0 && previousPosition < getValues.length()) {
                    previousPosition--;
                    if (previousPosition >= 0) {
                        ch = getValues.charAt(previousPosition) + "";
                        if (ch.equals(",")) {
                            fnd = 1;
                            isAllIterate = 1;
                            previousPosition = previousPosition + 1;
                        }
                    } else {
                        fnd = 1;
                        isAllIterate = 1;
                        previousPosition = 0;
                    }
                }


            } else {


                tagView.setSelection(tagView.length());
            }

            if (fnd == 1) {
                StringBuilder sb = new StringBuilder(getValues);
                // The end index of currentPosition + 1 also removes the chip's comma; in the
                // example this leaves "rock,".
                sb.replace(previousPosition, currentPosition + 1, "");
                getValues = sb.toString();
                if (getValues.length() > 0 && getValues.charAt(getValues.length() - 1) != ',') {
                    getValues = getValues + ",";
                }
                // The field is cleared before the chips are rebuilt; when nothing remains, it
                // stays blank.
                tagView.setText("");
                if (getValues.toString().length() > 0) {
                    tagView.setChips(context, getValues);

                }


            }
        }

    }
}
