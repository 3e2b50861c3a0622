/*
 * Lets a user compose a feed status in which typing '@' suggests friends, followed by a read-only
 * tail built from the live schedule, mood, tagged friends and location. buildEditSpannable writes
 * the status, appends the tail and marks the tail with statusEndSpan. getStatus and
 * getStatusEditable cut the text at that mark, and onSelectionChanged keeps the cursor out of the
 * tail. A TextWatcher deletes a tagged name whole when any part of it is edited, and keeps
 * friendAdapter's added-id list in step. initMultiAutoCompleteTextView must create friendAdapter,
 * tokenizer and textWatcher before any text is built, which init does in that order.
 */
package com.lantazo.newsfeed.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ReplacementSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.customview.utils.TextViewUtils;
import com.lantazo.live.services.model.LiveScheduleDateDto;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * An auto complete text view for composing a feed status, with '@' friend
 * tagging and an uneditable tail showing live schedule, mood, tagged friends
 * and location.
 */
public class FeedMultiAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView  {

	private TextWatcher textWatcher;

	/**
	 * Only the first name is shown in the tail, and the rest are counted; null or empty adds no
	 * "with" part.
	 */
	private ArrayList<FriendTagInfo> selectedProfiles;

	/**
	 * Shared by the watcher's callbacks: beforeTextChanged fills it for one edit and
	 * afterTextChanged empties it.
	 */
	private ArrayList<TaggedStyleSpan> taggedSpans;

	/**
	 * Color 0 is fully transparent, so the span only marks where the tail starts and draws
	 * nothing.
	 */
	private UnEditableSpan statusEndSpan; // marks the uneditable tail after the status

	private TagSuggestionAdapter friendAdapter;

	private Tokenizer tokenizer;

	private MoodDTO selectedMood = null;

	private String location;

	private LiveScheduleDateDto liveSchedule = null;

	/**
	 * Only the paste menu path calls onPaste; while this is null the clipboard is not read.
	 */
	public PasteListener customMenuListener;

	/**
	 * Mandatory constructor for the layout inflater
	 */

