/*
 * Static helpers that build styled text for TextViews: normalising line breaks, replacing emoticon
 * codes with image spans loaded from local files, inline drawable and relative-size spans, link
 * restyling and a text prefix. The two emoticon converters share one pattern. They copy the text
 * into an Editable, then take each code in the EmoticonHelper map that occurs, span every
 * occurrence with an ImageSpan, and overwrite those characters in a working string with plus
 * signs. None of the helpers keep state between calls.
 */
package com.lantazo.customview.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.widget.TextView;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

import app.emoticon.EmoticonHelper;
import app.emoticon.Emoticon;

import java.io.File;
import java.util.HashMap;

public class TextViewUtils {

    /**
     * Turns CRLF and lone CR into LF, e.g. a, CRLF, b, CR, c becomes a, LF, b, LF, c; stsMsg must
     * not be null.
     */
    public static String checkNewLine(String stsMsg) {

        // "\r\n" is handled first, so it becomes a single "\n".
        String[] commonExpArr = {"\r\n", "\r"};

        for (String s : commonExpArr) {
            if (stsMsg.contains(s)) {
                ShareHelper.errorLog("TextViewUtils", "Stsmsg Expression " + s);
                stsMsg = stsMsg.replaceAll(s, "\n");
            }
        }

        return stsMsg;
    }

    /**
     * Returns a new Editable holding the input's text and spans plus an ImageSpan, sized
     * sizeXLForImage square, for every emoticon code found; the input itself is not changed.
     */
    public static Editable convertEditableWithEmoticon(Context context, Editable editable, int
            sizeXLForImage) {
        HashMap<String, Emoticon> emotIconHashMap = EmoticonHelper.getEmoticonHashmap();
        String strEdit = editable.toString();
        Editable spanText = Editable.Factory.getInstance().newEditable(editable);
        int editTextSize = strEdit.length();
        if (emotIconHashMap != null && editTextSize != 0) {
            float scaleText = context.getResources().getDisplayMetrics().scaledDensity;

            // Keys are visited in HashMap order, which is unspecified, so when one code contains
            // another, whichever is visited first claims the shared characters.
            for (Object key : emotIconHashMap.keySet()) {
                String symbolic = key.toString();
                if (strEdit.contains(symbolic)) {

                    Emoticon emoticon = emotIconHashMap.get(key);
                    String temp = "";
                    String emoPath = EmoticonHelper.getEmoLocalUrl() + "/" + emoticon.getName
                            ().trim();
                    ShareHelper.debugLog("EMOTICON", "emoPath>>>" + emoPath);
                    // If the file is missing, drawable stays null and setBounds throws; the outer
                    // catch logs this, and that code is left as plain, unmasked text.
                    Drawable drawable = null;
                    try {
                        File file = new File(emoPath);
                        if (file.exists()) {
                            drawable = Drawable.createFromPath(file.getAbsolutePath());
                        }
                        drawable.setBounds(0, 0, sizeXLForImage, sizeXLForImage);
                        try {
                            int start = strEdit.indexOf(symbolic, 0);
                            while (start != -1) {
                                ShareHelper.debugLog("TextViewUtils","convertToEditable "+symbolic
                                        +" "+start);
                                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                                spanText.setSpan(span, start, start + symbolic.length(), Spannable
                                        .SPAN_EXCLUSIVE_EXCLUSIVE);
                                // Searching resumes after the whole match, so overlapping
                                // occurrences, such as the two of "::" in ":::", get only one
                                // span.
                                start = strEdit.indexOf(symbolic, start + symbolic.length());
                            }
                            for (int i = 0; i < symbolic.length(); i++) {
                                temp += "+";
                            }

                            // Masking with the same number of plus signs keeps every index
                            // unchanged, so spans from later keys still line up with spanText
                            // while codes already converted can no longer match.
                            strEdit = strEdit.replace(symbolic, temp);
                        } catch (Exception e) {
                            ShareHelper.printStackTrace("TextViewUtils", e);
                        }
                    } catch (Exception e) {
                        ShareHelper.errorLog("TextViewUtils", "convertToEditable  ==" + e.toString()
                        );
                    }
                }
            }

        }
        return spanText;
    }

