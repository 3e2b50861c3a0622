/*
 * An EditText that shows emoticon codes as inline images and deletes each emoticon as one unit.
 * Before an edit, the watcher records every ImageSpan that overlaps the range about to change;
 * after the edit, it removes those spans and deletes whatever text they still cover. addEmoticon
 * inserts a spanned code at the selection. setTextForEditable rebuilds the whole text through
 * ChatUtils with the watcher detached, and a paste triggers that rebuild.
 */
package com.lantazo.messenger.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import app.chat.ChatUtils;
import app.emoticon.Emoticon;
import app.emoticon.EmoticonHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class RingIdEditText extends EditText{

	/**
	 * A single instance, created once in initWatcher, so attachWatcher and detachWatcher add and
	 * remove the same listener object.
	 */
	private TextWatcher textWatcher;
	
	public RingIdEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWatcher();
		attachWatcher();
	}
	
	private void attachWatcher(){
		addTextChangedListener(textWatcher);
	}
	/**
	 * Builds an Editable holding the code text; when the code is a key in the emoticon map and its
	 * image file loads, an ImageSpan covers the whole code so it renders as one image. A null code
	 * becomes empty text, and addWhiteSpace appends an unspanned space.
	 */
	private Editable createEmoticonEditable(String spanText, boolean addWhiteSpace){

		HashMap<String,Emoticon> emoticonHashMap = EmoticonHelper.getEmoticonHashmap();
		String realText;
		if (spanText != null) {
			realText = spanText;
		} else {
			realText = "";
		}
		Editable emoEditable = Editable.Factory.getInstance().newEditable(realText);
		Emoticon imm = null;
		if (realText.length() != 0 && emoticonHashMap != null && emoticonHashMap.containsKey(realText)) {
			imm = emoticonHashMap.get(realText);
			String filePath = ChatUtils.getEmoLocalUrl() + "/" + imm.getName().trim();

			Drawable cover=null;
			try {
				File file = new File(filePath);
				if(file.exists()){
					cover= Drawable.createFromPath(file.getAbsolutePath());
				}
				
				// Square bounds equal to the text size keep the image matched to the line height;
				// any exception leaves the text without a span.
				cover.setBounds(0, 0, (int) getTextSize(), (int) getTextSize());
				emoEditable.setSpan(new ImageSpan(cover, ImageSpan.ALIGN_BOTTOM), 0, realText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
			}

		} 
		if(addWhiteSpace){
			emoEditable.append(" ");
		}
		return emoEditable;
	}
	
	private void initWatcher() {
		if (textWatcher == null) {
			textWatcher = new TextWatcher() {
				// Holds the spans found by beforeTextChanged until afterTextChanged of the same
				// edit, which clears the list.
				private final ArrayList<ImageSpan> spans = new ArrayList<ImageSpan>();
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
					if (count > 0) {
						final int end = start + count;
						final Editable text = getEditableText();
						final ImageSpan[] list = text.getSpans(start, end,android.text.style.ImageSpan.class);
						
						for (ImageSpan span : list) {
							// Get only the spans that are inside or
							// partially inside the beforeText range
							final int spanStart = text.getSpanStart(span);
							final int spanEnd = text.getSpanEnd(span);
							// For example, deleting the character at 4..5 inside a span covering
							// 3..7 overlaps it, so that span is queued.
							if (spanStart < end && spanEnd > start) {
								spans.add(span);
							} 
						}
					} 
					
				}
				 
				@Override
				public void afterTextChanged(Editable s) {
					final Editable text = getEditableText();
					for (ImageSpan span : spans) {
						// Detached while deleting, so this delete does not re-enter the watcher
						// and add to spans during the loop.
						detachWatcher();
						int start = text.getSpanStart(span);
						int end = text.getSpanEnd(span);
						text.removeSpan(span);
						// If the edit already removed all of the span's text, start equals end and
						// nothing more is deleted.
						if (start!=end) {
							text.delete(start,end);
						}
						attachWatcher();
					}
					spans.clear();
				}
			};
		}
	}
	
	private void refreshText(){
		setTextForEditable(getText().toString().trim());
	}
	

	private void detachWatcher(){
		removeTextChangedListener(textWatcher);
	}
	
	public void addEmoticon(String spannableText,boolean addWhiteSpace) {
		Editable editable=null;
		try {
			spannableText=spannableText.trim();
			editable= createEmoticonEditable(spannableText, addWhiteSpace);
			// Min and max handle a backward selection; a negative start means there is no cursor,
			// so the text goes at the end.
			int start = Math.min(getSelectionStart(), getSelectionEnd());
			int end = Math.max(getSelectionStart(), getSelectionEnd());
			if (start < 0) {
				start = end = getEditableText().length();
			}
			getEditableText().replace(start, end, editable);
		} catch (Exception e) {
		}
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		return super.onKeyPreIme(keyCode, event);
		
	}
	
	@Override
	public boolean onTextContextMenuItem(int id) {
		
		boolean consumed = super.onTextContextMenuItem(id);
		switch (id) {
		case android.R.id.paste:
			// Pasted emoticon codes become images because the whole text is trimmed and rebuilt.
			refreshText();
			break;
		}
		return consumed;
	}
	
	public void setTextForEditable(String txt){
		// Detached so that replacing the text does not queue and delete the spans being set.
		detachWatcher();
		Editable editableText;
		editableText = ChatUtils.convertStringToEditableWithEmoticon(getContext(),txt,(int)getTextSize());
		setText(editableText);
		setSelection(txt.length());
		attachWatcher();
	}
}
