/*
 * Shows the user's friends in a searchable list and lets them tag up to 50 of them, returning the
 * chosen ones to the calling screen. Friends are read once into allFriends, and search copies the
 * matching ones into filteredFriends, which the RecyclerView adapter shows. Tapping a row asks
 * onFriendSelection to update selectedProfiles and then adds or removes a TaggedFriendSpan chip in
 * the search field. A TextWatcher on that field keeps the chips, each row's selected flag and the
 * map in step as the user edits, and uses the text after the last space as the search keyword. The
 * list arrives and leaves under the "extSelectedList" extra, and Done returns the map's values.
 */
package com.lantazo.newsfeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.ringme.ContactItem;
import com.lantazo.newsfeed.helper.FriendSelectionListener;
import com.lantazo.newsfeed.helper.FriendTagInfo;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.widgets.ProfileImageView;
import app.messages.Packet;
import actions.PacketListener;
import app.friends.UserHelper;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as its own click listener for the toolbar and as the FriendSelectionListener handed to its
 * adapter; the two PacketListener callbacks at the end are empty.
 */
public class FeedFriendPickerActivity extends BaseToolbarActivity implements View.OnClickListener, PacketListener, FriendSelectionListener {

    private Toolbar toolbar;
    private LinearLayout actionBarBackLayout;
    private TextView titleView;
    private TextView doneView;
    private LinearLayout profileSettingsLayout;
    private ImageButton profileSettingsButton;

    private RecyclerView friendRecyclerView;
    /**
     * Every eligible friend; each item's selected flag is what a row shows as ticked, and the
     * watcher clears it when the friend's chip leaves the text.
     */
    private ArrayList<ContactItem> allFriends;
    /**
     * The adapter holds this exact list, so search refills it in place instead of assigning a new
     * list.
     */
    private ArrayList<ContactItem> filteredFriends;
    private FriendPickerAdapter adapter;
    private EditText searchEditText;
    private ImageView clearButton;
    /**
     * The fragment after the last space, used as the keyword once chips exist; e.g. " Ann   jo"
     * gives " jo", searched as "jo".
     */
    private CharSequence typedText = "";
    /**
     * Comes from the launching intent; cleared whenever the field is emptied.
     */
    private ArrayList<FriendTagInfo> preselectedList;
    /**
     * Keyed by user table id, so a repeated id overwrites its entry; insertion order becomes the
     * order of the returned list.
     */
    private LinkedHashMap<Long, FriendTagInfo> selectedProfiles;

    /**
     * One instance, so attachTextWatcher and detachTextWatcher add and remove the same listener.
     */
    private TextWatcher textWatcher;

