/*
 * An auto-complete text field that shows emoticon codes as inline images and keeps each image
 * together with its code. A text watcher records, before each change, which image spans overlap
 * the text being replaced, and after the change deletes the rest of those spans' text so that an
 * emoticon is removed whole. The class's own text rewrites detach that watcher first and reattach
 * it afterwards, so these edits do not trigger it. After a paste, the whole text is converted
 * again.
 */
package com.lantazo.photolab.CustomViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;

import app.emoticon.Emoticon;
import app.emoticon.EmoticonHelper;
import com.lantazo.customview.utils.TextViewUtils;
import com.lantazo.newsfeed.helper.FeedMultiAutoCompleteTextView;
import com.lantazo.ring.ShareHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class EmoticonEditText extends FeedMultiAutoCompleteTextView {


    /**
     * Copy of the text taken just before the latest change; applyEmoticonsToText falls back to it
     * when converting the current text gives an empty result.
     */
    Editable previousEditable;


    private TextWatcher emoticonWatcher;

    public EmoticonEditText(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        initTextWatcher();
        addTextWatcher();


    }

    /**
     * Builds an Editable holding the code, with an ImageSpan over the whole code when the emoticon
     * map contains it. The image is sized to twice the text size after truncation, so a text size
     * of 16.5 gives 32x32. Any failure is logged and leaves plain text. With appendSpace a space
     * follows, outside the span.
     */
    private Editable buildEmoticonEditable(String number, boolean appendSpace) {
        HashMap<String, Emoticon> map = EmoticonHelper.getEmoticonHashmap();
        if (number == null) number = "";
        Editable editableText = Editable.Factory.getInstance().newEditable(number);
        if (number.length() != 0 && map != null) {
            if (map.containsKey(number)) {

                Emoticon emoticon = map.get(number);

                String emoPath = EmoticonHelper.getEmoLocalUrl() + "/" + emoticon.getName().trim();
                ShareHelper.debugLog("EMOTICON", "emoPath>>>" + emoPath);

                Drawable d = null;
                try {
                    File mainFile = new File(emoPath);
                    if (mainFile.exists()) {
                        d = Drawable.createFromPath(mainFile.getAbsolutePath());
                    }
                    int size = (int) getTextSize() * 2;
                    d.setBounds(0, 0, size, size);
                    ImageSpan is = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                    editableText.setSpan(is, 0, number.length(), 33);
                } catch (Exception e) {
                    ShareHelper.errorLog("EmoticonEditText", "convertToEditable  ==" + e.toString());
                }
            }
        }
        if (appendSpace) {
            editableText.append(" ");
        }

        return editableText;
    }

    private void initTextWatcher() {
        if (emoticonWatcher == null) {
            // Shared by the two callbacks of one change: beforeTextChanged fills it, and
            // afterTextChanged uses it and then clears it.
            final ArrayList<ImageSpan> spansToRemove = new ArrayList<>();
            emoticonWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    previousEditable = TextViewUtils.getEditableFromString(arg0);
                    // Only deletions and replacements (count > 0) can break an emoticon. A span is
                    // collected when it overlaps the replaced range from start to start+count;
                    // replacing 1 character at 4 catches a span over 3 to 6, because 3 < 5 and 6 >
                    // 4.
                    if (arg2 > 0) {
                        int end = arg1 + arg2;
                        Editable getText = getEditableText();
                        ImageSpan[] spans = getText.getSpans(arg1, end, ImageSpan.class);
                        ShareHelper.debugLog("EmoticonEditText", spans.length + "");
                        for (ImageSpan span : spans) {

                            int spanStart = getText.getSpanStart(span);
                            int spanEnd = getText.getSpanEnd(span);

                            if (spanStart < end && spanEnd > arg1) {
                                spansToRemove.add(span);
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    Editable text = getEditableText();

                    // The watcher is detached around each deletion so that removing the leftover
                    // code text does not re-enter this callback. When a span's text is already
                    // gone, its start equals its end and nothing more is deleted.
                    for (ImageSpan span : spansToRemove) {

                        removeTextWatcher();
                        int start = text.getSpanStart(span);
                        int end = text.getSpanEnd(span);
                        text.removeSpan(span);

                        if (start != end) {
                            text.delete(start, end);
                        }
                        addTextWatcher();
                    }
                    spansToRemove.clear();
                }
            };
        }
    }

    /**
     * Converts the whole current text with emoticon images at twice the text size; if that result
     * is empty, it converts the pre-change snapshot instead. The watcher stays off during the
     * rewrite.
     */
    private void applyEmoticonsToText() {
        Editable spannable = TextViewUtils.convertEditableWithEmoticon(getContext(), getText(), (int) (getTextSize() * 2));
        removeTextWatcher();
        try {
            if (spannable.length() == 0)
                buildEditSpannable(TextViewUtils.convertEditableWithEmoticon(getContext(), previousEditable, (int) (getTextSize() * 2)));
            else
                buildEditSpannable(spannable);
        } catch (Exception e) {
            ShareHelper.printStackTrace("EmoticonEditText", e);
        }
        addTextWatcher();
    }

    /**
     * Replaces the selected text with the emoticon, or inserts it at the cursor when nothing is
     * selected. A null code fails at trim and ends in the logged exception.
     */
    public void addEmoticon(String number, boolean appendSpace) {
        try {

            number = number.trim();
            Editable editable = buildEmoticonEditable(number, appendSpace);

            int start = getSelectionStart();
            int end = getSelectionEnd();

            getEditableText().replace(start, end, editable);
        } catch (Exception e) {
            ShareHelper.printStackTrace("EmoticonEditText", e);
        }

    }

    protected void addTextWatcher() {
        addTextChangedListener(emoticonWatcher);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        ShareHelper.debugLog("onBackPressed", "onBackPressed>>>>> from Closed");
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The paste is handled first, so applyEmoticonsToText sees the pasted text.
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.paste:
                ShareHelper.debugLog("EmoticonEditText", "paste");
                applyEmoticonsToText();
                break;
        }
        return consumed;
    }

    protected void removeTextWatcher() {
        removeTextChangedListener(emoticonWatcher);
    }

    /**
     * Empties the text with the watcher detached and also clears the adapter's list of added
     * items.
     */
    public void setEmpty() {
        removeTextWatcher();
        buildEditSpannable(TextViewUtils.getEditableFromString(""));
        getAdapter().clearAddedList();
        addTextWatcher();
    }

    public void setTextCustom(CharSequence charSequence) {
        removeTextWatcher();
        buildEditSpannable(TextViewUtils.getEditableFromString(charSequence));
        addTextWatcher();
    }

    public void setTextForEditable(Editable editable) {
        removeTextWatcher();
        buildEditSpannable(editable);
        addTextWatcher();
    }
}
