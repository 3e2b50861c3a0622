/*
 * Renders one sports match as a pager banner item in the news feed: the constructor inflates the
 * layout and caches its child views once, and updateUI later fills them from the Match held by a
 * FeedHeaderItem. updateUI sets the title and status message and passes a non-null status to
 * updateStatus, which toggles the schedule, live and watch-live sections. It then orders the two
 * teams, loads their flags and builds each score line through getScoreTextOfTeam. The views are
 * bound in the constructor, so they are ready before any updateUI call. Tapping the item opens
 * match details, and tapping watch-live opens the match's first channel while it is live.
 */
package com.lantazo.newsfeed.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantazo.channel.ui.activity.ChannelViewerActivityNew;
import com.lantazo.newsfeed.FeedHeaderItem;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.sports.Innings;
import com.lantazo.ring.sports.Match;
import com.lantazo.ring.sports.MatchDetailsActivity;
import com.lantazo.ring.sports.SportApiParser;
import com.lantazo.ring.sports.SportsTeam;
import com.lantazo.ringagent.R;
import com.lantazo.utils.MediaHelper;

import java.util.ArrayList;

public class SportsMatchView extends FrameLayout implements BannerItemView
{
	private View rootView;

	private TextView titleText, statusMsgText, statusText, teamOneNameText, teamTwoNameText,
			teamOneScoreText, teamTwoScoreText, dateText, timeText, venueText, statusOverviewText;
	private ImageView teamOneFlag,teamTwoFlag;
	private LinearLayout scheduleLayout, watchLiveLayout;
	private RelativeLayout liveLayout;

	/**
	 * Used to inflate the layout, read string resources, load flags and start the details and
	 * channel screens.
	 */
	private Activity activity;

	public SportsMatchView(Activity activity)
	{
		super(activity);
		this.activity = activity;
		initView();
	}

	private void initView()
	{
		// Inflated without a parent and then added as this FrameLayout's child; bindViews must run
		// before updateUI touches any of the fields.
		rootView = LayoutInflater.from(activity).inflate(R.layout.sports_pager_base_item, null);
		bindViews();
		addView(rootView);
	}

	private void bindViews()
	{
		titleText = rootView.findViewById(R.id.matchTitle);
		statusMsgText = rootView.findViewById(R.id.matchStatusMsg);
		// Selection is what lets a TextView with marquee ellipsizing scroll its text.
		statusMsgText.setSelected(true);
		statusText = rootView.findViewById(R.id.matchStatus);
		teamOneFlag = rootView.findViewById(R.id.teamOneFlag);
		teamTwoFlag = rootView.findViewById(R.id.teamTwoFlag);

		statusOverviewText = rootView.findViewById(R.id.matchStatusOverview);
		teamOneNameText = rootView.findViewById(R.id.teamOneNameShort);
		teamTwoNameText = rootView.findViewById(R.id.teamTwoNameShort);
		teamOneScoreText = rootView.findViewById(R.id.teamOneScore);
		teamTwoScoreText = rootView.findViewById(R.id.teamtwoScore);
		dateText = rootView.findViewById(R.id.matchDate);
		timeText = rootView.findViewById(R.id.matchTime);
		venueText = rootView.findViewById(R.id.matchVenue);
		liveLayout = rootView.findViewById(R.id.live_matchRL);
		scheduleLayout = rootView.findViewById(R.id.match_scheduleLL);
		watchLiveLayout = rootView.findViewById(R.id.watch_live_LL);
	}