    /**
     * Builds the watcher only once; the null check keeps a second call from replacing the instance
     * that is already attached.
     */
    private void initTextWatcher() {

        if (textWatcher == null) {
            textWatcher = new TextWatcher() {

                // Starts empty so the first onTextChanged takes the no-chip branch;
                // afterTextChanged refreshes it, so it reflects the text as it stood after the
                // previous edit.
                TaggedFriendSpan spansAfter[] = new TaggedFriendSpan[0];
                // Set in beforeTextChanged and read in afterTextChanged, relying on the framework
                // calling before, on and after in that order.
                TaggedFriendSpan spansBefore[];
                // Filled in beforeTextChanged, then emptied and acted on in onTextChanged of the
                // same edit.
                private final ArrayList<TaggedFriendSpan> removedSpans = new ArrayList<TaggedFriendSpan>();

                public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                    // Exclusive end of the range being replaced; e.g. start 5 with count 3 gives
                    // end 8.
                    int end = start + count;
                    Editable spannable = searchEditText.getEditableText();
                    ShareHelper.debugLog("FeedFriendPickerActivity", "beforeTextChanged:: " + spannable.toString());

                    ShareHelper.debugLog("FeedFriendPickerActivity", "Cursor[Before Text Change]: " + searchEditText.getSelectionStart());

                    // collect the spans touched by the changed range
                    spansBefore = spannable.getSpans(start, end, TaggedFriendSpan.class);
                    ShareHelper.debugLog("FeedFriendPickerActivity", "Before Text Change Span Size: " + spansBefore.length);
                    for (TaggedFriendSpan taggedSpan : spansBefore) {
                        int spanStart = spannable.getSpanStart(taggedSpan);
                        int spanEnd = spannable.getSpanEnd(taggedSpan);

                        // take all the span which are in between of the string
                        if (spanStart < end && spanEnd > start) {

                            removedSpans.add(taggedSpan);
                        }
                    }
                }

                // Does three jobs in order: toggles the clear button, picks and runs the search
                // keyword, then deletes the chips queued in beforeTextChanged.
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // An emptied field untags everyone: every row flag, the selection map and the
                    // preselected list are reset.
                    if (s.toString().isEmpty()) {
                        clearButton.setVisibility(View.GONE);
                        // An empty field shows a left compound drawable given by resource id; the
                        // else branch clears all compound drawables.
                        searchEditText.setCompoundDrawablesWithIntrinsicBounds(2131233078,0,0,0);
                        for (int a = 0; a < allFriends.size(); a++) {
                            if (allFriends.get(a).isSelected()) {
                                allFriends.get(a).setSelected(false);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        selectedProfiles.clear();
                        preselectedList.clear();
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                        searchEditText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                    }

                    Editable spannable = searchEditText.getEditableText();
                    TaggedFriendSpan spans[] = spannable.getSpans(0, spannable.length(), TaggedFriendSpan.class);
                    ShareHelper.debugLog("FeedFriendPickerActivity", "Last Index of space: " + spannable.toString().lastIndexOf(" "));
                    try {
                        // When chips exist, only the fragment after the last space is searched, so
                        // the names inside chips do not filter the list.
                        if (spansAfter.length > 0) {
                            int selStart = searchEditText.getSelectionStart();
                            int selEnd = searchEditText.getSelectionEnd();

                            ShareHelper.debugLog("FeedFriendPickerActivity", "Cursor Start Position: " + selStart);
                            ShareHelper.debugLog("FeedFriendPickerActivity", "Cursor End Position: " + selEnd);

                            Set<String> uniqueNames = new HashSet<String>();
                            for (TaggedFriendSpan taggedSpan : spans) {
                                for (int a = 0; a < allFriends.size(); a++) {
                                    if (taggedSpan.getUtid() == allFriends.get(a).getProfile().getUserTableId() && allFriends.get(a).isSelected()) {
                                        uniqueNames.add(allFriends.get(a).getName());
                                    }
                                }

                                int flagValue = searchEditText.getText().getSpanFlags(taggedSpan);
                                ShareHelper.debugLog("FeedFriendPickerActivity", "Flag: " + flagValue);
                            }

                            int lastWhiteSpaceIndex = spannable.toString().lastIndexOf(" ");
                            // Keeps from the last space to the end; the keyword is then lowercased
                            // and trimmed before matching.
                            typedText = s.toString().subSequence(lastWhiteSpaceIndex, s.toString().length());
                            ShareHelper.debugLog("FeedFriendPickerActivity", "Entered String: " + typedText.toString());
                            search(typedText.toString().toLowerCase().trim());
                        } else {
                            // With no chips the whole text is the keyword.
                            if (!s.toString().isEmpty() && spansAfter != null) {
                                search(s.toString().toLowerCase().trim());
                                ShareHelper.debugLog("FeedFriendPickerActivity","CharSequence typed text :"+s.toString().toLowerCase().trim());
                            } else {
                                search("");
                                ShareHelper.debugLog("FeedFriendPickerActivity", "CharSequence is empty!");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // for items contains in remove spans, also do the cleaning operation e.g. remove empty span, extra white spaces
                    for (TaggedFriendSpan taggedSpan : removedSpans) {
                        // Detached while editing so that the removeSpan and delete below do not
                        // call back into this watcher from inside its own callback; reattached at
                        // the end of each pass.
                        detachTextWatcher();
                        // now remove span
                        int spanStart = spannable.getSpanStart(taggedSpan);
                        int spanEnd = spannable.getSpanEnd(taggedSpan);
                        for (int a = 0; a < allFriends.size(); a++) {
                            if (taggedSpan.getUtid() == allFriends.get(a).getProfile().getUserTableId()) {
                                // The span's friend is dropped from the map here; its row flag is
                                // cleared in afterTextChanged.
                                selectedProfiles.remove(taggedSpan.getUtid());
                            }
                        }
                        spannable.removeSpan(taggedSpan);
                        // Deletes what is left of the chip's text, but only when the span still
                        // covers a non-empty range.
                        if (spanStart != spanEnd) {
                            // Remove spaces also
                            spannable.delete(spanStart, spanEnd);
                        }

                        // Shows the full list again after a chip is taken out.
                        search("");
                        attachTextWatcher();
                    }
                    // Emptied so the same spans are not handled again on the next edit.
                    removedSpans.clear();
                }

                // Compares the chip ids that were touched before the edit with those present after
                // it, and clears the row flag of any friend whose chip has disappeared, so the
                // ticks follow the text.
                public void afterTextChanged(Editable text) {
                    ShareHelper.debugLog("FeedFriendPickerActivity", "Text Changed on search view");
                    Editable s = searchEditText.getEditableText();
                    ShareHelper.debugLog("FeedFriendPickerActivity", "afterTextChanged:: " + s.toString());
                    ShareHelper.debugLog("FeedFriendPickerActivity", "Cursor[After Text Change]: " + searchEditText.getSelectionEnd());

                    // An empty field also resets the list and the preselected list, as
                    // onTextChanged does.
                    if (s.length() == 0) {
                        ShareHelper.debugLog("FeedFriendPickerActivity", "message is empty!");
                        search("");
                        preselectedList.clear();
                    }

                    // Kept for the next onTextChanged, which uses it to decide whether chips
                    // exist.
                    spansAfter = s.getSpans(0, s.length(), TaggedFriendSpan.class);
                    ShareHelper.debugLog("FeedFriendPickerActivity", "After Text Change Span Size: " + spansAfter.length);
                    ShareHelper.debugLog("FeedFriendPickerActivity", "Before n after Text Change Span Size: " + spansBefore.length);


                    // Each id is added once per element of the array, e.g. two spans give four
                    // entries; removeAll drops every copy, so repeats do not change the result.
                    List<Long> l1 = new ArrayList<>();
                    for (int a = 0; a < spansBefore.length; a++) {
                        for (TaggedFriendSpan taggedSpan : spansBefore) {
                            l1.add(taggedSpan.getUtid());
                        }
                    }
                    List<Long> l2 = new ArrayList<>();
                    for (int a = 0; a < spansAfter.length; a++) {
                        for (TaggedFriendSpan taggedSpan : spansAfter) {
                            l2.add(taggedSpan.getUtid());
                        }
                    }

                    // Ids touched by the edit that no longer have a chip; e.g. before [7], after
                    // [] gives [7].
                    List<Long> remaining = new ArrayList<>(l1);
                    remaining.removeAll(l2);
                    for (int a = 0; a < remaining.size(); a++) {
                        ShareHelper.debugLog("FeedFriendPickerActivity", "Not Present: " + remaining.get(a));
                        for (int b = 0; b < allFriends.size(); b++) {
                            if (remaining.get(a) == allFriends.get(b).getProfile().getUserTableId()&&allFriends.get(b).isSelected()) {
                                allFriends.get(b).setSelected(false);
                            }
                        }
                        // Refreshes the list once for each id found missing.
                        adapter.notifyDataSetChanged();
                    }
                }
            };
        }
    }

    /**
     * Makes the clear button and the left drawable match the field's current text, the same way
     * onTextChanged does, and wires the button.
     */
    private void setupClearButton() {
        if (searchEditText.getText().toString().isEmpty()) {
            clearButton.setVisibility(View.GONE);
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(2131233078,0,0,0);
        } else {
            clearButton.setVisibility(View.VISIBLE);
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which resets the flags and the map; the
                // preselected list is cleared here as well.
                searchEditText.setText("");
                preselectedList.clear();
            }
        });
    }

    /**
     * Sends the current tags under "extSelectedList" with request code 1121; the result comes back
     * under the same extra key, so the caller's onActivityResult should check that code.
     */
    public static void startActivityForResult(Activity activity, ArrayList<FriendTagInfo> selectedList) {
        Intent intent = new Intent(activity, FeedFriendPickerActivity.class);
        intent.putExtra("extSelectedList", selectedList);
        activity.startActivityForResult(intent, 1121);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back finishes without calling setResult, so the caller gets the Activity default
            // result, RESULT_CANCELED, with no data.
            case R.id.custom_actionbar_back_selection_layout:
                finish();
                break;
            case R.id.txt_done:
                // Builds the result from the map's values in insertion order, so it lists friends
                // in the order they were tagged.
                ArrayList<FriendTagInfo> list = new ArrayList<>();
                for (Map.Entry<Long, FriendTagInfo> entry : selectedProfiles.entrySet()) {
                    list.add(entry.getValue());
                }
                Intent intent = new Intent();
                intent.putExtra("extSelectedList", list);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_friend_picker);
        setupActionBar();

        // The map must be filled from the incoming list before loadFriends, which marks those
        // friends as selected.
        selectedProfiles = new LinkedHashMap<>();
        preselectedList = (ArrayList<FriendTagInfo>) getIntent().getSerializableExtra("extSelectedList");
        if (preselectedList == null) {
            preselectedList = new ArrayList<>();
        }
        if (preselectedList != null) {
            for (FriendTagInfo selected : preselectedList) {
                // Entries with the same user table id collapse into one.
                selectedProfiles.put(selected.getUserTableId(), selected);
            }
        }

        allFriends = new ArrayList<>();
        filteredFriends = new ArrayList<>();

        loadFriends();

        friendRecyclerView = findViewById(R.id.friend_picker_rv);
        searchEditText = findViewById(R.id.tagged_friend_name);
        clearButton = findViewById(R.id.search_clear);

        // The views and adapter must exist before the watcher is attached and the chips are
        // restored, because each insert fires the watcher and search notifies the adapter.
        friendRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FriendPickerAdapter(getApplicationContext(), filteredFriends, this);
        friendRecyclerView.setAdapter(adapter);

        initTextWatcher();
        attachTextWatcher();
        setupClearButton();
        restoreTaggedSpans();

    }

