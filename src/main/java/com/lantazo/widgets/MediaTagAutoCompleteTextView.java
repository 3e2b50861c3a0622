/*
 * Tag entry field that splits text on commas and redraws each tag as image chips in setChips,
 * which also rebuilds tagNames for getTags. Suggestions come from a TagSuggestionAdapter that
 * shares the suggestions list with the item-click handler, and a clicked suggestion is stored in
 * selectedTagMap by key. performFiltering shows the loading indicator and debounces the real
 * filter through filterHandler, and onFilterComplete hides the indicator. setCustomEditable
 * replaces the text without notifying the tag text watcher.
 */
package com.lantazo.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.ArrowKeyMovementMethod;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantazo.newsfeed.media.view.ChipStyle;
import com.lantazo.newsfeed.media.view.TagClickListener;
import com.lantazo.newsfeed.media.view.TagCustomTextWatcher;
import com.lantazo.ring.ui.adapters.TagSuggestion;
import com.lantazo.ring.ui.adapters.TagSuggestionAdapter;
import com.lantazo.ringagent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class MediaTagAutoCompleteTextView extends MultiAutoCompleteTextView {
    /**
     * Filled on suggestion click and not pruned by any method here, so an entry outlives its tag's
     * removal from the text.
     */
    private HashMap<String, TagSuggestion> selectedTagMap;
    /**
     * Tokens from the latest setChips call, deduplicated; getTags reads only this set, so it
     * reflects the text as of the last chip rebuild.
     */
    private HashSet<String> tagNames;
    private ChipStyle chipStyle;
    private TagCustomTextWatcher textWatcher;

    private ProgressBar loadingIndicator;       //to show the status of the auto complete while the suggestions are being downloaded from the server
    private int autoCompleteDelay = 750;        //default time in milliseconds to delay before autocomplete query executes

    /**
     * The same object is handed to the adapter and read by the click handler; notifyAdapter
     * refills it in place so click positions index the list the adapter was given.
     */
    private List<TagSuggestion> suggestions = new ArrayList<>();

    private TagSuggestionAdapter adapter;

    public interface ServerCallListener {
        void onSeverCallStarted(String tagName);

    }

    public MediaTagAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * In the layout editor all setup is skipped, so every field assigned here stays null there.
     * Threshold 1 requests suggestions after one character of the current comma-separated token.
     */
    private void init(Context context) {
        if (isInEditMode()) {
            return;
        }

        setSingleLine(false);
        selectedTagMap = new HashMap<>();
        tagNames = new HashSet<>();
        chipStyle = new ChipStyle();
        textWatcher = new TagCustomTextWatcher(context, this);

        setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        setThreshold(1);
        addTextChangedListener(textWatcher);
        setOnClickListener(new TagClickListener(context, this));
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TagSuggestion tagSuggestion = suggestions.get(position);
                selectedTagMap.put(tagSuggestion.getKey(), tagSuggestion);
            }
        });
        adapter = new TagSuggestionAdapter(context, suggestions);
        setAdapter(adapter);
    }

    /**
     * Order follows HashSet iteration, not text order, and a tag typed twice appears once. A token
     * found in selectedTagMap contributes the stored suggestion's key; any other token is returned
     * as typed.
     */
    public ArrayList<String> getTags() {
        ArrayList<String> tagList = new ArrayList<>();
        for (String tag : tagNames) {
            if (selectedTagMap.containsKey(tag)) {
                TagSuggestion tagSuggestion = selectedTagMap.get(tag);
                tagList.add(tagSuggestion.getKey());
            } else {
                tagList.add(tag);
            }
        }
        return tagList;
    }


    /**
     * Renders one chip segment by laying out a throwaway TextView at its natural size and copying
     * its drawing cache into a mutable bitmap. As setChips uses it, position 1 is the text start
     * (rounded on all corners when it also has the close icon, else on the left), 2 a plain
     * filler, 3 with isCloseIcon the right-rounded close icon, and 4 a transparent separator.
     */
    private static BitmapDrawable createChipDrawable(Context context, String tagName, boolean isCloseIcon, int position, ChipStyle chipStyle) {

        TextView textView = new TextView(context);
        textView.setBackgroundColor(chipStyle.getChipColor());
        textView.setTextSize(chipStyle.getChipTextSize());
        textView.setText(tagName);
        textView.setTextColor(chipStyle.getTextColor());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lp);
        textView.setPadding(0, 1, 0, 5);

        if (position == 1 && isCloseIcon) {
            textView.setPadding(10, 1, 0, 5);
            textView.setBackgroundResource(R.drawable.textview_background_all_corners_round);
            // The cast requires the background drawable to inflate as a GradientDrawable;
            // recoloring it keeps the rounded corners.
            GradientDrawable backgroundGradient = (GradientDrawable) textView.getBackground();
            backgroundGradient.setColor(chipStyle.getChipColor());
        } else if (position == 1) {
            textView.setPadding(10, 1, 0, 5);
            textView.setBackgroundResource(R.drawable.textview_background_left_corners_round);
            GradientDrawable backgroundGradient = (GradientDrawable) textView.getBackground();
            backgroundGradient.setColor(chipStyle.getChipColor());
        } else if (isCloseIcon) {
            textView.setPadding(0, 1, 0, 5);
            textView.setBackgroundResource(R.drawable.textview_background_right_corners_round);
            GradientDrawable backgroundGradient = (GradientDrawable) textView.getBackground();
            backgroundGradient.setColor(chipStyle.getChipColor());
        } else if (position == 4) {
            textView.setPadding(0, 1, 0, 5);
            String color = "#00FFFFFF";
            textView.setBackgroundColor(Color.parseColor(color));
        } else {
            textView.setPadding(0, 1, 0, 5);
        }
        if (isCloseIcon) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_black_18dp, 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Layout must run before getWidth and getHeight give the sizes used for the bitmaps.
        textView.measure(spec, spec);
        textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());

        Bitmap b = Bitmap.createBitmap(textView.getWidth(), textView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.translate(-textView.getScrollX(), -textView.getScrollY());
        textView.draw(c);
        textView.setDrawingCacheEnabled(true);
        Bitmap cacheBmp = textView.getDrawingCache();
        // The drawable wraps a copy, so destroying the cache afterwards leaves the chip image
        // intact.
        Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
        textView.destroyDrawingCache();

        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), viewBmp);
        bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());

        return bitmapDrawable;
    }


    public void notifyAdapter(List<TagSuggestion> suggestionList) {
        suggestions.clear();
        suggestions.addAll(suggestionList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFilterComplete(int count) {
        if (loadingIndicator != null)
            loadingIndicator.setVisibility(View.GONE);
        super.onFilterComplete(count);
    }

    /**
     * Each call drops any pending message 100 and posts a new one after autoCompleteDelay. Typing
     * three characters 200 ms apart with the default 750 ms runs the real filter once, 750 ms
     * after the third key.
     */
    @Override
    protected void performFiltering(CharSequence text,
                                    int keyCode) {
        if (loadingIndicator != null)
            loadingIndicator.setVisibility(View.VISIBLE);
        filterHandler.removeMessages(100);
        filterHandler.sendMessageDelayed(filterHandler.obtainMessage(100, text), autoCompleteDelay);
    }

    /**
     * Created during construction, so it runs on the looper of the thread that built the view; the
     * message object carries the text to filter.
     */
    private final Handler filterHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            MediaTagAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    public void setServerCallForSuggessionListener(ServerCallListener serverCallListener) {
        adapter.setServerCallForSuggessionListener(serverCallListener);
    }

    public void setAutoCompleteDelay(int autoCompleteDelay) {
        this.autoCompleteDelay = autoCompleteDelay;
    }

    /**
     * Each comma-separated token gets image spans over its characters, and textLength advances by
     * its length plus one for the comma. For "abc,de": "abc" gets the text chip on [0,1), filler
     * on [1,2), close icon on [2,3) and a separator over the comma on [3,4); "de" gets the text
     * chip on [4,5) and close icon on [5,6), with no separator because 6 is the text end.
     */
    public void setChips(Context context, CharSequence tag) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(tag);
        // String.split drops trailing empty strings, so a trailing comma adds no token, while an
        // empty token between commas is kept in tagNames.
        String tagArray[] = tag.toString().split(",");

        tagNames.clear();

        int textLength = 0;
        for (String token : tagArray) {

            tagNames.add(token);

            // The first chip image shows the whole token name even though its span covers only the
            // leading characters; the rest carry the filler and close-icon images.
            if (token.length() > 2) {

                BitmapDrawable bitmapDrawable = createChipDrawable(context, token, false, 1, chipStyle);
                stringBuilder.setSpan(new ImageSpan(bitmapDrawable), textLength, (textLength + token.length() - 2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                bitmapDrawable = createChipDrawable(context, " ", false, 2, chipStyle);
                stringBuilder.setSpan(new ImageSpan(bitmapDrawable), (textLength + token.length() - 2), (textLength + token.length() - 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                bitmapDrawable = createChipDrawable(context, "", true, 3, chipStyle);
                stringBuilder.setSpan(new ImageSpan(bitmapDrawable), (textLength + token.length() - 1), (textLength + token.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                bitmapDrawable = createChipDrawable(context, " ", false, 4, chipStyle);
                // Skipped for the last token, where no comma follows and the span would run past
                // the text.
                if (textLength + token.length() < stringBuilder.length())
                    stringBuilder.setSpan(new ImageSpan(bitmapDrawable), (textLength + token.length()), (textLength + token.length() + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (token.length() > 1) {

                BitmapDrawable bitmapDrawable = createChipDrawable(context, token, false, 1, chipStyle);
                stringBuilder.setSpan(new ImageSpan(bitmapDrawable), textLength, (textLength + token.length() - 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                bitmapDrawable = createChipDrawable(context, "", true, 3, chipStyle);
                stringBuilder.setSpan(new ImageSpan(bitmapDrawable), (textLength + token.length() - 1), (textLength + token.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                bitmapDrawable = createChipDrawable(context, " ", false, 4, chipStyle);
                if (textLength + token.length() < stringBuilder.length())
                    stringBuilder.setSpan(new ImageSpan(bitmapDrawable), (textLength + token.length()), (textLength + token.length() + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {

                // For one character, a single fully rounded chip with the close icon covers [0,1),
                // then the separator follows. An empty token ("a,,b") gets only the separator.
                BitmapDrawable bitmapDrawable = createChipDrawable(context, token, true, 1, chipStyle);
                if (token.length() > 0)
                    stringBuilder.setSpan(new ImageSpan(bitmapDrawable), textLength, (textLength + token.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                bitmapDrawable = createChipDrawable(context, " ", false, 4, chipStyle);
                if (textLength + token.length() < stringBuilder.length())
                    stringBuilder.setSpan(new ImageSpan(bitmapDrawable), (textLength + token.length()), (textLength + token.length() + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            setMovementMethod(ArrowKeyMovementMethod.getInstance());
            textLength = textLength + token.length() + 1;
        }

        setText(stringBuilder);
    }


    public void setCustomEditable(Editable editable) {
        // Detaching the watcher keeps this programmatic change from reaching it; null clears the
        // field.
        removeTextChangedListener(textWatcher);
        if (editable == null)
            setText("");
        else
            setText(editable);
        addTextChangedListener(textWatcher);
    }

    public void setLoadingIndicator(ProgressBar loadingIndicator) {
        this.loadingIndicator = loadingIndicator;
    }
}