	public FeedMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In layout preview (edit mode) init sets nothing up.
		init();
	}

	private void addTextWatcher(){
		this.addTextChangedListener(textWatcher);
	}

	/**
	 * Registers the user id of every tagged span in the text with friendAdapter; friendAdapter
	 * must already exist.
	 */
	private void collectTaggedUserIds(Editable editable) {
		if (editable != null && editable.length() > 0) {
			int length = editable.length();
			TaggedStyleSpan spans[] = editable.getSpans(0, length, TaggedStyleSpan.class);

			for (TaggedStyleSpan span : spans) {
				friendAdapter.addToAddedList(span.getFriendTagInfoDTO().getUserTableId());
			}
		}
	}

	private SpannableString boldText(String text){

		SpannableString boldString = new SpannableString(text);
		boldString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return boldString;
	}

	private void removeTextWatcher(){
		this.removeTextChangedListener(textWatcher);
	}

	private void collectTaggedUserIdsFromText(CharSequence charSequence) {
		// Turning the CharSequence into an Editable lets the TaggedStyleSpan carried by a picked
		// suggestion be found and registered.
		Editable editable = TextViewUtils.getEditableFromString(charSequence);
		collectTaggedUserIds(editable);
	}

	private void init() {
		if(!isInEditMode()) {

			// Created before the first build, which attaches it to the text.
			statusEndSpan = new UnEditableSpan(0);

			initMultiAutoCompleteTextView();

			// Begins with an empty status, and no tail parts are set yet.
			Editable editable= Editable.Factory.getInstance().newEditable("");

			buildEditSpannable(editable);
		}
	}

	/**
	 * Runs after the normal paste has inserted the text (see onTextContextMenuItem), and hands the
	 * listener the first clip item as plain text, or "" when there is no clip or no text.
	 */
	private void pasteFromClipboard() {
		if (customMenuListener != null) {
			ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			String pasteData = "";
			if (clipboardManager.hasPrimaryClip()) {
				ClipData.Item item = clipboardManager.getPrimaryClip().getItemAt(0);
				if (item != null && item.getText() != null) {
					pasteData = item.getText().toString();

					if (pasteData == null) {
						pasteData = "";
					}
				}
			}

			customMenuListener.onPaste(pasteData);
		}

	}

	protected void buildEditSpannable(Editable editable) {

		// With the watcher off, replacing the whole text and appending the tail are not seen as
		// edits that delete tagged names.
		removeTextWatcher();

		collectTaggedUserIds(editable);

		setText(editable);

		// Everything appended from here on belongs to the read-only tail.
		int startPosition = editable.length();

		// Tail parts always follow this order: schedule, mood, friends, location.
		if(liveSchedule != null){
			append(" -");
			append(formatLiveSchedule(liveSchedule));
		}
		if (selectedMood != null) {
			append(FeedActions.getFeelingImageSpanwithGlide("FeedMultiAutoCompleteTextView", selectedMood.getMoodImageUrl(), (int) getTextSize(), this));
			append(" feeling ");
			SpannableString boldString = new SpannableString(selectedMood.getName());
			boldString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, selectedMood.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			append(boldString);
		}

		// For example, one profile gives " - with A", two give " - with A and B", and four give "
		// - with A and 3 others".
		if (selectedProfiles != null && selectedProfiles.size() > 0) {
			append(" - with ");
			append(boldText(selectedProfiles.get(0).getFullName()));
			if (selectedProfiles.size() == 2) {
				append(" and ");
				append(boldText(selectedProfiles.get(1).getFullName()));
			} else if (selectedProfiles.size() > 2) {
				append(" and ");
				append(boldText((selectedProfiles.size() - 1) + " others"));
			}
		}

		if (location != null && location.length() > 0) {
			append(" - at ");
			SpannableString boldString = new SpannableString(location);
			boldString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, location.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			append(boldString);
		}

		// mark the appended part as uneditable
		int endPosition = this.getText().length();
		// Because the span is exclusive at both ends, text typed at startPosition goes in front of
		// the tail rather than into it.
		this.getText().setSpan(statusEndSpan, startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The cursor starts at the end of the status, just before the tail.
		setSelection(startPosition);
		setCursorVisible(true);

		addTextWatcher();
	}

	public String getStatus() {
		// getSpanStart gives -1 when the mark is not attached, and then the whole text counts as
		// status; for "hi - at Park" with the mark at 2 the result is "hi".
		int statusEndPosition = getText().getSpanStart(statusEndSpan);
		if (statusEndPosition < 0) {
			return getText().toString();
		} else if (statusEndPosition == 0) {
			return "";
		} else {
			return getText().subSequence(0, statusEndPosition).toString();
		}
	}

	public StatusAndTaggedFriendsDto getStatusAndTaggedFriendsDto() {
		return StatusAndTaggedFriendsDto.getStatusAndTaggedFriendsDto(getStatusEditable());
	}

	public Editable getStatusEditable(){
		if(this.getEditableText()!= null){
			// The copy keeps the status's spans, so tags stay readable, while cutting off the tail
			// leaves the view's own text untouched.
			Editable factoryEditable = Editable.Factory.getInstance().newEditable(this.getEditableText());
			int statusEndPosition = factoryEditable.getSpanStart(statusEndSpan);

			if(statusEndPosition < 0){
				return factoryEditable;
			}
			else if(statusEndPosition == 0){
				return Editable.Factory.getInstance().newEditable("");
			}
			else{
				return factoryEditable.replace(statusEndPosition, factoryEditable.length(), "");
			}

		}
		// Null only when the view has no editable text.
		return null;
	}

	/**
	 * This method MUST be called to set some important listeners
	 */
	public void initMultiAutoCompleteTextView() {
		ArrayList<FriendTagInfo> lstTagUser = new ArrayList<>();
		for (Profile friend : UserHelper.getInstance(App.getContext()).getFriendlist()) {
			// accepted friendships (1) only, skipping contact type 3
			if((friend.getFriendShipStatus() == 1) && (friend.getContactType() != 3)){
				FriendTagInfo tagInfo = new FriendTagInfo(friend);
				lstTagUser.add(tagInfo);
			}
		}

		friendAdapter = new TagSuggestionAdapter(getContext(), lstTagUser);

		setAdapter(friendAdapter);

		// Suggestions appear once one character follows the '@'.
		this.setThreshold(1);

		tokenizer = new AtMentionTokenizer();

		this.setTokenizer(tokenizer);

		taggedSpans = new ArrayList<>();

		textWatcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Each span the edit touched has its remaining text deleted, so deleting part of a
				// name removes the whole name and frees its id in the adapter. The watcher is off
				// during each delete so the delete does not start another round.
				if (taggedSpans.size() > 0) {
					Editable spannable = getEditableText();
					for (TaggedStyleSpan span : taggedSpans) {
						removeTextWatcher();
						int start = spannable.getSpanStart(span);
						int end = spannable.getSpanEnd(span);
						spannable.removeSpan(span);
						// If the edit already removed all of the name, the span is empty and there
						// is nothing left to delete.
						if (start != end) {
							spannable.delete(start, end);
						}
						friendAdapter.removeFromAddedList(span.getFriendTagInfoDTO().getUserTableId());
						addTextWatcher();
					}
					taggedSpans.clear();
				}
			}


			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Only replaced or removed characters (count > 0) can break a tag; a pure
				// insertion collects nothing.
				if (count > 0) {
					int end = start + count;
					Editable spannable = getEditableText();
					TaggedStyleSpan spans[] = spannable.getSpans(start, end, TaggedStyleSpan.class);
					for (TaggedStyleSpan span : spans) {
						int spanStart = spannable.getSpanStart(span);
						int spanEnd = spannable.getSpanEnd(span);
						// The overlap test is strict, so an edit that only touches a boundary is
						// ignored: with a span at 5..10, deleting 10..11 fails spanEnd > start.
						if (spanStart < end && spanEnd > start) {
							taggedSpans.add(span);
						}
					}
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// Moves the dropdown up so it opens under the cursor's line: offset = baseline
					// minus view height, e.g. 60 - 300 = -240. Any failure is ignored, and the
					// dropdown stays where it was.
					Layout layout = getLayout();
					if(layout != null) {
						int position = getSelectionStart();
						int line = layout.getLineForOffset(position);
						int baseline = layout.getLineBaseline(line);
						int myDropDownPosition = FeedMultiAutoCompleteTextView.this.getHeight();
						FeedMultiAutoCompleteTextView.this.setDropDownVerticalOffset(baseline - myDropDownPosition);
					}
				} catch (Exception e) {
				}
			}
		};

		addTextWatcher();
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		int statusEndPosition = getText().getSpanStart(statusEndSpan);
		int statusEndSelection = getText().getSpanEnd(statusEndSpan);

		// While the tail is present, a caret at or past its start is moved back to it, and a range
		// that crosses into it is cut to end where it starts.
		if (statusEndPosition != statusEndSelection) {
			if (selStart == selEnd) {
				if (selEnd >= statusEndPosition) {
					setSelection(statusEndPosition);
				}
			} else {
				if (selEnd >= statusEndPosition) {
					if (selStart < statusEndPosition) {
						setSelection(selStart, statusEndPosition);
					} else {
						setSelection(statusEndPosition);
					}
				}
			}
			setCursorVisible(true);
		}
		else{
			// With no tail, a caret strictly inside one tagged name jumps to the name's end; a
			// caret at either edge stays.
			if(selStart == selEnd){
				TaggedStyleSpan[] taggedSpans = getText().getSpans(selStart, selEnd, TaggedStyleSpan.class);
				if (taggedSpans != null && taggedSpans.length == 1) {
					int taggedSpanEnd = getText().getSpanEnd(taggedSpans[0]);
					if (taggedSpanEnd != selEnd && getText().getSpanStart(taggedSpans[0]) != selStart) { // Do not allow cursor to be
						// placed inside span
						setSelection(taggedSpanEnd);
						setCursorVisible(true);
					}
				}
			}
		}
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// The superclass does the real paste first; the listener is only told afterwards.
		boolean consumed = super.onTextContextMenuItem(id);
		switch (id) {
		case android.R.id.paste:
			// this is the paste button ID
			ShareHelper.debugLog("FeedMultiAutoCompleteTextView", "paste");
			pasteFromClipboard();
			break;
		}
		return consumed;
	}

	@Override
	protected void replaceText(CharSequence text) {
		ShareHelper.errorLog("FeedMultiAutoCompleteTextView", "replaceText" + text);
		clearComposingText();

		int end = getSelectionEnd();
		// The token starts just after '@', so the '@' itself is included as well: in "hi @jo" with
		// the cursor at 6, start goes from 4 to 3, and "@jo" is replaced by the picked text.
		int start = tokenizer.findTokenStart(getText(), end);

		if (start > 0 && getText().subSequence(start - 1, start).toString().equals("@")) {
			start--;
		}

		Editable spannable = getText();
		spannable.replace(start, end, text);
		// The picked text's tag ids are registered before the space is inserted.
		collectTaggedUserIdsFromText(text);
		spannable.insert(start + text.length(), " "); // after auto complete,
		// add space
		// automatically
	}

	public void setAll(Editable editable, MoodDTO selectedMood, ArrayList<FriendTagInfo> selectedProfiles, String location, LiveScheduleDateDto dto, Context con) {
		this.selectedMood = selectedMood;
		this.selectedProfiles = selectedProfiles;
		this.location = location;
		this.liveSchedule = dto;

		// All four tail parts are replaced at once, then everything is rebuilt from the given
		// status.
		buildEditSpannable(editable);
	}

	private Spanned formatLiveSchedule(LiveScheduleDateDto dto){
		// Fills the string resource with the date and time of the schedule, and parses the result
		// as HTML so markup in the resource becomes styling.
		return Html.fromHtml(String.format(App.getContext().getString(R.string.feed_live_schedule_text), DateUtils.getDate(dto.getUtcTime(), "dd MMM yyyy"), DateUtils.getDate(dto.getUtcTime(), "hh:mm a")));
	}

	public void setLocation(String location) {
		this.location = location;
		// Rebuilds from the current status, so the user's text and tags survive while the tail is
		// replaced.
		buildEditSpannable(getStatusEditable());
	}

	public void setOnCustomTextContextMenuListen(PasteListener listener) {
		this.customMenuListener = listener;
	}

	public void setSelecedProfilesForTag(ArrayList<FriendTagInfo> selectedProfiles) {
		this.selectedProfiles = selectedProfiles;
		buildEditSpannable(getStatusEditable());
	}

	public void setSelectedMoodDTO(MoodDTO selectedMood) {
		this.selectedMood = selectedMood;
		buildEditSpannable(getStatusEditable());
	}

	public void setTextWithGetText() {
		// Sets the current text again without the watcher, so no tagged names are deleted along
		// the way.
		removeTextWatcher();
		setText(getText());
		addTextWatcher();
	}

	@Override
	public TagSuggestionAdapter getAdapter() {
		return friendAdapter;
	}

	/**
	 * Gives a display name as a tagged span. The two-argument form also covers a trailing space
	 * and adds TrimmedTextSpan so that space takes no width.
	 */
	public static class TaggedText extends SpannableString {
		public TaggedText(FriendTagInfo friendTagProfileDTO) {
			super(friendTagProfileDTO.getFullName());
			this.setSpan(new TaggedStyleSpan(new FriendTagInfo(friendTagProfileDTO)), 0, friendTagProfileDTO.getFullName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		public TaggedText(String displayName, FriendTagInfo friendTagProfileDTO) {
			super(displayName + " ");
			String value_ = displayName + " ";
			this.setSpan(new TaggedStyleSpan(new FriendTagInfo(friendTagProfileDTO)), 0, value_.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			this.setSpan(new TrimmedTextSpan(), 0, value_.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private static class UnEditableSpan extends BackgroundColorSpan {
		public UnEditableSpan(int color) {
			super(color);
		}
	}

	// draws the whole text but measures it without its last character
	protected static class TrimmedTextSpan extends ReplacementSpan {

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
			canvas.drawText(text, start, end, x, y, paint);
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
			// Measures up to end - 1, so the last character (the trailing space) is drawn but
			// given no width; the range must hold at least one character.
			return (int) paint.measureText(text, start, end - 1);
		}

	}

	protected static class TaggedStyleSpan extends StyleSpan {
		/**
		 * Only read by TaggedSpanComparator.
		 */
		protected int startIndex;
		private FriendTagInfo friendTagInfo;

		public TaggedStyleSpan(FriendTagInfo friendTagInfo) {
			super(Typeface.BOLD);
			this.friendTagInfo = friendTagInfo;
		}

		public FriendTagInfo getFriendTagInfoDTO() {
			return friendTagInfo;
		}

		public void setStartIndex(int startIndex) {
			this.startIndex = startIndex;
		}
	}

	protected static class TaggedSpanComparator implements Comparator<TaggedStyleSpan> {
		@Override
		public int compare(TaggedStyleSpan lspan, TaggedStyleSpan rspan) {
			// Never returns 0; equal start indexes count the left span as later.
			return lspan.startIndex < rspan.startIndex ? -1 : 1;
		}
	}

	public static class AtMentionTokenizer implements MultiAutoCompleteTextView.Tokenizer {
		@Override
		public int findTokenStart(CharSequence text, int cursor) {
			int i = cursor;
			// Scans back to the nearest '@'. With no '@' the token is empty at the cursor: for "a
			// @bo" and cursor 5 the result is 3, while "abc" returns the cursor.
			while (i > 0 && text.charAt(i - 1) != '@') {
				i--;
			}
			// the token starts right after the nearest preceding '@'
			if (i >= 1 && text.charAt(i - 1) == '@') {
				return i;
			} else {
				return cursor;
			}
		}

		@Override
		public int findTokenEnd(CharSequence text, int cursor) {
			// The token ends at the first space at or after the cursor, or at the end of the text.
			int i = cursor;
			int len = text.length();
			while (i < len) {
				if (text.charAt(i) == ' ') {
					return i;
				} else {
					i++;
				}
			}
			return len;
		}

		@Override
		public CharSequence terminateToken(CharSequence text) {
			// No separator is added here; replaceText inserts the trailing space itself.
			return text;
		}
	}

}
