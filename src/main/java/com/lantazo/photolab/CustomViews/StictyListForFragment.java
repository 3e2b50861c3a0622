/*
 * Keeps a sticky heading above a ListView in step with whichever section is scrolled to the top.
 * The constructor inflates a layout holding the list, a heading bar with a label and an icon, a
 * side index strip, a selected-index bubble and padding views, then attaches a scroll listener.
 * Section starts are held in headerPositions as adapter positions, with labels in headerLabels at
 * matching indices. currentHeaderPosition carries the shown section from one scroll callback to
 * the next. The heading is drawn only while headerEnabled is true and the list's own header views
 * have scrolled off.
 */
package com.lantazo.photolab.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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

public class StictyListForFragment extends RelativeLayout {

	private View rootView;
	private TextView headingTextView,selectedIndexTextView;
	private ListView listView;
	private LinearLayout sideIndexLayout,headingLayout,topPaddingView,bottomPaddingView;
	/**
	 * Adapter positions where sections begin; the backward step in onScroll moves one index down,
	 * so it relies on ascending order.
	 */
	private ArrayList<Integer> headerPositions;
	private ArrayList<String> headerTexts,headerLabels;
	private ImageView headingImageView;
	/**
	 * Gates the heading bar: while false, every scroll callback takes the else branch and hides
	 * it.
	 */
	private boolean headerEnabled = false;

	public StictyListForFragment(Context context, AttributeSet attrs) {
		super(context, attrs);

		rootView = LayoutInflater.from(context).inflate(R.layout.sticky_header_with_sidebar_fragment_layout, StictyListForFragment.this,
				true);


		headingTextView = (TextView) rootView.findViewById(R.id.sticktyHeadingTV);
		headingImageView = (ImageView) rootView.findViewById(R.id.sticktyHeadingImg);
		selectedIndexTextView = (TextView) rootView.findViewById(R.id.stickySelectedIndexTextView);

		listView = (ListView) rootView.findViewById(R.id.sticktyLV);
		sideIndexLayout = (LinearLayout) rootView.findViewById(R.id.sticktySideIndexLL);
		headingLayout = (LinearLayout) rootView.findViewById(R.id.stickyHeadingLL);
		topPaddingView = (LinearLayout) rootView.findViewById(R.id.top_padding_view);
		bottomPaddingView = (LinearLayout) rootView.findViewById(R.id.bottom_padding_view);

		sideIndexLayout.setVisibility(View.VISIBLE);
		// The bubble starts hidden.
		setStickySelectedIndexTVVisibility(false);

		headerPositions = new ArrayList<Integer>();
		headerTexts = new ArrayList<String>();
        headerLabels = new ArrayList<String>();
		headerEnabled = false;
		currentHeaderPosition = 0;

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// firstVisibleItem counts the ListView's header views as rows, so headerCount is
				// subtracted below to turn it into an adapter position.
				int headerCount = listView.getHeaderViewsCount();
				ShareHelper.debugLog("StictyListWithSideBar", "HeaderCount " + headerCount);
				// The heading shows only once the list's own header views are off screen; with one
				// header view, firstVisibleItem 0 hides it and 1 or more shows it.
				if(headerEnabled && (headerCount <= 0 || firstVisibleItem >= headerCount)) {
					if(headingLayout.getVisibility() == View.GONE) {
						headingLayout.setVisibility(View.VISIBLE);
					}
					// Example: headerPositions [0, 5, 12] and one header view; firstVisibleItem 6
					// gives adapter position 5, found at index 1, so the heading takes
					// headerLabels[1].
					if (headerPositions.contains(firstVisibleItem-headerCount)) {
						currentHeaderPosition = firstVisibleItem-headerCount;
						String headertext = headerLabels.get(headerPositions.indexOf(currentHeaderPosition));
						headingTextView.setText(headertext);
						// Two labels get an icon, "Favorites" a star and "Top" a badge; any other
						// label hides the icon.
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
					} else if (firstVisibleItem -headerCount < currentHeaderPosition) {
						// scrolled back above the current header: step to the previous one
						int currentIndex = headerPositions.indexOf(currentHeaderPosition);
						currentIndex -= 1;
						// A negative index means there is no earlier section; the heading is then
						// left unchanged.
						if(currentIndex >= 0) {
							currentHeaderPosition = headerPositions.get(currentIndex);
							String headertext = headerLabels.get(headerPositions.indexOf(currentHeaderPosition));
							headingTextView.setText(headertext);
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

						}
					}
				} else {
					// Also runs when the list's own header views are still at the top, so the
					// sticky bar never covers them.
					headingLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Adapter position of the section the heading shows, starting at 0; the backward step looks it
	 * up in headerPositions.
	 */
	private int currentHeaderPosition;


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

	/**
	 * Returns the live list rather than a copy, so changes made by the caller are what onScroll
	 * matches against.
	 */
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
	 * Sets the top padding view's height in pixels; the cast means that view's parent in the
	 * inflated layout must be a LinearLayout.
	 */
	public void setPaddingOfIndexLayout(int paddingOfIndexLayout) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topPaddingView.getLayoutParams();
		params.height = paddingOfIndexLayout;
		topPaddingView.setLayoutParams(params);
	}
}