	/**
	 * Takes the start time in epoch seconds and multiplies it by 1000 for the millisecond-based
	 * helpers.
	 */
	private void updateDateTime(long dateEpochSecond)
	{
		long milliseconds = dateEpochSecond * 1000;

		// The quoted ', ' in the pattern puts a comma between date and time, so splitting on ','
		// gives a date part such as "05 Mar" and a time part such as " 03:30 PM" that keeps its
		// leading space.
		String[] date_time = DateUtils.getDate(milliseconds, "dd MMM', 'hh:mm aa").split(",");

		if (date_time[0] != null)
		{
			// A match dated today shows the localized today string instead of the day and month.
			if (DateUtils.isToday(milliseconds))
				dateText.setText(activity.getResources().getString(R.string.today));
			else
				dateText.setText(date_time[0]);
		}

		if (date_time[1] != null)
			timeText.setText(date_time[1]);
	}

	/**
	 * Only called for matches whose status is non-null. Upcoming matches show the schedule and
	 * venue, and every other status shows the live section and hides the venue.
	 */
	private void updateStatus(Match match)
	{
		// Hidden first, so any path that does not explicitly show it leaves it hidden when the
		// view is reused.
		watchLiveLayout.setVisibility(GONE);

		if (match.getStatus() == Match.MatchStatus.UPCOMING)
		{
			scheduleLayout.setVisibility(View.VISIBLE);
			updateDateTime(match.getStartTime());
			liveLayout.setVisibility(View.GONE);
			venueText.setVisibility(View.VISIBLE);
			venueText.setText(match.getVenue());
		}
		else
		{
			scheduleLayout.setVisibility(View.GONE);
			liveLayout.setVisibility(View.VISIBLE);

			switch (match.getStatus())
			{
				// For a live match, the watch-live button stays visible only when a channel exists
				// and the overview value equals 3. Any other overview value hides both the button
				// and the status text, and shows the overview string if it is non-empty.
				case LIVE:
					if (match.hasChannel())
					{
						watchLiveLayout.setVisibility(View.VISIBLE);
					}
					else
					{
						watchLiveLayout.setVisibility(View.GONE);
					}

					statusText.setVisibility(View.VISIBLE);
					if (match.getMatchStatusOverview() == 3)
					{
						statusText.setVisibility(View.VISIBLE);
						statusOverviewText.setVisibility(View.GONE);
					}
					else
					{
						watchLiveLayout.setVisibility(View.GONE);
						statusText.setVisibility(View.GONE);
						if (!TextUtils.isEmpty(match.getMatchStatusOverViewStr()))
						{
							statusOverviewText.setVisibility(View.VISIBLE);
							statusOverviewText.setText(match.getMatchStatusOverViewStr());
						}
						else
						{
							statusOverviewText.setVisibility(View.GONE);
						}
					}
					break;
				default:
					statusOverviewText.setVisibility(View.GONE);
					statusText.setVisibility(View.GONE);
					break;
			}

			// Replaced on every update; status and channel are checked again when tapped, and the
			// first entry of getChannelIds is opened with zero for the last two arguments.
			watchLiveLayout.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (match.getStatus() == Match.MatchStatus.LIVE && match.hasChannel())
					{
						ChannelViewerActivityNew.startChannelStreamingViewerActivity(activity, match.getChannelIds().get(0), 0, 0);
					}
				}
			});

			// Hidden for every non-upcoming status, because only the schedule section shows the
			// venue.
			venueText.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the score line for the team whose key prefixes the innings keys "<key>_1" and
	 * "<key>_2" in the scores map; it returns an empty string when neither key is present.
	 */
	protected String getScoreTextOfTeam(Match match, String teamKey)
	{
		Match.MatchType matchType = match.getType();

		String teamWiseScore = "";

		if (match.getScoresHashmap().containsKey(teamKey + "_1"))
		{
			Innings firstInnings = match.getScoresHashmap().get(teamKey + "_1");
			teamWiseScore += "" + firstInnings.getTeamRun();
			// Ten wickets drops the wicket count, so 245 runs for 7 wickets gives "245/7" while 10
			// wickets gives just "245"; the overs follow in parentheses only when positive.
			teamWiseScore += (firstInnings.getTeamWicket() == 10) ? "" : "/" + firstInnings.getTeamWicket();

			if (firstInnings.getTeamOver() > 0)
			{
				teamWiseScore += "(" + firstInnings.getTeamOver() + ")";
			}
		}

		// A second innings is added only for test matches, joined with " & ", so "245" and "180/3"
		// without overs become "245 & 180/3".
		if (matchType == Match.MatchType.TEST && match.getScoresHashmap().containsKey(teamKey + "_2"))
		{
			teamWiseScore += " & ";
			Innings secondInnings = match.getScoresHashmap().get(teamKey + "_2");
			teamWiseScore += "" + secondInnings.getTeamRun();
			teamWiseScore += (secondInnings.getTeamWicket() == 10) ? "" : "/" + secondInnings.getTeamWicket();

			if (secondInnings.getTeamOver() > 0)
			{
				teamWiseScore += "(" + secondInnings.getTeamOver() + ")";
			}
		}

		return teamWiseScore;
	}

	@Override
	public void updateUI(int position, final FeedHeaderItem data)
	{

		// The click listeners below capture this match, so each updateUI call replaces them for
		// the newly bound item.
		final Match match = data.getMatch();
		// The marquee settings are applied only once the title is tapped, not when the item is
		// bound.
		titleText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				titleText.setMarqueeRepeatLimit(1);
				titleText.setSingleLine(true);
				titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				titleText.setSelected(true);
			}
		});
		titleText.setText(match.getTitle());
		statusMsgText.setText(match.getStatusMsg());

		if (match.getStatus() != null)
		{
			updateStatus(match);
		}
		else
		{
			// With no status, only the status text is cleared; section visibility stays as the
			// previous bind left it.
			statusText.setText("");
		}


		// When a first-batting key is known, the team list is replaced by the processed list
		// before indexes 0 and 1 are read for names and flags.
		if (!TextUtils.isEmpty(match.getFirstBattingTeamKey()))
		{
			match.setTeamList(SportApiParser.processTeamList(match.getTeamList(), match.getFirstBattingTeamKey()));
		}

		// The list must hold at least two entries, and each one is cast to SportsTeam.
		teamOneNameText.setText(((SportsTeam) match.getTeamList().get(0)).getShortName());
		teamTwoNameText.setText(((SportsTeam) match.getTeamList().get(1)).getShortName());
		MediaHelper.setImage(activity, teamOneFlag, ((SportsTeam) match.getTeamList().get(0)).getFlagWithPrefix(), R.drawable.sports_default_flag);
		MediaHelper.setImage(activity, teamTwoFlag,((SportsTeam) match.getTeamList().get(1)).getFlagWithPrefix(), R.drawable.sports_default_flag);
		/*Getting Score*/
		if (match.getScores() != null && match.getScores().size() > 0)
		{
			// The keys are "a" or "b"; any first-batting key other than "a", including an empty
			// one, makes "a" the second team scored.
			String isFirstBattingTeam = match.getFirstBattingTeamKey();
			String notFirstBattingTeam = ("a".equals(isFirstBattingTeam) ? "b" : "a");

			teamOneScoreText.setText(getScoreTextOfTeam(match, isFirstBattingTeam));
			teamTwoScoreText.setText(getScoreTextOfTeam(match, notFirstBattingTeam));
		}
		else
		{
			teamOneScoreText.setText("");
			teamTwoScoreText.setText("");
		}

		// Tapping anywhere on the item opens the details screen for this match.
		rootView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				MatchDetailsActivity.startActivity(activity, match);
			}
		});
	}


	@Override
	public View getView()
	{
		return this;
	}

	public int getType()
	{
		return 5;
	}

	/**
	 * This method and updateList below are empty, so visibility changes and list updates leave the
	 * view as it is.
	 */
	@Override
	public void visibilityState(boolean visible)
	{

	}

	@Override
	public void updateList(ArrayList<FeedHeaderItem> list)
	{

	}
}
