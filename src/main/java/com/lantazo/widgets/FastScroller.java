/*
 * Draws a handle and a bubble on a vertical track and links them to a RecyclerView both ways.
 * Touch down or move puts the bubble at the finger's Y, scrolls the list to the matching
 * proportion of its items and fades the handle in; up or cancel posts a fade-out 100 ms later.
 * While no drag runs, autoHide is true and list scrolls move the handle to match the first visible
 * item. viewHeight comes from onSizeChanged, and touches move the list only after setRecyclerView;
 * a ScrollCallback hears down, the first move and up.
 */
package com.lantazo.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

public class FastScroller extends LinearLayout
{
	public interface ScrollCallback
	{
		public void onActionDown();
		public void onActionMoveStarted();
		public void onActionUp();
	}

	public interface SectionTextProvider
	{
		public String getTextForPosition(int position);
	}

	private class HideHandleTask implements Runnable
	{
		@Override
		public void run()
		{
			fadeOutHandle();
		}
	}

	private class ScrollPositionListener extends RecyclerView.OnScrollListener
	{
		@Override
		public void onScrolled(RecyclerView view, int dx, int dy)
		{
			// autoHide is false during a drag, so scroll events caused by the finger don't pull
			// the handle back against it.
			if (autoHide)
			{
				View firstVisibleItem = recyclerView.getChildAt(0);
				int firstVisibleItemPosition = recyclerView.getChildPosition(firstVisibleItem);
				int visibleItemCount = recyclerView.getChildCount();

				// This is the last visible index. With first 11, 5 visible and 16 items it equals
				// 15 = total - 1, and the handle jumps to the end.
				int lastVisibleItemPosition = firstVisibleItemPosition + visibleItemCount - 1;
				int totalItemCount = recyclerView.getAdapter().getItemCount();

				int position;

				// The ends are pinned so the handle reaches the very top and bottom; otherwise,
				// with first visible item 20 of 100 and a height of 1000, proportion is 0.2 and
				// the handle is placed for y 200.
				if (firstVisibleItemPosition == 0)
				{
					position = 0;
				}
				else if (lastVisibleItemPosition == totalItemCount - 1)
				{
					position = totalItemCount - 1;
				}
				else
				{
					position = firstVisibleItemPosition;
				}

				float proportion = (float)position / totalItemCount;
				updateHandlePosition(viewHeight * proportion, false);
			}
		}
	}

	private View bubbleView;
	private TextView handleView;
	private RecyclerView recyclerView;
	private int viewHeight;
	private int trackPadding = 0;
	private AnimatorSet animatorSet = null;
	private final ScrollPositionListener scrollListener = new ScrollPositionListener();
	private final HideHandleTask hideTask = new HideHandleTask();
	private ScrollCallback callBack;
	private boolean autoHide = true;
	/**
	 * Turns true at the first move of a gesture, so onActionMoveStarted fires once per drag; it
	 * stays false when no callback is set.
	 */
	private boolean dragging = false;

