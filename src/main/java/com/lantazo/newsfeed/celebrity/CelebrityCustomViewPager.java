/*
 * A ViewPager whose swiping can be switched off: while paging is disabled, both touch hooks return
 * false, so the pager neither intercepts nor consumes touches.
 */
package com.lantazo.newsfeed.celebrity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CelebrityCustomViewPager extends ViewPager
{
	/**
	 * Starts true, so the pager acts like a plain ViewPager until setPagingEnabled(false) is
	 * called.
	 */
	private boolean pagingEnabled = true;

	public CelebrityCustomViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (this.pagingEnabled)
		{
			return super.onInterceptTouchEvent(event);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (this.pagingEnabled)
		{
			return super.onTouchEvent(event);
		}
		return false;
	}

	public void setPagingEnabled(boolean enabled)
	{
		this.pagingEnabled = enabled;
	}
}
