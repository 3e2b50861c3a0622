/*
 * Holds one cricket match as the app receives it: identity, teams, innings scores, toss, current
 * batsmen and bowlers, recent overs and linked channels. Raw integer codes are turned into enums
 * and a sort rank as they are set. A static table of status texts is filled from a string-array
 * resource by the first construction and shared by every instance afterwards. A list screen keeps
 * one Match per id and folds each later copy into it with updateMatch, so views holding the first
 * object see the new scores, overs and status text.
 */
package com.lantazo.ring.sports;

import android.text.TextUtils;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.sports.scorecard.Batsman;
import com.lantazo.ring.sports.scorecard.BowlingFigures;
import com.lantazo.ring.sports.scorecard.Bowler;
import com.lantazo.ring.sports.scorecard.TossDecision;
import com.lantazo.ringagent.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TreeMap;

/**
 * Serializable covers the instance fields only; the static statusMessages table is not written
 * with a match and is rebuilt from resources by the constructor.
 */
public class Match implements Serializable {
    /**
     * Maps an overview index to its display text, in resource-array order: index 0 is the array's
     * first entry.
     */
    private static LinkedHashMap<Integer, String> statusMessages = new LinkedHashMap<>();
    private ArrayList<SportsTeam> teamList;
    /**
     * Innings looked up by innings id; kept in step with scores by setScoresInMap.
     */
    private HashMap<String, Innings> scoresHashmap;
    /**
     * Keyed by an integer, presumably an over number, though nothing here reads or writes it
     * beyond the getter and setter.
     */
    private HashMap<Integer, BowlingFigures> recentOverSummaries;
    private String matchId;
    private String title;
    private ArrayList<Innings> scores;
    private MatchType type;
    private String typeStr;
    private MatchStatus status;
    private String venue;
    private String statusMsg;
    private long startTime;
    private TossDecision tossInfo;
    private String currentInningsKey;
    /**
     * Used until toss info exists; getFirstBattingTeamKey then overwrites it from the toss.
     */
    private String firstBattingTeamKey = "a";
    private ArrayList<Batsman> currentBatsmen;
    private ArrayList<Bowler> currentBowlers;

    private ArrayList<String> channelIds;
    private ArrayList<Over> recentOverList;
    /**
     * Rank used to order the match list: 1 live, 2 upcoming, 3 completed, as set by setStatus.
     */
    private int statusForSorting;
    private int matchStatusOverview;

    /**
     * True exactly when the last list given to setChannelIds was non-empty.
     */
    private boolean channelLinked = false;

    /**
     * Collections start empty rather than null, so the matching getters can be iterated at once;
     * currentBatsmen and currentBowlers stay null until their setters run.
     */
    public Match() {
        new TreeMap<>();
        teamList = new ArrayList<>();
        scores = new ArrayList<>();

        scoresHashmap = new HashMap<>();
        recentOverSummaries = new HashMap<>();

        channelIds = new ArrayList<>();
        recentOverList = new ArrayList<>();

        if (statusMessages == null) {
            statusMessages = new LinkedHashMap<>();
        }
        // Needs App's context, so a Match can only be built once the application context exists.
        loadStatusMessages();
    }

    private void loadStatusMessages() {
        // Fills the table only while it is empty, so the resource is read once per process, not
        // once per match.
        if (statusMessages != null && statusMessages.size() == 0) {
            String[] all = App.getContext().getResources().getStringArray(R.array.match_status_msg);

            if (all != null && all.length > 0) {
                for (int i = 0; i < all.length; i++) {
                    statusMessages.put(i, all[i]);
                    // Logs each loaded entry once, at the first fill.
                    ShareHelper.errorLog("", i + " statusMSG " + all[i]);
                }
            }
        }
    }

    private void sortRecentOvers() {
        if (recentOverList.size() > 0) {
            // Sorted with the highest over number first, e.g. overs 3, 5, 4 become 5, 4, 3.
            Collections.sort(recentOverList, new OverOrderComparator());
        }
    }

    /**
     * Replaces the contents of the existing list rather than the list itself, so a caller holding
     * getRecentOverList sees the new overs.
     */
    public void addOvers(ArrayList<Over> items) {
        recentOverList.clear();
        recentOverList.addAll(items);
        sortRecentOvers();
    }

    public ArrayList<String> getChannelIds() {
        return channelIds;
    }

    public ArrayList<Batsman> getCurrentBatsManList() {
        return currentBatsmen;
    }