	public FastScroller (Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private int clamp(int min, int max, int value)
	{
		// Arguments are min, max, value; if min exceeds max the result is max.
		return Math.min(Math.max(min, value), max);
	}

	private void fadeOutHandle()
	{
		animatorSet = new AnimatorSet();

		handleView.setPivotX(handleView.getWidth());
		handleView.setPivotY(handleView.getHeight());

		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(handleView, "scaleX", 1f, 0f).setDuration(100);
		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(handleView, "scaleY", 1f, 0f).setDuration(100);
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(handleView, "alpha", 1f, 0f).setDuration(100);

		animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationCancel(Animator animation) {
				super.onAnimationCancel(animation);
				// Cancel and end both hide the handle and clear animatorSet, so onTouchEvent only
				// cancels a fade that is still running.
				handleView.setVisibility(View.GONE);
				animatorSet = null;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				handleView.setVisibility(View.GONE);
				animatorSet = null;
			}
		});
		animatorSet.start();
	}

	private void init(Context context)
	{
		setOrientation(HORIZONTAL);
		setClipChildren(false);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.fastscroller, this);
		bubbleView = findViewById(R.id.fastscroller_bubble);
		handleView = (TextView)findViewById(R.id.fastscroller_handle);

		trackPadding = getResources().getDimensionPixelSize(R.dimen.fastscroller_track_padding);
	}

	private void updateHandlePosition(float yCoord, boolean fromTouch)
	{
		float proportion = yCoord / (float)viewHeight;

		int bubbleHeight = bubbleView.getHeight();
		int handleHeight = handleView.getHeight();

		// With viewHeight 1000, a bubble 100 high and y 500, proportion is 0.5 and the bubble top
		// is 450; a handle 60 high then goes to 450 + 50 - 60 = 440, its bottom at the bubble's
		// middle, kept between trackPadding and 940.
		int bubblePadding = clamp(0, viewHeight - bubbleHeight, (int)((viewHeight - bubbleHeight) * proportion));
		bubbleView.setY(bubblePadding);
		int handlePadding = clamp(trackPadding, viewHeight - handleHeight, bubblePadding + bubbleHeight / 2 - handleHeight);
		handleView.setY(handlePadding);
	}

	private void showHandle()
	{
		// Held in a local rather than the animatorSet field, so onTouchEvent never cancels a
		// fade-in.
		AnimatorSet animatorSet = new AnimatorSet();

		handleView.setPivotX(handleView.getWidth());
		handleView.setPivotY(handleView.getHeight());

		handleView.setVisibility(View.VISIBLE);

		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(handleView, "scaleX", 0f, 1f).setDuration(100);
		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(handleView, "scaleY", 0f, 1f).setDuration(100);
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(handleView, "alpha", 0f, 1f).setDuration(100);

		animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
		animatorSet.start();
	}

	private void setHandleText(String text)
	{
		// Only single-character section text is shown; longer or empty text blanks the handle.
		if (text.length() == 1)
		{
			handleView.setText(text);
		}
		else
		{
			handleView.setText("");
		}
	}

	private void setRecyclerViewPosition(float y)
	{
		if (recyclerView != null)
		{
			int itemCount = recyclerView.getAdapter().getItemCount();
			float proportion;

			// A bubble at the top maps to the first item and a bubble whose bottom is within 5 px
			// of the track end maps to the last, so both ends are reachable even when y misses
			// them.
			if (bubbleView.getY() == 0)
			{
				proportion = 0f;
			}
			else if (bubbleView.getY() + bubbleView.getHeight() >= viewHeight - 5)
			{
				proportion = 1f;
			}
			else
			{
				proportion = y / (float)viewHeight;
			}

			// With 100 items, a proportion of 1 gives 100, which clamps to 99.
			int targetPosition = clamp(0, itemCount - 1, (int)(proportion * (float)itemCount));

			// A LinearLayoutManager is given offset 0 so the target item sits at the top of the
			// list; other managers only get scrollToPosition.
			if (recyclerView.getLayoutManager() instanceof LinearLayoutManager)
			{
				((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(targetPosition, 0);
			}
			else
			{
				recyclerView.getLayoutManager().scrollToPosition(targetPosition);
			}

			if (recyclerView.getAdapter() instanceof SectionTextProvider)
			{
				SectionTextProvider provider = (SectionTextProvider)recyclerView.getAdapter();
				String text = provider.getTextForPosition(targetPosition);
				setHandleText(text);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		viewHeight = h;
	}

	@Override
	public boolean onTouchEvent(@NonNull MotionEvent event)
	{
		// With nothing to scroll, the handle goes to the top and the touch is left to
		// LinearLayout.
		if (recyclerView == null || recyclerView.getLayoutManager() == null || recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0)
		{
			updateHandlePosition(0f, true);
			return super.onTouchEvent(event);
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				dragging = false;

				if (callBack != null)
				{
					callBack.onActionDown();
				}
			}
			else
			{
				if (callBack != null && !dragging)
				{
					callBack.onActionMoveStarted();
					dragging = true;
				}
			}

			float eventY = event.getY();
			updateHandlePosition(eventY, true);

			if (animatorSet != null)
			{
				// Cancelling first matters: its listener sets the handle GONE, so the check below
				// then fades it back in.
				animatorSet.cancel();
			}

			getHandler().removeCallbacks(hideTask);

			if (handleView.getVisibility() == View.GONE)
			{
				showHandle();
			}

			autoHide = false;
			setRecyclerViewPosition(eventY);
			return true;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			dragging = false;

			if (callBack != null)
			{
				callBack.onActionUp();
			}

			// The fade starts 100 ms after release; a new down or move within that time removes
			// the task.
			getHandler().postDelayed(hideTask, 100);
			autoHide = true;
			return true;
		}

		return super.onTouchEvent(event);
	}

	public void setCallBack(ScrollCallback callBack)
	{
		this.callBack = callBack;
	}

	public void setRecyclerView(RecyclerView recyclerView)
	{
		if (this.recyclerView != null)
		{
			// Detaching from the previous list means only one list feeds position updates to this
			// scroller.
			this.recyclerView.removeOnScrollListener(scrollListener);
			this.recyclerView = null;
		}

		this.recyclerView = recyclerView;
		this.recyclerView.addOnScrollListener(scrollListener);
	}
}
