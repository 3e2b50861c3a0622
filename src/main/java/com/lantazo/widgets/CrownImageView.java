/*
 * Inflates crown_image_view into this layout and keeps handles to a profile image, a rank badge
 * and a star icon with its count text. Outside the layout editor all three overlays start
 * invisible and appear only through setRank and setStar.
 */
package com.lantazo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantazo.photolab.CustomViews.SquareRelativeLayout;
import com.lantazo.ring.profile.ui.ProfileMenuHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;

public class CrownImageView extends SquareRelativeLayout
{
	private ProfileImageView profileImageView;
	private ImageView rankImageView;
	private ImageView starImageView;
	private TextView starTextView;

	public CrownImageView (Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize(context);
	}

	public ProfileImageView getProfileImageView()
	{
		return profileImageView;
	}

	public void initialize(Context context)
	{
		RelativeLayout.inflate(context, R.layout.crown_image_view, this);

		profileImageView = (ProfileImageView)findViewById(R.id.criv_profile_PIV);
		rankImageView = (ImageView)findViewById(R.id.criv_rank_IV);
		starImageView = (ImageView)findViewById(R.id.criv_star_IV);
		starTextView = (TextView)findViewById(R.id.criv_star_TV);

		if (!isInEditMode())
		{
			rankImageView.setVisibility(View.INVISIBLE);
			starImageView.setVisibility(View.INVISIBLE);
			starTextView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Sizes the star text to its own view height minus 2 dp. getHeight reports the previous
		// layout pass, so the size follows the last laid-out height.
		starTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, starTextView.getHeight() - AppUtils.dpToPx(2));
	}

	public void setRank(int rank)
	{
		if (rank < 1)
		{
			rankImageView.setVisibility(View.INVISIBLE);
		}
		else
		{
			rankImageView.setVisibility(View.VISIBLE);

			if (rank == 1)
			{
				rankImageView.setImageResource(R.drawable.ic_top_1);
			}
			else if (rank == 2)
			{
				rankImageView.setImageResource(R.drawable.ic_top_2);
			}
			else
			{
				// Every rank of 3 or more shares the same icon; only ranks 1 and 2 get their own.
				rankImageView.setImageResource(R.drawable.ic_top_10);
			}
		}
	}

	public void setStar(int count)
	{
		if (count > 0)
		{
			starImageView.setVisibility(View.VISIBLE);
			starTextView.setVisibility(View.VISIBLE);
			// Zero or a negative count hides both the icon and the text.
			starTextView.setText(ProfileMenuHelper.formatNumber(count) + " Star");
		}
		else
		{
			starImageView.setVisibility(View.INVISIBLE);
			starTextView.setVisibility(View.INVISIBLE);
		}
	}
}
