/*
 * A list with a pinned heading row that follows the section at the top of the list, plus a
 * vertical side index of section labels that scrolls the list when touched. Callers pass section
 * start positions and labels to setHeaderPositionAndTextArrayList, which rebuilds the side index.
 * The scroll listener then uses the same two lists to update the heading, and the side index touch
 * listener maps a finger's y to a section through displayListItem and setListLocation. Positions
 * leave out ListView header views, and both paths add getHeaderViewsCount back. The lists are read
 * by index side by side, so they need equal length.
 */
package com.lantazo.photolab.CustomViews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class StictyListWithSideBar extends RelativeLayout {

	private View rootView;
	private TextView headingTextView,selectedIndexTextView;
	private ListView listView;
	private LinearLayout sideIndexLayout,headingLayout,topPaddingView,bottomPaddingView;
	/**
	 * Adapter positions, not counting ListView header views, where each section starts. onScroll's
	 * backward step treats index-1 as the earlier section, so entries are expected in list order.
	 */
	private ArrayList<Integer> headerPositions;
	/**
	 * headerTexts feeds the side index and the touch bubble, and headerLabels feeds the pinned
	 * heading. The setter points both at the same list.
	 */
	private ArrayList<String> headerTexts,headerLabels;
	private ImageView headingImageView;
	/**
	 * While false, onScroll hides the pinned heading. It becomes true only once the setter gets a
	 * non-empty label list.
	 */
	private boolean hasHeaders = false;

	public StictyListWithSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// With attachToRoot true, inflate returns this view, so the lookups below search the
		// inflated children.
		rootView = LayoutInflater.from(context).inflate(R.layout.sticky_header_with_sidebar_lib_layout, StictyListWithSideBar.this,
				true);


		headingTextView = (TextView) rootView.findViewById(R.id.sticktyHeadingTV);
		headingImageView = (ImageView) rootView.findViewById(R.id.sticktyHeadingImg);
		selectedIndexTextView = (TextView) rootView.findViewById(R.id.stickySelectedIndexTextView);

		listView = (ListView) rootView.findViewById(R.id.sticktyLV);
		sideIndexLayout = (LinearLayout) rootView.findViewById(R.id.sticktySideIndexLL);
		headingLayout = (LinearLayout) rootView.findViewById(R.id.stickyHeadingLL);
		topPaddingView = (LinearLayout) rootView.findViewById(R.id.top_padding_view);
		bottomPaddingView = (LinearLayout) rootView.findViewById(R.id.bottom_padding_view);

		// Hidden until buildSideIndexViews finds both lists non-empty. The selected-index bubble
		// shows only while a finger is down.
		sideIndexLayout.setVisibility(View.GONE);
		setStickySelectedIndexTVVisibility(false);

		headerPositions = new ArrayList<Integer>();
		headerTexts = new ArrayList<String>();
        headerLabels = new ArrayList<String>();
		hasHeaders = false;
		// Section start currently shown in the heading, in the same coordinates as
		// headerPositions.
		currentHeaderPosition = 0;

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// firstVisibleItem counts ListView header views. Example: with one header view,
				// firstVisibleItem 0 hides the heading and 1 shows it.
				int headerCount = listView.getHeaderViewsCount();
				if(hasHeaders && (headerCount <= 0 || firstVisibleItem >= headerCount)) {
					if(headingLayout.getVisibility() == View.GONE) {
						headingLayout.setVisibility(View.VISIBLE);
					}
					// Exact hit when a section start reaches the top. Example: positions [0,5,12],
					// one header view, firstVisibleItem 6 gives 5, so the heading takes label
					// index 1.
					if (headerPositions.contains(firstVisibleItem-headerCount)) {
						currentHeaderPosition = firstVisibleItem-headerCount;
						String headertext = headerLabels.get(headerPositions.indexOf(currentHeaderPosition));
						// The icon is picked by label text, and any label other than these two
						// hides it.
						if(headertext.equals("Favorites"))
						{
							headingImageView.setVisibility(VISIBLE);
							headingImageView.setBackgroundResource(R.drawable.favourite_star);
						}
						else if(headertext.equals("Top"))
						{
							headingImageView.setVisibility(VISIBLE);
							headingImageView.setBackgroundResource(R.drawable.top_badge);
						}
						else
						{
							headingImageView.setVisibility(GONE);

						}
						headingTextView.setText(headerLabels.get(headerPositions.indexOf(currentHeaderPosition)));
					} else if (firstVisibleItem -headerCount < currentHeaderPosition) {
						// scrolled back above the current header: step to the previous one
						int currentIndex = headerPositions.indexOf(currentHeaderPosition);
						// Moves back one section per callback. Example: current 5, top item now 4,
						// so index 1 becomes 0 and the heading switches to position 0.
						currentIndex -= 1;
						if(currentIndex >= 0) {
							currentHeaderPosition = headerPositions.get(currentIndex);
							String headertext = headerLabels.get(headerPositions.indexOf(currentHeaderPosition));
							if(headertext.equals("Favorites"))
							{
								headingImageView.setVisibility(VISIBLE);
								headingImageView.setBackgroundResource(R.drawable.favourite_star);
							}
							else if(headertext.equals("Top"))
							{
								headingImageView.setVisibility(VISIBLE);
								headingImageView.setBackgroundResource(R.drawable.top_badge);
							}
							else
							{
								headingImageView.setVisibility(GONE);

							}
							headingTextView.setText(headerLabels.get(headerPositions.indexOf(currentHeaderPosition)));
						}
					}
				} else {
					headingLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Updated only inside onScroll, and reset to 0 in the constructor.
	 */
	private int currentHeaderPosition;


	/**
	 * Stores the caller's lists as given, so later changes to them show up here. The side index is
	 * built before hasHeaders is set.
	 */
	public void setHeaderPositionAndTextArrayList(ArrayList<Integer> headerPositions, ArrayList<String> headerTexts) {
		this.headerPositions = headerPositions;
		this.headerTexts = headerTexts;
		this.headerLabels = headerTexts;
		buildSideIndexViews();
		hasHeaders = (headerTexts.size() != 0);
	}

	private void buildSideIndexViews() {

		// Clears earlier labels so repeated calls don't stack them.
		sideIndexLayout.removeAllViews();

		if(headerPositions == null || headerPositions.size() == 0 ||
				headerTexts == null || headerTexts.size() == 0) {
			sideIndexLayout.setVisibility(View.GONE);
			return;
		} else {
			sideIndexLayout.setVisibility(View.VISIBLE);
		}

		ColorStateList stateList = getContext().getResources().getColorStateList(R.color.stickty_side_index_text_color_selector);
		// Adds one label per section, each with weight 1, so the labels split the height evenly,
		// which matches the even division in displayListItem.
		for(int i = 0; i < headerPositions.size(); i++) {
			int position = headerPositions.get(i);

			TextView tvForSideIndex = new TextView(getContext());
			tvForSideIndex.setText(headerTexts.get(i));
			tvForSideIndex.setTextColor(stateList);
			tvForSideIndex.setDuplicateParentStateEnabled(false);

			tvForSideIndex.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams llParamsTV = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, 1);
			tvForSideIndex.setLayoutParams(llParamsTV);
			sideIndexLayout.addView(tvForSideIndex);
		}

		// empty click listener keeps the side index layout clickable
		sideIndexLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});


		// ACTION_DOWN resets currentSelectedIndex so the first touch always scrolls, and UP or
		// CANCEL hides the bubble again.
		sideIndexLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				ShareHelper.debugLog("StictyListWithSideBar", "inOnTouch "
						);

				switch (event.getActionMasked()) {

				case MotionEvent.ACTION_DOWN:
					currentSelectedIndex = -1;
					setStickySelectedIndexTVVisibility(true);
					float y1 = event.getY();
					displayListItem(y1);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_CANCEL:
					currentSelectedIndex = -1;
					setStickySelectedIndexTVVisibility(false);
					break;

				case MotionEvent.ACTION_MOVE:
					float y = event.getY();
					displayListItem(y);
					break;
				default:
					return false;
				}
				// Returning false passes the event on to the layout's own handling. Being
				// clickable, the layout consumes ACTION_DOWN there, which keeps MOVE and UP events
				// coming.
				return false;

			}
		});
		ShareHelper.debugLog("StictyListWithSideBar",headerPositions.size()+"" );
	}

	/**
	 * Section index last jumped to, or -1, so a drag only scrolls the list when the finger crosses
	 * into another slot.
	 */
	private int currentSelectedIndex = -1;
	/**
	 * Splits the side index height evenly among sections. Example: height 400 and 8 sections give
	 * a delta of 50. y 130 gives index 2, y -10 truncates to 0, and y 420 gives 8, clamped to 7.
	 * Returns early before layout, while the height is 0.
	 */
	public void displayListItem(float y) {
		int viewHeight = sideIndexLayout.getHeight();
		if (viewHeight == 0) {
			return;
		}
		int totalCount = headerPositions.size();
		double delta = (double) viewHeight / totalCount;
		ShareHelper.debugLog("StictyListWithSideBar", "A = " + delta + " " + viewHeight
				+ " " + totalCount + " " + headerPositions.size());

		int selectedIndex = (int) (y / delta);

		ShareHelper.debugLog("StictyListWithSideBar", "B = " + selectedIndex + " " + y + " "
				+ delta);

		if (selectedIndex < 0) {
			selectedIndex = 0;
		} else if (selectedIndex >= headerPositions.size()) {
			selectedIndex = headerPositions.size() - 1;
		}

		int position = headerPositions.get(selectedIndex);
		if (currentSelectedIndex == -1 || currentSelectedIndex != selectedIndex) {
			currentSelectedIndex = selectedIndex;
			String text = headerTexts.get(selectedIndex);
			selectedIndexTextView.setText("" + text);
			setListLocation(position);
		}
	}


	/**
	 * Adds the header view count back. Past the adapter count it selects the last item, and with
	 * no adapter it selects 0.
	 */
	private void setListLocation(int location) {
		if(listView.getHeaderViewsCount() > 0) {
			location += listView.getHeaderViewsCount();
		}
		
		if(listView.getAdapter() != null ) {
			if (location <= listView.getAdapter().getCount()) {
				listView.setSelection(location);
			} else
				listView.setSelection(listView.getAdapter().getCount() - 1);
		}
		else
		{
			listView.setSelection(0);
		}
	}
	private void setStickySelectedIndexTVVisibility(boolean visible)
	{
		if(visible)
		{
			selectedIndexTextView.setVisibility(View.VISIBLE);
		}
		else
		{
			selectedIndexTextView.setVisibility(View.GONE);
		}
	}

	public ImageView getHeaderImageView() {
		return headingImageView;
	}

	public ArrayList<Integer> getHeaderPosition() {
		return headerPositions;
	}

	public ArrayList<String> getHeaderText() {
		return headerTexts;
	}

	public ListView getStickyLV() {
		return listView;
	}

	/**
	 * Sets the top spacer's height in pixels. The cast requires that spacer to sit inside a
	 * LinearLayout.
	 */
	public void setPaddingOfIndexLayout(int paddingOfIndexLayout) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topPaddingView.getLayoutParams();
		params.height = paddingOfIndexLayout;
		topPaddingView.setLayoutParams(params);
	}
}
