/*
 * Builds toolbar headers for activities and makes part of a TextView's text clickable. Each setup
 * method installs the given Toolbar as the support action bar, inflates a layout into it at full
 * width and height, finds child views by id inside the toolbar and makes the back area finish the
 * activity. Each returns the same Toolbar it was given. The height helpers read pixel sizes from
 * dimension resources so callers can place content below the header. clickify works on whatever
 * text the view already holds, so set the text before calling it.
 */
package com.lantazo.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lantazo.ring.ui.PhotoSelectionState;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.ColorClickableSpan;

public class ActionBarUtils {

	/**
	 * Puts a click span, colored with the white color resource, over the first occurrence of
	 * clickString in the view's current text; later occurrences stay plain. Example: in "Read
	 * terms here", clickString "terms" gives start 5 and end 10.
	 */
	public static void clickify(Context context, TextView textview, final String clickString,
			final ColorClickableSpan.ClickListener listener) {

		CharSequence text = textview.getText();
		String string = text.toString();
		ColorClickableSpan clickable = new ColorClickableSpan(listener, context.getResources().getColor(R.color.white));
		int start = string.indexOf(clickString);
		int end = start + clickString.length();
		// indexOf returns -1 when the substring is absent; returning here leaves both the text and
		// the movement method unchanged.
		if (start == -1) {
			return;
		}
		// Spannable text is marked in place; otherwise a SpannableString copy is built and set
		// back on the view, because plain strings cannot carry spans.
		if (text instanceof Spannable) {
			((Spannable) text).setSpan(clickable, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			SpannableString s = SpannableString.valueOf(text);
			s.setSpan(clickable, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textview.setText(s);
		}
		// Spans only receive taps when the view uses a LinkMovementMethod, so one is installed
		// unless the view already has it.
		MovementMethod mm = textview.getMovementMethod();
		if (mm == null || !(mm instanceof LinkMovementMethod)) {
			textview.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * Adds the toolbar and sliding tab heights in pixels; if they resolve to 56 and 48, the result
	 * is 104.
	 */
	public static int getTotalHeaderViewHeightWithoutOfflinePanel(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.toolbar_height) + context.getResources().getDimensionPixelSize(R.dimen.sliding_tab_height);
	}

	public static int getTotalToolBarViewHeight(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.toolbar_height);
	}

	/**
	 * The title and back handler are set only when the inflated layout contains
	 * custom_actionbar_layout_main_RL. Such a layout must also hold actionbar_title and
	 * actionbar_back_selection_layout, because their lookups are used without null checks.
	 */
	public static Toolbar setupCustomActionBar(final AppCompatActivity activity, Toolbar mToolbar,
			final String title, int contentViewId) {

		activity.setSupportActionBar(mToolbar);

		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		// The view is inflated without a parent, so the ActionBar layout params passed to addView
		// decide its size.
		View customeView = LayoutInflater.from(activity).inflate(contentViewId, null);
		mToolbar.addView(customeView, layoutParams);

		RelativeLayout mainL = (RelativeLayout) mToolbar.findViewById(R.id.custom_actionbar_layout_main_RL);

		if (mainL != null) {
			TextView mactionbarTitle = (TextView) mToolbar.findViewById(R.id.actionbar_title);
			mactionbarTitle.setText(title);

			LinearLayout backLayout = (LinearLayout) mToolbar.findViewById(R.id.actionbar_back_selection_layout);

			backLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					activity.finish();
				}
			});
		}

		return mToolbar;
	}

	/**
	 * Uses the same wiring for a layout that has a search box. A non-null watcher receives every
	 * edit of custom_actionbar_search_box. The layout must contain that box and the back layout id
	 * used below.
	 */
	public static Toolbar setupCustomActionBarWithSearchEdittext(final AppCompatActivity activity, Toolbar mToolbar,
			final String hint, int contentViewId, String title, TextWatcher watcher) {

		activity.setSupportActionBar(mToolbar);

		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		View customeView = LayoutInflater.from(activity).inflate(contentViewId, null);
		mToolbar.addView(customeView, layoutParams);

		LinearLayout mainL = (LinearLayout) mToolbar.findViewById(R.id.custom_action_bar_with_search_main_LL);
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		LinearLayout backLayout = (LinearLayout) mToolbar.findViewById(R.id.custom_actionbar_back_selection_with_search_LL);
		EditText searchBox = (EditText) mToolbar.findViewById(R.id.custom_actionbar_search_box);

		// Hides the soft keyboard tied to the search box's window token.
		inputMethodManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

		if (watcher != null)
			searchBox.addTextChangedListener(watcher);

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.finish();
			}
		});

		return mToolbar;
	}

	/**
	 * Always inflates the selection-style layout, which must contain actionbar_title and
	 * actionbar_back_selection_layout.
	 */
	public static Toolbar setupCustomActionBar(final AppCompatActivity activity, Toolbar mToolbar,
			final String title) {

		activity.setSupportActionBar(mToolbar);

		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		View customeView = LayoutInflater.from(activity).inflate(R.layout.custom_actionbar_layout_with_selection_style, null);
		mToolbar.addView(customeView, layoutParams);

		TextView mactionbarTitle = (TextView) mToolbar.findViewById(R.id.actionbar_title);
		mactionbarTitle.setText(title);

		LinearLayout backLayout = (LinearLayout) mToolbar.findViewById(R.id.actionbar_back_selection_layout);

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Leaving a photo sharing screen drops the pending selection
				if (title.equalsIgnoreCase("Share Photos") || title.equalsIgnoreCase("New Album") || title.equalsIgnoreCase("Add Photos")) {
					// The shared static selection is cleared only for those three titles, compared
					// ignoring case; going back from any other screen keeps it.
					if (PhotoSelectionState.pendingSelection != null) {
						PhotoSelectionState.pendingSelection = null;
					}
				}
				activity.finish();
			}
		});

		return mToolbar;
	}

}