    /**
     * Adds one chip for each preselected entry, padding the name with spaces as a row tap does;
     * the watcher is already attached, so each insert also runs a search.
     */
    private void restoreTaggedSpans() {

        if(preselectedList.size() != 0){
            for(int i = 0; i < preselectedList.size(); i++){

                insertTagSpan(" " + preselectedList.get(i).getFullName() + " ",preselectedList.get(i).getUserTableId());
            }
        }
    }

    private void attachTextWatcher() {
        searchEditText.addTextChangedListener(textWatcher);
    }

    private void detachTextWatcher() {
        searchEditText.removeTextChangedListener(textWatcher);
    }

    /**
     * Routes the back area and the Done text to onClick, shows Done, and hides the settings
     * button.
     */
    private void setupActionBar() {
        toolbar = this.setupCustomActionBar(this, R.layout.custom_action_bar_profile_layout);
        actionBarBackLayout = (LinearLayout) toolbar.findViewById(R.id.custom_actionbar_back_selection_layout);
        actionBarBackLayout.setOnClickListener(this);

        titleView = (TextView) toolbar.findViewById(R.id.title_action_bar);
        titleView.setText(getString(R.string.update_feed_tag_friend));

        doneView = (TextView) toolbar.findViewById(R.id.txt_done);
        doneView.setVisibility(View.VISIBLE);
        doneView.setOnClickListener(this);

        profileSettingsLayout = (LinearLayout) toolbar.findViewById(R.id.profileSettings);

        profileSettingsButton = (ImageButton) toolbar.findViewById(R.id.profileSettingsBtn);
        profileSettingsButton.setVisibility(View.GONE);
    }