    public static float convertSpToPixels(float sp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources()
                .getDisplayMetrics());
    }

    /**
     * Works like convertEditableWithEmoticon but starts from a String: null becomes empty, and
     * line breaks are normalised before the Editable is built so that span indices taken from str
     * match it.
     */
    public static Editable convertStringToEditableWithEmoticon(Context context, String text, int
            sizeForEmoji) {
        Editable spanText;
        HashMap<String, Emoticon> emotIconHashMap = EmoticonHelper.getEmoticonHashmap();
        String str = text == null ? "" : text;
        str = checkNewLine(str);
        spanText = Editable.Factory.getInstance().newEditable(str);
        int editTextSize = str.length();
        if (emotIconHashMap != null && editTextSize != 0) {

            for (Object key : emotIconHashMap.keySet()) {
                String symbolic = key.toString();
                if (str.contains(symbolic)) {

                    Emoticon emoticon = emotIconHashMap.get(key);
                    String temp = "";
                    String emoPath = EmoticonHelper.getEmoLocalUrl() + "/" + emoticon.getName
                            ().trim();
                    ShareHelper.debugLog("EMOTICON", "emoPath>>>" + emoPath);
                    Drawable drawable = null;
                    try {
                        File file = new File(emoPath);
                        if (file.exists()) {
                            drawable = Drawable.createFromPath(file.getAbsolutePath());
                        }
                        drawable.setBounds(0, 0, sizeForEmoji, sizeForEmoji);
                        try {
                            int start = str.indexOf(symbolic, 0);
                            while (start != -1) {
                                ShareHelper.debugLog("TextViewUtils", "convertToEditable " +
                                        symbolic + " " + start);
                                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                                spanText.setSpan(span, start, start + symbolic.length(), Spannable
                                        .SPAN_EXCLUSIVE_EXCLUSIVE);
                                start = str.indexOf(symbolic, start + symbolic.length());
                            }
                            for (int i = 0; i < symbolic.length(); i++) {
                                temp += "+";
                            }

                            str = str.replace(symbolic, temp);
                        } catch (Exception e) {
                            ShareHelper.printStackTrace("TextViewUtils", e);
                        }
                    } catch (Exception e) {
                        ShareHelper.errorLog("TextViewUtils", "convertToEditable  ==" + e.toString()
                        );
                    }
                }
            }
        }

        return spanText;
    }

    /**
     * Always returns a non-null Editable, empty for null input.
     */
    public static Editable getEditableFromString(CharSequence charSequence) {
        return charSequence == null ? Editable.Factory.getInstance().newEditable("") : Editable
                .Factory.getInstance().newEditable(charSequence);
    }

    /**
     * Returns two spaces covered by one ImageSpan of the drawable, sized sizeForLinkRight square
     * and aligned to the baseline; any Exception or Error while loading yields an empty string
     * instead.
     */
    public static SpannableString getImageSpan(String TAG, int imageResourcdId, int
            sizeForLinkRight) {
        Drawable drawable = null;

        try {
            drawable = App.getContext().getResources().getDrawable(imageResourcdId);
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        } catch (Error e) {
            ShareHelper.printStackTrace(TAG, e);
        }

        SpannableString spannableString;
        if (drawable == null) {
            spannableString = new SpannableString("");
        } else {
            drawable.setBounds(0, 0, sizeForLinkRight, sizeForLinkRight); //Change here the size
            ImageSpan img = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            spannableString = new SpannableString("  ");
            spannableString.setSpan(img, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /**
     * Prepends the R.string.hudai_text resource to the given text; the overload further down does
     * the same through App.getContext().
     */
    public static String getLeftToRightFormattedString(Context context, String arabicString) {

        return context.getString(R.string.hudai_text) + arabicString;
    }


    /**
     * Scales the whole text by relativeValue, e.g. 0.5 draws it at half the surrounding size; text
     * must not be null.
     */
    public static CharSequence getRelativeSpanText(CharSequence text, float relativeValue) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new RelativeSizeSpan(relativeValue), 0, text.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Rebuilds the TextView's text so that each link keeps its URL but drops its underline and any
     * image spans inside its range.
     */
    public static void removeUnderlinesFromUrl(TextView textView) {
        Spannable spannable = new SpannableString(textView.getText());
        // The span array is fetched once before the loop, so removing and adding spans inside the
        // loop does not change which links are visited.
        for (URLSpan urlSpan : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int linkStart = spannable.getSpanStart(urlSpan);
            int linkEnd = spannable.getSpanEnd(urlSpan);
            spannable.removeSpan(urlSpan);

            ImageSpan[] imageSpans = spannable.getSpans(linkStart, linkEnd, ImageSpan.class);
            for (ImageSpan imageSpan : imageSpans) {
                spannable.removeSpan(imageSpan);
            }

            spannable.setSpan(new TextViewUtils.URLSpanNoUnderline(urlSpan.getURL()), linkStart,
                    linkEnd, 0);
        }
        // The rebuilt copy is set back on the view; the TextView's original text object is not
        // edited.
        textView.setText(spannable);
    }

    public static String getLeftToRightFormattedString(String arabicString) {

        return App.getContext().getString(R.string.hudai_text) + arabicString;
    }

    /**
     * Keeps URLSpan's click handling and link colour from super.updateDrawState, then switches the
     * underline off.
     */
    private static class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
