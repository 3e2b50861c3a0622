/*
 * Shared base for match detail tabs. It holds a serialized Match taken from the fragment arguments
 * and turns its innings into score and status text. Subclasses call getBundleData before using
 * match. Several helpers return empty or do nothing when match is null, but getScoreTextOfATeam,
 * the status checks and findFirstBatingTeamPosition dereference it directly. Innings are looked up
 * in the match's score map by team code plus "_1" or "_2". It also supplies slide expand/collapse
 * animations that scroll the page to the top when they finish, a data/no-data toggle and a share
 * bottom sheet. Subclasses receive server replies through PacketListener.
 */
package com.lantazo.ring.sports.matchsummary;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.messenger.bottomsheet.BottomSheet;
import com.lantazo.newsfeed.FeedItemBinder;
import com.lantazo.ring.App;
import com.lantazo.ring.sports.Innings;
import com.lantazo.ring.sports.Match;
import com.lantazo.ring.sports.MatchDetailsActivity;
import com.lantazo.ring.sports.SportsTeam;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.AppUtils;

import app.chat.ChatUtils;
import app.friends.RequestSender;
import app.friends.UserHelper;
import actions.PacketListener;

import java.util.ArrayList;

public abstract class MatchBaseFragment extends VisibleHintFragment implements PacketListener {
    protected Bundle arguments;
    protected Match match;
    /**
     * Passed as the request tag when a score request is sent through RequestSender.
     */
    private String tagName = "MatchBaseFragment";
    protected View rootView;
    protected SwipeRefreshLayout swipeRefresh;
    protected LinearLayout noDataLayout, dataLayout;
    protected TextView statusText;
    protected NestedScrollView scrollView;
    protected ProgressBar progressBar;
    protected Activity activity;

    protected int firstInningsIndex, secondInningsIndex, firstTeamIndex, secondTeamIndex;
    /**
     * Uses the same team-code plus innings-number form as the score map keys.
     */
    protected String defaultInningsId = "a_1";

    /**
     * When collapsing, the view is made visible at the start so the slide-out can be seen, then
     * set GONE at the end. When expanding, expandOrCollapse has already made it visible. Both
     * cases scroll the page up when the animation ends.
     */
    private Animation.AnimationListener createAnimationListener(boolean isExpanding, View list) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (!isExpanding && (list.getVisibility() == View.GONE || list.getVisibility() == View.INVISIBLE)) {
                    list.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isExpanding) {
                    list.setVisibility(View.GONE);
                }