    /**
     * Keeps only profiles whose friendship status is 1 and whose contact type is not 3. A friend
     * already in the map starts selected, and its entry is rebuilt from the current profile.
     * Re-putting an existing key keeps its place in the LinkedHashMap.
     */
    private void loadFriends() {

        for (Profile profile : UserHelper.getInstance(getApplicationContext()).getFriendlist()) {
            if (profile.getFriendShipStatus() == 1 && profile.getContactType() != 3) {
                ContactItem item = new ContactItem(null, profile.getFullName(), profile.getPhoneNo(), profile.getImagePath(), false, profile, true);

                if (selectedProfiles.containsKey(profile.getUserTableId())) {
                    item.setSelected(true);
                    selectedProfiles.put(profile.getUserTableId(), new FriendTagInfo(profile));
                } else {
                    item.setSelected(false);
                }

                allFriends.add(item);
            }
        }

        filteredFriends.clear();
        filteredFriends.addAll(allFriends);
        // String.compareTo is case-sensitive, so "bob" sorts after "Zed".
        Collections.sort(filteredFriends, new Comparator<ContactItem>() {
            @Override
            public int compare(ContactItem lhs, ContactItem rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });
    }

    /**
     * Returning false tells the adapter to leave the row unchanged. Adding is refused once the map
     * holds 50 entries, whichever friend is asked for; removing is always accepted.
     */
    @Override
    public boolean onFriendSelection(boolean selected, Profile contactItem) {

        if (selected) {
            if (selectedProfiles.size() < 50) {
                selectedProfiles.put(contactItem.getUserTableId(), new FriendTagInfo(contactItem));
                return true;
            } else {
                return false;
            }
        } else {
            selectedProfiles.remove(contactItem.getUserTableId());
            return true;
        }

    }

    /**
     * Shares the activity's filteredFriends list by reference and reports taps through the
     * selection listener before changing any row state.
     */
    private class FriendPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<ContactItem> items;
        private FriendSelectionListener selectionListener;

        private LayoutInflater inflater;

        public FriendPickerAdapter(Context context, ArrayList<ContactItem> items, FriendSelectionListener selectionListener) {
            this.items = items;
            this.selectionListener = selectionListener;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final FriendViewHolder holder = (FriendViewHolder) viewHolder;
            final ContactItem data = items.get(position);

            final Profile profile = data.getProfile();

            if (profile.getFullName() != null) {
                holder.nameView.setText(profile.getFullName());
            } else {
                holder.nameView.setText("");
            }

            // The icon's selected state mirrors the item flag, and the click handler reads it back
            // from the icon.
            if (data.isSelected()) {
                holder.selectIcon.setSelected(true);
            } else {
                holder.selectIcon.setSelected(false);
            }

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionListener != null) {
                        // Asks for the opposite of the icon's current state; e.g. a ticked icon
                        // sends false and the friend is removed from the map. The flag, icon and
                        // chip change only if the listener accepts.
                        if (selectionListener.onFriendSelection(holder.selectIcon.isSelected() ? false : true, profile)) {
                            if (holder.selectIcon.isSelected()) {
                                data.setSelected(false);
                                holder.selectIcon.setSelected(false);
                                // The chip is found by user table id, not by name.
                                removeTagSpan(items.get(position).getName(), profile.getUserTableId());

                            } else {
                                data.setSelected(true);
                                holder.selectIcon.setSelected(true);
                                // The name is padded with a space on each side, as in
                                // restoreTaggedSpans.
                                insertTagSpan(" " + items.get(position).getName() + " ", profile.getUserTableId());
                            }
                        }
                    }
                }
            });

            // Loads the avatar through ProfileImageUtils, with Glide tied to the activity's
            // lifecycle and the image path trimmed.
            ProfileImageUtils.setImageFromProfile(Glide.with(FeedFriendPickerActivity.this), holder.profileImage,
                    profile.getImagePath().trim(), profile.getFullName(), profile.getProfileColor(), profile.getUpdateTime());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.feed_friend_picker_item, parent, false);
            return new FriendViewHolder(v);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
        }

        /**
         * Full refresh, used by search after the list is rebuilt in place.
         */
        public void setListDataNotify() {
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the row's views, looked up once when the row is created.
     */
    private static class FriendViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemLayout;
        public ImageView selectIcon;
        private ProfileImageView profileImage;
        private TextView nameView;

        public FriendViewHolder(View itemView) {
            super(itemView);

            itemLayout = (RelativeLayout) itemView.findViewById(R.id.feed_friend_picker_item_RL1);
            selectIcon = (ImageView) itemView.findViewById(R.id.feed_friend_picker_item_select_iv);

            profileImage = (ProfileImageView) itemView.findViewById(R.id.rngAllItemUserImage);
            nameView = (TextView) itemView.findViewById(R.id.feed_friend_picker_item_UserName);
        }
    }

    /**
     * No packet handling is done on this screen.
     */
    @Override
    public void onReceivedMessage(Packet pack) {

    }

    @Override
    public void onLocalDataReceived(int actionId, Object obj) {

    }

    /**
     * Draws the covered text as a rounded gray chip with white text. Its width equals the measured
     * text width, so the text layout does not shift, and it carries the friend's user table id,
     * which links the chip to a row and a map entry.
     */
    private static class TaggedFriendSpan extends ReplacementSpan {

        // Style
        private int cornerRadius = 8;
        private int backgroundColor = 0;
        private int textColor = 0;
        private long userTableId = 0;
        private float verticalPadding = 2f;

        public TaggedFriendSpan(Context context, long utid) {
            super();
            // Colors are read from resources once, when the span is built.
            backgroundColor = context.getResources().getColor(R.color.gray);
            textColor = context.getResources().getColor(R.color.white);
            userTableId = utid;
        }

        private float measureTextWidth(Paint paint, CharSequence text,
                                       int start, int end) {
            return paint.measureText(text, start, end);
        }

        /**
         * The background runs from xStart to xStart plus the text width and is inset by
         * verticalPadding at the top and bottom; e.g. top 0 and bottom 40 give a rect from 2 to
         * 38. Paint's color is set for the background, then for the text.
         */
        @Override
        public void draw(
                final Canvas canvas, final CharSequence text,
                final int start, final int end,
                final float xStart, final int top, final int baseline,
                final int bottom, final Paint paint) {
            final RectF textBacground = new RectF(
                    xStart, top + verticalPadding,
                    xStart + measureTextWidth(paint, text, start, end),
                    bottom - verticalPadding);
            paint.setColor(backgroundColor);
            canvas.drawRoundRect(textBacground, cornerRadius, cornerRadius,
                    paint);

            paint.setColor(textColor);
            canvas.drawText(text, start, end, xStart, baseline, paint);
        }

        /**
         * Returns the rounded text width; fontMetricsInt is left untouched, so the line height
         * stays that of the plain text.
         */
        @Override
        public int getSize(final Paint paint,
                           final CharSequence text, final int start, final int end,
                           final Paint.FontMetricsInt fontMetricsInt) {
            return Math.round(measureTextWidth(paint, text, start, end));
        }

        public long getUtid() {
            return this.userTableId;
        }
    }

    // remove tag friend span
    private void removeTagSpan(String name, long utid) {

        Editable spannable = searchEditText.getEditableText();
        Spannable spanRemove = searchEditText.getText();
        int cursorEnd = searchEditText.length();

        TaggedFriendSpan[] spans = spanRemove.getSpans(0, cursorEnd, TaggedFriendSpan.class);

        for (TaggedFriendSpan span : spans) {

            long newtaggedUtid = span.getUtid();

            if (newtaggedUtid == utid) {
                int spanStart = spannable.getSpanStart(span);
                int spanEnd = spannable.getSpanEnd(span);
                spannable.removeSpan(span);
                if (spanStart != spanEnd) {
                    // Remove spaces also
                    spannable.delete(spanStart, spanEnd + 1);
                    ShareHelper.debugLog("FeedFriendPickerActivity", "Span Removed " + " Start : " + spanStart + " End: " + spanEnd);
                }
            }
        }
    }

    // attach tag friend span
    private void insertTagSpan(String name, long utid) {

        String searchText = searchEditText.getEditableText().toString();
        // find white space index
        int lastWhiteSpaceIndex = searchText.lastIndexOf(" ");
        // add span
        Spannable result = new SpannableString(name);
        // With SPAN_EXCLUSIVE_EXCLUSIVE, text typed at either edge of the chip does not join it.
        result.setSpan(new TaggedFriendSpan(App.getContext(), utid), 0, name.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        searchEditText.append(result);
        // Two spaces separate the chip from whatever is typed next.
        searchEditText.append("  ");
        String getString = searchEditText.getText().toString();
        int getSpanStartPosition = 0;
        try {
            // drop the typed search text that stands in front of the new tag
            TaggedFriendSpan spans[] = searchEditText.getText().getSpans(0, searchEditText.length(), TaggedFriendSpan.class);
            // With earlier chips, deletes from after the last space to where the new name starts.
            // E.g. " Ann   jo" (last space at 6) plus " Bob " finds the name at 9, and delete(7,
            // 9) removes "jo".
            if (spans.length > 1) {

                getSpanStartPosition = getString.lastIndexOf(name);
                searchEditText.getText().delete(lastWhiteSpaceIndex + 1, getSpanStartPosition);
                ShareHelper.debugLog("FeedFriendPickerActivity", "Typed Text Deleted.. ");

            } else {

                // For the first chip, everything before the name is typed text; e.g. "an" plus "
                // Ann " finds the name at 2 and deletes 0..2.
                getSpanStartPosition = getString.indexOf(name);
                searchEditText.getText().delete(0, getSpanStartPosition);
                ShareHelper.debugLog("FeedFriendPickerActivity", "Typed Text Deleted.. ");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a keyword that is already lowercase; it is matched as a substring of each lowercased
     * name, and an empty keyword keeps every friend. Rebuilds filteredFriends in place, sorts it
     * by name as loadFriends does, and refreshes the adapter.
     */
    public void search(String keyword) {

        filteredFriends.clear();

        if (keyword.length() == 0) {
            filteredFriends.addAll(allFriends);
        } else {
            for (int a = 0; a < allFriends.size(); a++) {
                if (allFriends.get(a).getName().toLowerCase().contains(keyword)) {
                    filteredFriends.add(allFriends.get(a));
                }
            }

        }

        Collections.sort(filteredFriends, new Comparator<ContactItem>() {
            @Override
            public int compare(ContactItem lhs, ContactItem rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        adapter.setListDataNotify();
    }

}