    public ArrayList<Bowler> getCurrentBowlerList() {
        return currentBowlers;
    }

    public String getCurrentInningsKey() {
        // A null or empty key falls back to the first innings key, "a_1".
        if (currentInningsKey == null || currentInningsKey.length() == 0) {
            return InningsKey.FIRST_INNINGS.key;
        } else return currentInningsKey;
    }

    public String getFirstBattingTeamKey() {
        // Toss info wins over any stored key, and the stored field is overwritten each time, so a
        // later setFirstBattingTeamKey is replaced once a toss is present.
        if (getTossInfo() != null) {
            firstBattingTeamKey = getTossInfo().getBattingTeamKey();
        }
        return firstBattingTeamKey;
    }

    public String getId() {
        return matchId;
    }

    public String getMatchStatusOverViewStr() {
        // An index with no loaded text gives an empty string instead of null.
        if (statusMessages.containsKey(getMatchStatusOverview())) {
            return statusMessages.get(getMatchStatusOverview());
        }
        return "";
    }

    public int getMatchStatusOverview() {
        return matchStatusOverview;
    }

    public ArrayList<Over> getRecentOverList() {
        return recentOverList;
    }

    public HashMap<Integer, BowlingFigures> getRecentOverSummaries() {
        return recentOverSummaries;
    }

    public ArrayList<Innings> getScores() {
        return scores;
    }

    public HashMap<String, Innings> getScoresHashmap() {
        return scoresHashmap;
    }

    public long getStartTime() {
        return startTime;
    }

    public MatchStatus getStatus() {
        return status;
    }