                setScrollPositionUp();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
    }

    protected void setScrollPositionUp() {
        if(scrollView!=null) {
            // Posting defers the scroll until pending layout has run, so it uses the size left
            // after the visibility change.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(NestedScrollView.FOCUS_UP);
                }
            });
        }
    }

    /**
     * A null or empty text hides the view with GONE, so it takes no space in the layout.
     */
    private void setTextOrHide(TextView tv, String text) {
        if (!TextUtils.isEmpty(text)) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        } else {
            tv.setVisibility(View.GONE);
        }
    }


    /**
     * Expanding slides the view down from one view-height above to its place. The height argument
     * is used only while the view is unmeasured (getHeight is 0): a fresh view with height 200
     * starts at -200. Collapsing slides from 0 to minus its measured height, and the listener then
     * sets it GONE. Both run for 500 ms with easing.
     */
    public void expandOrCollapse(View view, boolean expand, int height) {
        if (view == null) return;

        TranslateAnimation animation;
        if (expand) {
            view.setVisibility(View.VISIBLE);
          animation = new TranslateAnimation(0, 0,
              -(view.getHeight() > 0 ? view.getHeight() : height), 0);
            animation.setAnimationListener(createAnimationListener(expand,view));
        } else {
            animation = new TranslateAnimation(0, 0, 0,
                    -view.getHeight() /*to collapse*/);
            animation.setAnimationListener(createAnimationListener(expand,view));
        }
        animation.setDuration(500);
        animation.setInterpolator(new AccelerateInterpolator(0.5f));
        view.startAnimation(animation);
    }

    /**
     * Returns the index of the team whose id equals the match's first-batting key, e.g. ids [x, y]
     * with key y gives 1. A null or empty list gives -1. A list with no matching id gives 0, the
     * same as when the first team matches.
     */
    protected int findFirstBatingTeamPosition(ArrayList<SportsTeam> scoresList) {
        if (scoresList == null || scoresList.size() == 0)
            return -1;
        for (int i = 0; i < scoresList.size(); i++) {
            if (scoresList.get(i).getId().equals(match.getFirstBattingTeamKey())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Expects arguments to have been set, as newInstance does. If the match key is absent, match
     * keeps its current value. The tag parameter is not used here.
     */
    protected void getBundleData(String tag) {
        arguments = getArguments();
        if (arguments.containsKey(MatchDetailsActivity.MATCH_DTO_EXTRA)) {
            match = (Match) arguments.getSerializable(MatchDetailsActivity.MATCH_DTO_EXTRA);
        }
    }

    /**
     * Only TEST matches get a suffix. Ids "a_2" and "b_2" give " 2nd innings", and any other id
     * gives " 1st innings". Other match types give "".
     */
    protected String getInningsSuffix(Innings inning) {
        String suffix = "";
        if (match == null || inning == null)
            return suffix;
        switch (match.getType()) {
            case TEST: {
                suffix = (inning.getInningId().equals("a_2") || (inning.getInningId().equals("b_2")))
                        ? " 2nd innings" : " 1st innings";
                break;
            }
        }
        return suffix;
    }

    /**
     * For example, 150 runs, 4 wickets and 20.3 overs gives "150/4(20.3)". With 10 wickets both
     * the wicket count and the overs are dropped, giving just "150".
     */
    protected String getScoreText(int run, int wicket, float overRun) {
        String body = (wicket == 10 ? "" : "/" + wicket + "(" + overRun + ")");
        return run + body;
    }

    protected void showHideNoDataView(boolean hasData) {
        if (!hasData) {
            dataLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            dataLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns "" without sending anything when either the match or the innings is missing.
     * Otherwise it returns RequestSender's result for this match and innings id.
     */
    protected String sendScoreRequestToServer(Innings innings) {
        return (match == null || innings == null) ? ""
                : RequestSender.getMatchScore(tagName, match.getId(), innings.getInningId());
    }

    /**
     * get the score text of one team. this method can be used to get
     * one or two inning score(s) of a team. It depends on the match type.
     * <p>
     * If the match turns out to be a test match, then this method will return the first innings score
     * plus the second innings score of that team. Otherwise it will return only first inning score.
     **/
    protected String getScoreTextOfATeam(String teamCode, Match.MatchType matchType) {

        // Each innings adds "runs[/wickets] (overs) ", with wickets left out at 10. For example,
        // team "a" with "a_1" at 250 all out in 48.2 and, for a test match, "a_2" at 120/3 in 30
        // gives "250 (48.2)  & 120/3 (30) ". A missing "_1" entry leaves that part out. If neither
        // key exists, the result is "".
        String result = "";
        if (match.getScoresHashmap().containsKey(teamCode + "_1")) {
            Innings firstInning = match.getScoresHashmap().get(teamCode + "_1");
            result += "" + firstInning.getTeamRun();
            result += firstInning.getTeamWicket() == 10 ? "" : "/" + firstInning.getTeamWicket();
            result += " (" + firstInning.getTeamOver() + ") ";
        }

        if ((matchType == Match.MatchType.TEST) && match.getScoresHashmap().containsKey(teamCode + "_2")) {
            result += " & ";
            Innings secondInnings = match.getScoresHashmap().get(teamCode + "_2");
            result = result + secondInnings.getTeamRun();
            result += secondInnings.getTeamWicket() != 10 ? "/" + secondInnings.getTeamWicket() : "";
            result += " (" + secondInnings.getTeamOver() + ") ";
        }
        return result;
    }

    /**
     * Null checks let this run for layouts that lack a refresh layout or a progress bar.
     */
    protected void hideProgressBar() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A live match in play hides the status line, and so does a completed match with a result. Any
     * other live or completed state shows the match's overview string, or hides the line if that
     * string is empty. All other statuses hide it.
     */
    protected void setMatchStatusOverview(TextView matchStatusText) {
        if (match != null && matchStatusText != null) {
            switch (match.getStatus()) {
                case LIVE: {
                    if (isMatchInPlay()) {
                        matchStatusText.setVisibility(View.GONE);
                    } else
                        setTextOrHide(matchStatusText, match.getMatchStatusOverViewStr());
                    break;
                }
                case COMPLETED: {
                    if (isMatchCompletedWithResult()) {
                        matchStatusText.setVisibility(View.GONE);
                    } else
                        setTextOrHide(matchStatusText, match.getMatchStatusOverViewStr());
                    break;
                }
                default:
                    matchStatusText.setVisibility(View.GONE);
            }
        }
    }

    protected boolean isMatchCompletedWithResult() {
        return match.getMatchStatusOverview() == 13; // means the match is completed with result
    }

    protected boolean isMatchInPlay() {
        return match.getMatchStatusOverview() == 3; // means the match is in progress
    }

    /**
     * Builds and shows a bottom sheet from the share menu. Each option decides what is sent: the
     * body and the URL go to a system chooser, to a friend chat (only for a non-empty URL), to the
     * clipboard, or to Facebook.
     */
    protected void showShareMenu(View anchorView, String shareBody, String shareUrl, Activity activity) {
        BottomSheet.Builder builder = new BottomSheet.Builder(activity);
        builder.sheet(R.menu.menu_yt_viral_options);
        builder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.menu_send_to: {

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        // The launched chooser target is cleared from the task when the task is
                        // reset from the launcher.
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        // The share body travels as the subject and the URL as the text.
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                        activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getString(R.string.send_link_via)));
                        break;
                    }
                    case R.id.menu_media_send_to_friend: {
                        if (!TextUtils.isEmpty(shareUrl)) {
                            ChatUtils.shareLinkFromPost(activity, shareUrl, UserHelper.getInstance(App.getContext()).getUserTableId());
                        }
                        break;
                    }
                    case R.id.menu_copy_link: {
                        AppUtils.copyTextToClipboard(activity, activity.getResources().getString(R.string.link_copied), "" + shareUrl);
                        break;
                    }
                    case R.id.menu_media_share_on_facebook: {
                        FeedItemBinder.shareOnFacebook(shareBody, shareUrl, "", 0, activity);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        BottomSheet share = builder.build();
        share.show();
    }
}
