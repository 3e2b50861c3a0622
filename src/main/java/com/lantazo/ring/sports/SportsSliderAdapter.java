/*
 * Turns a list of cricket Match objects into RecyclerView cards, all using one row layout. addItem
 * and addItems append, re-sort the whole list with the match-order comparator and refresh every
 * row. updateItem swaps one match in place and refreshes only its row. Each bind runs
 * MatchViewHolder.updateUI, which fills the title, status area, team names, flags, recent overs
 * and scores, and wires taps to the match details screen or, for a live match with a channel, the
 * channel viewer. The showOverUpdate flag is read at bind time to decide whether the recent-overs
 * strip is shown.
 */
package com.lantazo.ring.sports;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.channel.ui.activity.ChannelViewerActivityNew;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.MediaHelper;

import java.util.ArrayList;
import java.util.Collections;

public class SportsSliderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * List positions are the adapter positions, so the list is re-sorted after every add before
     * the view is notified.
     */
    private ArrayList<Match> items;
    /**
     * Starts false, so recent overs stay hidden until shouldShowOverUpdate(true) is called.
     */
    private boolean showOverUpdate;
    private String logTag = "SportsSliderAdapter";


    /**
     * A no-argument Handler uses the creating thread's Looper. Adding items clears its queue; the
     * refreshes themselves run at once.
     */
    Handler handler = new Handler();

    public SportsSliderAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();
    }

    /**
     * The whole list is re-sorted on each single add, so the new match can land at any position,
     * not only at the end.
     */
    public void addItem(Match dto) {
        items.add(dto);
        Collections.sort(items, new MatchListFragment.MatchOrderComparator());
        if (handler != null) {
            // Drop any refresh still pending; the one below covers it
            handler.removeCallbacksAndMessages(null);
            // The view is notified at once, so it never lays out a list it has not been told
            // about.
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * A null or empty list is ignored, with no sort and no refresh.
     */
    public void addItems(ArrayList<Match> matchArrayList) {
        if (matchArrayList != null && matchArrayList.size() > 0) {
            items.addAll(matchArrayList);
            // The existing items and the new ones are sorted together, so the refreshed order is
            // the comparator's order and not the order of arrival.
            Collections.sort(items, new MatchListFragment.MatchOrderComparator());
            if (handler != null) {
                // Drop any refresh still pending; the one below covers it
                handler.removeCallbacksAndMessages(null);
                notifyDataSetChanged();
            } else {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * No notify is sent here, so the view keeps showing the old rows until a later add or notify
     * call refreshes it.
     */
    public void clearItems() {
        items.clear();
    }

    @Override
    public int getItemCount() {
        // This logs on every call, and RecyclerView calls it often during layout.
        ShareHelper.debugLog(logTag, "matches.size(): " + items.size());
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ShareHelper.debugLog(logTag, "onBindViewHolder called.... ");
        // The cast is safe only because onCreateViewHolder ignores viewType and always builds a
        // MatchViewHolder.
        MatchViewHolder matchHolder = (MatchViewHolder) holder;
        Match match = items.get(position);
        matchHolder.updateUI(match);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with its parent for layout params but not attached, because
        // RecyclerView attaches it itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.sports_live_match_single_item, parent, false);
        MatchViewHolder holder = new MatchViewHolder(view);
        ShareHelper.errorLog(logTag, "onCreateViewHolder");
        return holder;
    }

    private class MatchViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private TextView title, statusMessage, status, overview;
        private LinearLayout scheduleLayout, watchLiveLayout;
        private ImageView teamOneFlag, teamTwoFlag;
        private TextView teamOneShortName, teamTwoShortName, teamOneScore, teamTwoScore, time, date, venue;
        private RelativeLayout liveLayout;
        private BallByBallInfoItem recentOvers;
        private CardView card;

        public MatchViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            title = itemView.findViewById(R.id.matchTitle);
            statusMessage = itemView.findViewById(R.id.matchStatusMsg);
            // A TextView only runs a marquee ellipsis while it is selected or focused, so
            // selecting it here lets a long status message scroll.
            statusMessage.setSelected(true);
            status = itemView.findViewById(R.id.matchStatus);
            teamOneFlag = itemView.findViewById(R.id.teamOneFlag);
            teamTwoFlag = itemView.findViewById(R.id.teamTwoFlag);
            overview = itemView.findViewById(R.id.matchStatusOverview);
            teamOneShortName = itemView.findViewById(R.id.teamOneNameShort);
            teamTwoShortName = itemView.findViewById(R.id.teamTwoNameShort);
            teamOneScore = itemView.findViewById(R.id.teamOneScore);
            teamTwoScore = itemView.findViewById(R.id.teamtwoScore);
            date = itemView.findViewById(R.id.matchDate);
            time = itemView.findViewById(R.id.matchTime);
            venue = itemView.findViewById(R.id.matchVenue);
            liveLayout = itemView.findViewById(R.id.live_matchRL);
            scheduleLayout = itemView.findViewById(R.id.match_scheduleLL);
            recentOvers = itemView.findViewById(R.id.recentOvers);
            watchLiveLayout = itemView.findViewById(R.id.watch_live_LL);
            // The recent-overs view is given the activity once, when the holder is built, and
            // keeps it across rebinds.
            recentOvers.setActivity(activity);
            card = itemView.findViewById(R.id.liveMatchCard);
            card.setCardElevation(0);
        }

        /**
         * The timestamp is in seconds and is scaled to milliseconds first. The pattern yields, for
         * example, "05 Mar, 07:30 PM", which splits on the comma into "05 Mar" and " 07:30 PM", so
         * the time part keeps its leading space.
         */
        private void bindDate(long timeStamp) {
            timeStamp = timeStamp * 1000;
            String[] startTime = DateUtils.getDate(timeStamp, "dd MMM', 'hh:mm aa").split(",");
            if (startTime[0] != null) {
                // For a start time on the current day, the localized "today" string replaces the
                // day and month.
                if (DateUtils.isToday(timeStamp))
                    date.setText(activity.getResources().getString(R.string.today));
                else date.setText(startTime[0]);
            }
            if (startTime[1] != null) {
                time.setText(startTime[1]);
            }
        }

        /**
         * The watch-live button is hidden first, so a recycled row never keeps it from an earlier
         * match. Only the LIVE branch can show it again.
         */
        private void bindStatus(Match item) {
            watchLiveLayout.setVisibility(View.GONE);
            if (item.getStatus() == Match.MatchStatus.UPCOMING) {
                scheduleLayout.setVisibility(View.VISIBLE);
                bindDate(item.getStartTime());
                liveLayout.setVisibility(View.GONE);
                venue.setVisibility(View.VISIBLE);
                venue.setText(item.getVenue());
            } else {
                scheduleLayout.setVisibility(View.GONE);
                liveLayout.setVisibility(View.VISIBLE);
                switch (item.getStatus()) {
                    case LIVE:
                        if (item.hasChannel()) {
                            watchLiveLayout.setVisibility(View.VISIBLE);
                        } else {
                            watchLiveLayout.setVisibility(View.GONE);
                        }
                        status.setVisibility(View.VISIBLE);
                        // The status label and watch button stay visible only when the overview
                        // code equals 3. For any other code, both are hidden and the overview text
                        // is shown, or hidden if that text is empty.
                        if (item.getMatchStatusOverview() == 3) {
                            status.setVisibility(View.VISIBLE);
                            overview.setVisibility(View.GONE);
                        } else {
                            watchLiveLayout.setVisibility(View.GONE);
                            status.setVisibility(View.GONE);
                            if (!TextUtils.isEmpty(item.getMatchStatusOverViewStr())) {
                                overview.setVisibility(View.VISIBLE);
                                overview.setText(item.getMatchStatusOverViewStr());
                            } else {
                                overview.setVisibility(View.GONE);
                            }
                        }
                        break;
                    default:
                        overview.setVisibility(View.GONE);
                        status.setVisibility(View.GONE);
                        break;
                }
                // The listener checks the match's status and channel again when it is tapped, and
                // then opens only the first channel id.
                watchLiveLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.getStatus() == Match.MatchStatus.LIVE) {
                            if (item.hasChannel()) {
                                ChannelViewerActivityNew.startChannelStreamingViewerActivity(activity, item.getChannelIds().get(0), 0, 0);
                            }
                        }
                    }
                });
                venue.setVisibility(View.GONE);
            }
        }

        /**
         * This builds one team's score from the innings keyed teamKey plus "_1" and, for tests
         * only, "_2". For example, 245 runs, 6 wickets and 45.3 overs give "245/6(45.3)", and an
         * all-out 245 with 0 overs gives just "245". A missing innings adds nothing, so the result
         * can be empty.
         */
        protected String getScoreTextOfTeam(Match item, String teamKey) {
            Match.MatchType matchtype = item.getType();
            String text = "";
            Innings score_inn;
            Innings score_inn2;
            if (item.getScoresHashmap().containsKey(teamKey + "_1")) {
                score_inn = item.getScoresHashmap().get(teamKey + "_1");
                text += score_inn.getTeamRun();
                text += (score_inn.getTeamWicket() == 10) ? "" : "/" + score_inn.getTeamWicket();
                if (score_inn.getTeamOver() > 0)
                    text += "(" + score_inn.getTeamOver() + ")";
            }

            // Only test matches have a second innings
            if (!(matchtype == Match.MatchType.TEST)) return text;

            if (item.getScoresHashmap().containsKey(teamKey + "_2")) {
                // The separator is added only when a second innings exists, so a test with one
                // innings reads like any other format.
                text += " & ";
                score_inn2 = item.getScoresHashmap().get(teamKey + "_2");
                text += score_inn2.getTeamRun();
                text += (score_inn2.getTeamWicket() != 10) ? "/" + score_inn2.getTeamWicket() : "";
                if (score_inn2.getTeamOver() > 0)
                    text += "(" + score_inn2.getTeamOver() + ")";
            }

            return text;
        }

        /**
         * A recycled holder is rebound here, so every view whose visibility or text depends on the
         * match is set on each branch, including the null-status case.
         */
        public void updateUI(final Match match) {
            title.setText(match.getTitle());
            // Tapping the title turns it into a single-line marquee that scrolls once.
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    title.setMarqueeRepeatLimit(1);
                    title.setSingleLine(true);
                    title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    title.setSelected(true);
                }
            });

            statusMessage.setText(match.getStatusMsg());

            if (match.getStatus() != null)
                bindStatus(match);
            else {
                status.setText("");
                watchLiveLayout.setVisibility(View.GONE);
                scheduleLayout.setVisibility(View.GONE);
                liveLayout.setVisibility(View.VISIBLE);
                status.setVisibility(View.GONE);
                overview.setVisibility(View.GONE);
                venue.setVisibility(View.GONE);
            }
            // The team list is reordered through processTeamList only when a first-batting key
            // exists. Slots 0 and 1 below are then read as first and second batting, and the list
            // must hold at least two teams.
            if (!TextUtils.isEmpty(match.getFirstBattingTeamKey()))
                match.setTeamList(SportApiParser.processTeamList(match.getTeamList(), match.getFirstBattingTeamKey()));
            teamOneShortName.setText((match.getTeamList().get(0)).getShortName());
            teamTwoShortName.setText((match.getTeamList().get(1)).getShortName());

            MediaHelper.setImage(activity, teamOneFlag, (match.getTeamList().get(0)).getFlagWithPrefix(), R.drawable.sports_default_flag);
            MediaHelper.setImage(activity, teamTwoFlag, (match.getTeamList().get(1)).getFlagWithPrefix(), R.drawable.sports_default_flag);

            ShareHelper.errorLog(logTag, "onBindViewHolder ovrList " + (match.getRecentOverList() == null ? 0 : match.getRecentOverList().size()) + " matchID " + match.getId() + " " + recentOvers);
            // The flag is read at each bind, so changing it changes only rows bound after the
            // change.
            if (showOverUpdate) {
                if (!(match.getRecentOverList() != null && match.getRecentOverList().size() > 0)) {
                    recentOvers.setVisibility(View.GONE);
                } else {
                    if (recentOvers != null) {
                        recentOvers.setVisibility(View.VISIBLE);
                        // The strip is shown only when the match has at least one recent over, and
                        // tapping it opens the same details screen as the card.
                        recentOvers.addData(match.getRecentOverList());
                        recentOvers.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MatchDetailsActivity.startActivity(activity, match);
                            }
                        });
                    }
                }

            } else {
                recentOvers.setVisibility(View.GONE);
            }

            if (match.getScores() != null && match.getScores().size() > 0) {
                String firstBatTeamKey = match.getFirstBattingTeamKey();
                // Any first-batting key other than "a" makes "a" the chasing side. For example,
                // "b" gives "a", and "a" gives "b".
                String sfbTeamKey = firstBatTeamKey.equals("a") ? "b" : "a";

                teamOneScore.setText(getScoreTextOfTeam(match, firstBatTeamKey));
                teamTwoScore.setText(getScoreTextOfTeam(match, sfbTeamKey));

            } else {
                // Both scores are cleared when there are no scores, so a recycled row does not
                // show another match's numbers.
                teamOneScore.setText("");
                teamTwoScore.setText("");
            }

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MatchDetailsActivity.startActivity(activity, match);
                }
            });
        }
    }

    /**
     * No notify is sent, so rows already on screen keep their current recent-overs visibility
     * until they are rebound.
     */
    public void shouldShowOverUpdate(boolean b) {
        showOverUpdate = b;
        ShareHelper.errorLog(logTag, " showOverUpdate " + showOverUpdate);
    }


    public void updateItem(Match match) {
        ShareHelper.debugLog(logTag, "updateItem called...");

        // The match is found through equals, so an updated copy of a match replaces the stored
        // instance at the same index without any re-sort.
        if (items.contains(match)) {

            int index = items.indexOf(match);
            if (index >= 0) {
                items.remove(match);
                items.add(index, match);
                // Passing the match as a payload refreshes only this row, instead of rebinding the
                // whole list as the add methods do.
                notifyItemChanged(index, match);
            }
        }
    }
}