    public int getStatusForSorting() {
        return statusForSorting;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public ArrayList<SportsTeam> getTeamList() {
        return teamList;
    }

    public String getTitle() {
        return title;
    }

    public TossDecision getTossInfo() {
        return tossInfo;
    }

    public MatchType getType() {
        return type;
    }

    public String getTypeStr() {
        // Rebuilt from type on each call; for a type not listed here the last computed text, null
        // at first, is returned unchanged.
        if (type == MatchType.ODI)
            typeStr = App.getContext().getResources().getString(R.string.odi);
        else if (type == MatchType.TEST)
            typeStr = App.getContext().getResources().getString(R.string.test_series);
        else if (type == MatchType.T20)
            typeStr = App.getContext().getResources().getString(R.string.t20);
        else if (type == MatchType.MATCH_TYPE_FIRST_CLASS)
            typeStr = App.getContext().getResources().getString(R.string.first_class);
        return this.typeStr;
    }

    public String getVenue() {
        return venue;
    }

    public boolean hasChannel() {
        return channelLinked;
    }

    public void setChannelIds(ArrayList<String> channelIds) {
        this.channelIds = channelIds;
        // Throws if given null; updateMatch passes the other match's list, which its constructor
        // made non-null.
        if (channelIds.size() > 0) {
            channelLinked = true;
        } else {
            channelLinked = false;
        }
    }

    public void setCurrentBatsManList(ArrayList<Batsman> batsmenList) {
        this.currentBatsmen = batsmenList;
    }

    public void setCurrentBowlerList(ArrayList<Bowler> bowlerList) {
        this.currentBowlers = bowlerList;
    }

    /**
     * Throws on a null key, because equals is called on it.
     */
    public void setCurrentInningsKey(String currentInningsKey) {
        this.currentInningsKey = currentInningsKey;
        if (currentInningsKey.equals(InningsKey.FIRST_INNINGS.key)) {
            InningsKey inningsKey = InningsKey.FIRST_INNINGS;
        } else if (currentInningsKey.equals(InningsKey.SECOND_INNINGS.key)) {
            InningsKey inningsKey = InningsKey.SECOND_INNINGS;
        } else if (currentInningsKey.equals(InningsKey.THIRD_INNINGS.key)) {
            InningsKey inningsKey = InningsKey.THIRD_INNINGS;
        } else if (currentInningsKey.equals(InningsKey.LAST_INNINGS.key)) {
            InningsKey inningsKey = InningsKey.LAST_INNINGS;
        }
    }

    public void setFirstBattingTeamKey(String firstBattingTeamKey) {
        this.firstBattingTeamKey = firstBattingTeamKey;
    }

    public void setId(String matchId) {
        this.matchId = matchId;
    }

    public void setMatchStatusOverview(int matchStatusOverview) {
        this.matchStatusOverview = matchStatusOverview;
    }

    public void setRecentOverSummaries(HashMap<Integer, BowlingFigures> recentOverSummaries) {
        this.recentOverSummaries = recentOverSummaries;
    }

    public void setScores(ArrayList<Innings> scores) {
        this.scores = scores;
        setScoresInMap();
    }

    /**
     * Adds or replaces by innings id and never removes, so an id missing from a newer list keeps
     * its old entry; with duplicate ids the later innings in the list wins.
     */
    public void setScoresInMap() {
        for (Innings inning : scores) {
            scoresHashmap.put(inning.getInningId(), inning);
        }
    }

    public void setStartTime(String startTime) {

    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * An unknown code leaves both status and sort rank as they were. The rank differs from the
     * code: LIVE (code 2) gets rank 1 so live matches sort ahead of upcoming (rank 2) and
     * completed (rank 3).
     */
    public void setStatus(int status) {
        if (status == MatchStatus.COMPLETED.value) {
            this.status = MatchStatus.COMPLETED;
            setStatusForSorting(3);
        } else if (status == MatchStatus.LIVE.value) {
            this.status = MatchStatus.LIVE;
            setStatusForSorting(1);
        } else if (status == MatchStatus.UPCOMING.value) {
            this.status = MatchStatus.UPCOMING;
            setStatusForSorting(2);
        }
        ShareHelper.errorLog(Match.class.getSimpleName(), " status " + status);
    }

    public void setStatusForSorting(int statusForSorting) {
        this.statusForSorting = statusForSorting;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public void setTeamList(ArrayList<SportsTeam> teamList) {
        this.teamList = teamList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTossInfo(TossDecision inNingsDecision) {
        this.tossInfo = inNingsDecision;
    }

    /**
     * Only the TEST, ODI and T20 codes are mapped; any other code leaves type unchanged.
     */
    public void setType(int matchType) {
        if (matchType == MatchType.ODI.value) {
            this.type = MatchType.ODI;
        } else if (matchType == MatchType.T20.value) {
            this.type = MatchType.T20;
        } else if (matchType == MatchType.TEST.value) {
            this.type = MatchType.TEST;
        }
    }

    public void setVenue(String place) {
        this.venue = place;
    }

    /**
     * Copies the fields that change during play: status text, scores, innings key, overview index,
     * overs and channels. Title, venue, teams, start time, status and type are not copied. Toss
     * info is taken only if this match has none, so the first toss kept stays. The first-batting
     * key comes through the other match's getter, so its toss info takes priority over its stored
     * key.
     */
    public void updateMatch(Match match) {
        setStatusMsg(match.getStatusMsg());
        setScores(match.getScores());
        setCurrentInningsKey(match.getCurrentInningsKey());
        setMatchStatusOverview(match.getMatchStatusOverview());
        // The source's overs are copied into this match's own list, which is then re-sorted.
        addOvers(match.getRecentOverList());
        setChannelIds(match.getChannelIds());

        if (getTossInfo() == null && match.getTossInfo() != null) {
            this.setTossInfo(match.getTossInfo());
        }
        if (!TextUtils.isEmpty(match.getFirstBattingTeamKey())) {
            setFirstBattingTeamKey(match.getFirstBattingTeamKey());
        }
    }


    public enum MatchStatus {
        UPCOMING(1),
        LIVE(2),
        COMPLETED(3);

        public final int value;

        MatchStatus(int value) {
            this.value = value;
        }
    }

    /**
     * The int value is private, so outside code matches on these constants, and setType is the
     * only way to map a raw code.
     */
    public enum MatchType {
        TEST(1),
        ODI(2),
        T20(3),
        MATCH_TYPE_LIST_A(4),
        MATCH_TYPE_FIRST_CLASS(5),
        MATCH_TYPE_T20_ALL(6);

        private final int value;

        MatchType(int value) {
            this.value = value;
        }
    }

    public enum InningsKey {
        FIRST_INNINGS("a_1"),
        SECOND_INNINGS("b_1"),
        THIRD_INNINGS("a_2"),
        LAST_INNINGS("b_2");

        public final String key;

        InningsKey(String key) {
            this.key = key;
        }
    }

    public static class OverOrderComparator implements Comparator<Over> {
        @Override
        public int compare(Over over1, Over over2) {
            // Returns 1 when over2 has the larger number, placing higher over numbers first, so
            // the list is newest first.
            return over2.getOverNumber() > over1.getOverNumber() ? 1
                    : (over2.getOverNumber() < over1.getOverNumber() ? -1 : 0);
        }
    }
}
