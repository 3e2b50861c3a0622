/*
 * Turns JSON responses of a cricket match API into the app's model objects: match lists,
 * incremental match summaries, live updates, scorecards, squads, overs, players and teams. The
 * list, summary and update parsers share the per-item parsers parsePlayer, parseTeam, parseScore
 * and parseOver, and write into a Match that is either passed in or created per array entry. Most
 * methods catch exceptions, log them through ShareHelper and return whatever was built before the
 * failure, so a missing required key cuts parsing short instead of propagating. Optional keys fall
 * back to the defaults of the opt calls.
 */
package com.lantazo.ring.sports;

import android.text.TextUtils;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.sports.model.ScoreItem;
import com.lantazo.ring.sports.scorecard.Batsman;
import com.lantazo.ring.sports.scorecard.Bowler;
import com.lantazo.ring.sports.scorecard.BowlingFigures;
import com.lantazo.ring.sports.scorecard.TossDecision;
import com.lantazo.utils.ApiKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportApiParser {
    public static String TAG = "SportApiParser";

    /**
     * Builds the flat list a scorecard view shows, in this order: a type 1 header, one Batsman per
     * battingCard entry, one Batsman of type 5 carrying the to-bat players, then a type 3 header
     * and one Bowler per bowlingCard entry. Each section is skipped when its array is absent or
     * empty, so an empty object yields an empty list. A non-object array element throws
     * JSONException to the caller.
     */
    public static ArrayList<ScoreItem> getScoreBoardItems(String langCode, JSONObject jsonObject) throws JSONException {
        ArrayList<ScoreItem> items = new ArrayList<>();

        JSONArray batsmanArray = jsonObject.optJSONArray("battingCard");
        if (batsmanArray != null && batsmanArray.length() > 0) {
            // The list is still empty here, so inserting at index 0 is the same as appending.
            items.add(0, new ScoreItem() {
                @Override
                public int getItemType() {
                    return 1;
                }
            });

            for (int i=0; i < batsmanArray.length(); i++) {
                Batsman batsman = parseBatsManDTO(langCode, batsmanArray.getJSONObject(i));
                items.add(batsman);
            }
        }

        // parse to batsman list
        JSONArray toBatList = jsonObject.optJSONArray("toBatList");
        if (toBatList != null && toBatList.length() > 0) {
            ArrayList<Player> players = new ArrayList<>();
            for (int i=0; i < toBatList.length(); i++) {
                // parsePlayer returns null for an entry missing key or name, and that null is
                // added to the list as it is.
                players.add(parsePlayer(langCode, toBatList.getJSONObject(i)));
            }
            if (players.size() > 0) {
                // A single Batsman constructed with 5 holds the whole to-bat list rather than one
                // batsman's figures.
                Batsman batsman = new Batsman(5);
                batsman.setToBatsmanList(players);
                items.add(batsman);
            }
        }

        JSONArray bowlingArray = jsonObject.optJSONArray("bowlingCard");
        if (bowlingArray != null && bowlingArray.length() > 0) {
            items.add(new ScoreItem() {
                @Override
                public int getItemType() {
                    return 3;
                }
            });


            for (int i=0; i < bowlingArray.length(); i++) {
                Bowler bowler = parseBowlerDTO(bowlingArray.getJSONObject(i));
                items.add(bowler);
            }
        }
        return items;
    }

    /**
     * Missing numeric keys give optInt's 0, and a missing strike_rate gives optDouble's NaN. An
     * exception thrown by a setter is logged, and the batsman is returned with the fields set
     * before it.
     */
    public static Batsman parseBatsManDTO(String langCode, JSONObject jsonObject) {
        Batsman batsman = new Batsman();
        try {
            batsman.setName(jsonObject.optString("name", ""));
            batsman.setShortName(jsonObject.optString("short_name", ""));
            batsman.setRun(jsonObject.optInt("runs"));
            batsman.setBallPlayed(jsonObject.optInt("balls"));
            batsman.setFourCount(jsonObject.optInt("fours"));
            batsman.setSixCount(jsonObject.optInt("sixes"));
            batsman.setStrikeRate(jsonObject.optDouble("strike_rate"));
            batsman.setDismissed(jsonObject.optBoolean("dismissed"));
            batsman.setKey(jsonObject.optString("key"));
            batsman.setStriker(jsonObject.optBoolean("isStriker", false));
            batsman.setOutStr(jsonObject.optString("outStr", ""));
        } catch (Exception e) {
            ShareHelper.printStackTrace(langCode, e);
        }
        return batsman;
    }

    /**
     * Same mapping for a bowler but with no catch; overs are kept as the string from Overs,
     * defaulting to "0", alongside a separate integer ball count.
     */
    public static Bowler parseBowlerDTO(JSONObject jsonObject) {
        Bowler bowler = new Bowler();
        bowler.setName(jsonObject.optString("name", ""));
        bowler.setShortName(jsonObject.optString("short_name", ""));
        bowler.setOverCount(jsonObject.optString("Overs", "0"));
        bowler.setBallCount(jsonObject.optInt("balls"));
        bowler.setWickets(jsonObject.optInt("wickets"));
        bowler.setRuns(jsonObject.optInt("runs"));
        bowler.setEconomy(jsonObject.optDouble("economy"));
        bowler.setKey(jsonObject.optString("key"));
        bowler.setMaiden(jsonObject.optInt("maiden"));
        bowler.setBowling(jsonObject.optBoolean("isBowling", false));
        return bowler;
    }

    /**
     * Copies the mtInfo fields into an existing match. matchtyp is read as a string and parsed, so
     * a non-numeric value throws NumberFormatException after the id is set. The catch then leaves
     * status, title, venue, start time and overview unchanged. A missing stts defaults to 2.
     */
    public static void parseMatchInfo(JSONObject  jsonObject, Match match) {
        try {
            match.setId(jsonObject.optString("matchID", ""));
            match.setType(Integer.parseInt(jsonObject.optString("matchtyp", "1")));
            match.setStatus(jsonObject.optInt("stts", 2));
            match.setTitle(jsonObject.optString("ttl", ""));
            match.setStatusMsg(jsonObject.optString("sttsMsg", ""));
            match.setVenue(jsonObject.optString("venue", ""));
            match.setStartTime(jsonObject.optLong("startTime", 0));
            match.setStartTime(jsonObject.optString("startTimeStr", ""));
            match.setMatchStatusOverview(jsonObject.optInt("sttsOverview"));
        } catch (Exception ex) {
            ShareHelper.printStackTrace(TAG, ex);
        }
    }

    /**
     * Parses a match list found under mtList or, failing that, under data; with neither, the null
     * array throws inside the try and an empty list is returned. Each entry needs mtInfo, mtScore
     * and teamInfo; a missing one stops the loop, and the matches parsed so far are returned.
     */
    public static ArrayList<Match> parseMatchListJson(String language,JSONObject jsonObject) {
        ArrayList<Match> matches = new ArrayList<>();

        try {
            JSONArray mtMatchArray = null;
            if (jsonObject.has("mtList"))
                mtMatchArray = jsonObject.getJSONArray("mtList");
            else if (jsonObject.has("data"))
                mtMatchArray = jsonObject.getJSONArray("data");

            for (int n = 0; n < mtMatchArray.length(); n++) {
                Match match = new Match();
                JSONObject obj = mtMatchArray.getJSONObject(n);

                // parse match info
                JSONObject mtInfo = obj.getJSONObject("mtInfo");
                // Toss info is set on every entry, so a match without tossInfo gets null.
                match.setTossInfo(parseTossInfo(mtInfo));

                // first batting team key
                match.setFirstBattingTeamKey(obj.optString("first_batting", "a"));

                // parse channel id list if present
                JSONArray channelIdArray = obj.optJSONArray("chnlIds");
                // setChannelIds is called only when at least one channel id was read.
                if (channelIdArray != null && channelIdArray.length() > 0) {
                    ArrayList<String> channelIds = new ArrayList<>();
                    for (int i=0; i < channelIdArray.length(); i++) {
                        channelIds.add(channelIdArray.getString(i));
                    }

                    if (channelIds.size() > 0) {
                        match.setChannelIds(channelIds);
                    }
                }

                parseMatchInfo(mtInfo, match);

                //Parse Overview Score
                JSONArray mtOverviewScore = obj.getJSONArray("mtScore");

                match.setCurrentInningsKey(obj.optString("crntIngskey", "a_1"));
                ArrayList<Innings> mMtScoreList = new ArrayList<Innings>();

                // parse innings overview score
                for (int i = 0; i < mtOverviewScore.length(); i++) {
                    mMtScoreList.add(parseScore(language, mtOverviewScore.getJSONObject(i)));
                }
                if (mMtScoreList.size() > 0) {
                    match.setScores(mMtScoreList);
                }

                JSONArray teamInfoArray = obj.getJSONArray("teamInfo");
                ArrayList<SportsTeam> tempTeams = new  ArrayList<SportsTeam>();
                for (int k = 0; k < teamInfoArray.length(); k++) {
                    tempTeams.add(parseTeam(language, teamInfoArray.getJSONObject(k), null));
                }

                // Teams are reordered by first batting team only when more than one innings
                // exists. processTeamList then needs at least two teams; fewer make it throw,
                // which ends the loop.
                if (mMtScoreList.size() > 1) {
                    match.setTeamList(processTeamList(tempTeams, match.getFirstBattingTeamKey()));
                } else {
                    match.setTeamList(tempTeams);
                }
                
                // Overs are optional; entries whose over number fails to parse come back null and
                // are dropped by the check below.
                JSONArray overSummeryArray = obj.optJSONArray("overDtList");
                if(overSummeryArray != null){
                    ArrayList<Over> tempOverSummeries = new ArrayList<Over>();
                    
                    for(int l = 0; l < overSummeryArray.length(); l++){
                        Over over = parseOver(language, overSummeryArray.getJSONObject(l));
                        if(over != null) {
                            tempOverSummeries.add(over);
                        }
                    }
                    if(tempOverSummeries.size() > 0) {
                        match.addOvers(tempOverSummeries);
                    }
                }

                matches.add(match);
            }
        } catch (Exception ex) {
            ShareHelper.printStackTrace(language, ex);
        }
        
        return matches;
    }

    /**
     * Updates only the status overview, and only when the response reports success and its matchID
     * equals the match's id; a missing sttsOverview sets 0.
     */
    public static void parseMatchStatusOverview(String language, JSONObject jsonObject, Match match) {
        if(jsonObject.optBoolean(ApiKeys.success)) {
            String matchId = jsonObject.optString("matchID","");
            if(match != null && matchId != null && match.getId().equals(matchId)) {
                try {
                    JSONObject mtStatus = jsonObject.getJSONObject("mtStatus");
                    int stOverview = mtStatus.optInt("sttsOverview", 0);
                    match.setMatchStatusOverview(stOverview);
                } catch (Exception ex) {
                    ShareHelper.printStackTrace(language, ex);
                }
            }
        }
    }
    
    /**
     * Applies a summary onto an existing match, changing only the parts the response contains,
     * except the current innings key, which is reset to a_1 when absent. Teams are replaced only
     * when isFromFirstTime is true, so later refreshes keep the team list and its order. Returns
     * the same match it was given.
     */
    public static Match parseMatchSummary(String language, JSONObject jsonObject, Match match, boolean isFromFirstTime) throws JSONException {
        JSONObject mtInfo = jsonObject.optJSONObject("mtInfo");
        // If "mtInfo" is absent, any earlier toss info is left as it was.
        if (mtInfo != null) {
            match.setTossInfo(parseTossInfo(mtInfo));
        }

        match.setCurrentInningsKey(jsonObject.optString("crntIngskey", "a_1"));
		if(mtInfo != null) {
			parseMatchInfo(mtInfo, match);
		}

        if (isFromFirstTime) {
            JSONArray teamInfoArray = jsonObject.optJSONArray("teamInfo");
            if (teamInfoArray != null && teamInfoArray.length() > 0) {
                ArrayList<SportsTeam> tempTeams = new  ArrayList<SportsTeam>();
                for (int k = 0; k < teamInfoArray.length(); k++) {
                    tempTeams.add(parseTeam(language, teamInfoArray.getJSONObject(k), null));
                }
                match.setTeamList(tempTeams);
            }
        }

        JSONArray mtOverviewScore = jsonObject.optJSONArray("mtScore");
        if (mtOverviewScore != null && mtOverviewScore.length() > 0) {
            ArrayList<Innings> mMtScoreList = new ArrayList<Innings>();
            // parse innings overview score
            for (int i = 0; i < mtOverviewScore.length(); i++) {
                mMtScoreList.add(parseScore(language, mtOverviewScore.getJSONObject(i)));
            }
            if (mMtScoreList.size() > 0) {
                match.setScores(mMtScoreList);
            }
        }

        JSONArray overSummeryArray = jsonObject.optJSONArray("overDtList");
        if(overSummeryArray != null && overSummeryArray.length() > 0){
            ArrayList<Over> tempOverSummeries = new ArrayList<Over>();

            for(int l = 0; l < overSummeryArray.length(); l++){
                Over over = parseOver(language, overSummeryArray.getJSONObject(l));
                if(over != null) {
                    tempOverSummeries.add(over);
                }
            }
            if(tempOverSummeries.size() > 0) {
                match.addOvers(tempOverSummeries);
            }
        }

        // Current batsmen and bowlers are replaced only when their arrays are non-empty; an absent
        // or empty array leaves the previous ones in place.
        JSONArray batsmanArray = jsonObject.optJSONArray("crntBatsman");
        if(batsmanArray != null && batsmanArray.length() > 0){
            ArrayList<Batsman> tempBatsmen = new ArrayList<Batsman>();
            for(int m = 0; m <batsmanArray.length(); m++){
                tempBatsmen.add(parseBatsManDTO(language, batsmanArray.getJSONObject(m)));
            }
            if(tempBatsmen.size() > 0) {
                match.setCurrentBatsManList(tempBatsmen);
            }
        }

        JSONArray bowlerArray = jsonObject.optJSONArray("crntBowler");
        if(bowlerArray != null && bowlerArray.length() > 0) {
            ArrayList<Bowler> tempBowlers = new ArrayList<Bowler>();

            for(int n = 0; n < bowlerArray.length(); n++) {
                tempBowlers.add(parseBowlerDTO(bowlerArray.getJSONObject(n)));
            }
            if(tempBowlers.size() > 0) {
                match.setCurrentBowlerList(tempBowlers);
            }
        }

        // Recent overs are keyed by over number, so two entries with the same number leave only
        // the later one.
        JSONArray recentOversArray = jsonObject.optJSONArray("rcntOvers");
        if(recentOversArray != null && recentOversArray.length() > 0){
            HashMap<Integer, BowlingFigures> tempFigures = new HashMap<Integer, BowlingFigures>();

            for(int k = 0; k < recentOversArray.length(); k++){
                JSONObject figureObject = recentOversArray.getJSONObject(k);
                BowlingFigures figure = new BowlingFigures();
                figure.setRuns(figureObject.optInt("runs", 0));
                figure.setOvers(figureObject.optInt("overs", 0));
                figure.setWicket(figureObject.optInt("wickets", 0));
                tempFigures.put(figure.getOvers(), figure);
            }

            if(tempFigures.size() > 0) {
                match.setRecentOverSummaries(tempFigures);
            }
        }

        return match;
    }

    /**
     * Returns null when over is missing or not an integer. If overdt fails afterwards, the over
     * keeps the balls read so far. The balls are then sorted by position from highest to lowest,
     * so positions 1, 2, 3 end as 3, 2, 1.
     */
    public static Over parseOver(String language, JSONObject jsonObject){
        Over over = null;
        try {
            over = new Over(jsonObject.getInt("over"));
            JSONArray ballArray = jsonObject.getJSONArray("overdt");
            for (int i = 0; i < ballArray.length(); i++) {
                over.addBallToOver(new BallScore(ballArray.getString(i)));
            }
        }catch (Exception ex){
            ShareHelper.printStackTrace(language, ex);
        }
        if (over != null) {
            over.sortByballIndex();
        }
        return over;
    }

    /**
     * Returns null when key or name is missing, or when a roles array has more than three entries,
     * since the fixed three-slot array then overflows. Fewer roles leave trailing zeros, so [1]
     * gives roles {1,0,0} and the role key "100". Without a roles array, setRoles is not called.
     */
    public static Player parsePlayer(String language, JSONObject jsonObject) {
        Player player;
        Player _p;
        try {
            _p = new Player(jsonObject.getString("key"));
            _p.setName(jsonObject.getString("name"));
            _p.setShortName(jsonObject.optString("short_name"));
            _p.setProfileImage(jsonObject.optString("image"));

            JSONArray roleArray = jsonObject.optJSONArray("roles");
            if (roleArray != null) {
                int[] roles = new int[3];
                for (int i=0; i < roleArray.length(); i++){
                    roles[i] = roleArray.getInt(i);
                }
                _p.setRoles(roles);
            }

            player = _p;
        } catch (Exception ex) {
            player = null;
            ShareHelper.printStackTrace(language, ex);
        }
        return player;
    }

    /**
     * ingskey is read first and is required. When it is missing, the exception skips every setter
     * and an empty Innings is returned rather than null. A missing overs value gives NaN from
     * optDouble, cast to a float NaN.
     */
    public static Innings parseScore(String language, JSONObject overviewScoreObj) {
        Innings score = new Innings();
        try {
            score.setInningId(overviewScoreObj.getString("ingskey"));
            score.setTeamName(overviewScoreObj.optString("tName"));
            score.setTeamRun(overviewScoreObj.optInt("runs"));
            score.setTeamWicket(overviewScoreObj.optInt("wickets"));
            score.setTeamOver((float) overviewScoreObj.optDouble("overs"));
        } catch (Exception ex) {
            ShareHelper.printStackTrace(language, ex);
        }
        return score;
    }

    /**
     * Builds one team per mtSquad entry, with its players flagged as captain or keeper by id. When
     * the team's playing_xi lists exactly eleven ids, only those players are kept, in playing_xi
     * order; otherwise every parsed player is kept in response order. A missing mtSquad or players
     * array ends parsing and returns the teams completed before it.
     */
    public static ArrayList<SportsTeam> parseSquad(String language, JSONObject jsonObject) {
        ArrayList<SportsTeam> teams = new ArrayList<>();
        try {
            JSONArray mtSquardObjArray = jsonObject.getJSONArray("mtSquad");
            if (mtSquardObjArray != null) {
                for (int i = 0; i < mtSquardObjArray.length(); i++) {
                    JSONObject aSquardObj = mtSquardObjArray.getJSONObject(i);
                    LinkedHashMap<String, Player> playingPlayers = new LinkedHashMap<>();
                    // parseTeam fills playingPlayers with the eleven ids mapped to null, and
                    // leaves it empty when playing_xi is absent or has another length.
                    SportsTeam team = parseTeam(language, aSquardObj, playingPlayers);

                    String captain = aSquardObj.optString("captain", "");
                    String keeper = aSquardObj.optString("keeper", "");
                    // These overwrite the captain and keeper that parseTeam set from the same
                    // keys; absent keys become empty strings, which the isEmpty checks below
                    // exclude from matching.
                    team.setCaptain(captain);
                    team.setKeeper(keeper);



                    JSONArray playerArray = aSquardObj.getJSONArray("players");
                    if (playerArray != null) {
                        ArrayList<Player> players = new ArrayList<>();
                        for (int j=0; j < playerArray.length(); j++) {
                            Player player = parsePlayer(language, playerArray.getJSONObject(j));
                            if (player != null) {
                                if (!TextUtils.isEmpty(team.getCaptain()) && team.getCaptain().equals(player.getPlayerId())) {
                                    player.setIsCaptain(true);
                                }
                                if (!TextUtils.isEmpty(team.getKeeper()) && team.getKeeper().equals(player.getPlayerId())) {
                                    player.setIsKeeper(true);
                                }

                                // with a known playing eleven only those players are kept
                                if (playingPlayers.size() == 11) {
                                    if (playingPlayers.containsKey(player.getPlayerId())) {
                                        playingPlayers.put(player.getPlayerId(), player);
                                    }
                                } else {
                                    players.add(player);
                                }

                            }
                        }

                        // Duplicate ids in playing_xi shrink the map below eleven, so this falls
                        // back to the full list. An id in the eleven with no matching player keeps
                        // a null value in the result.
                        if (playingPlayers.size() == 11) {
                            team.setPlayers(new ArrayList<>(playingPlayers.values()));
                        } else {
                            team.setPlayers(players);
                        }

                    }
                    teams.add(team);
                }
            }
        } catch (Exception ex) {
            ShareHelper.printStackTrace(language, ex);
        }
        return teams;
    }

    /**
     * Reads the team's identity fields; teamkey is required, and when it is missing the catch
     * returns a team with none of them set. A map that is passed in is filled with the playing
     * eleven's ids first, but only if playing_xi has exactly eleven entries.
     */
    public static SportsTeam parseTeam(String language, JSONObject jsonObject, LinkedHashMap<String, Player> playingPlayers) {
        SportsTeam team = new SportsTeam();

        try {
            // get playing xi
            if (playingPlayers != null && jsonObject.has("playing_xi")) {
                JSONArray playingXiArray = jsonObject.optJSONArray("playing_xi");
                if (playingXiArray != null && playingXiArray.length() == 11) {
                    for (int i=0; i < playingXiArray.length(); i++) {
                        playingPlayers.put(playingXiArray.getString(i), null);
                    }
                }
            }

            team.setId(jsonObject.getString("teamkey"));
            team.setName(jsonObject.optString("name"));
            team.setShortName(jsonObject.optString("short_name"));
            team.setFlag(jsonObject.optString("image"));

            team.setCaptain(jsonObject.optString("captain"));
            team.setKeeper(jsonObject.optString("keeper"));
        } catch (Exception ex) {
            ShareHelper.printStackTrace(language, ex);
        }

        return team;
    }

    /**
     * Returns null when tossInfo is absent or not an object; won and decision default to empty
     * strings.
     */
    public static TossDecision parseTossInfo(JSONObject jsonObject) {
        try {
            if (jsonObject.has("tossInfo")) {
                JSONObject tossInfoObject = jsonObject.getJSONObject("tossInfo");
                TossDecision tossDecision = new TossDecision();
                tossDecision.setWin(tossInfoObject.optString("won", ""));
                tossDecision.setDecision(tossInfoObject.optString("decision", ""));
                return tossDecision;
            }
        } catch (Exception ex) {
            ShareHelper.printStackTrace(TAG, ex);
        }

        return null;
    }

    /**
     * Applies a live update: status fields when mtStatus is present, new overs when overDtList is
     * present, and the current innings score when crntIngs is present. A missing ingskey inside
     * crntIngs throws after status and overs were already applied, leaving the innings untouched.
     */
    public static void parseUpdateMatch(String language, Match match, JSONObject jsonObject) {
        try {
            JSONObject statusObject = jsonObject.optJSONObject("mtStatus");
            if (statusObject != null) {
                match.setMatchStatusOverview(statusObject.optInt("sttsOverview"));
				match.setStatusMsg(statusObject.optString("sttsMsg", ""));
				match.setStatus(statusObject.optInt("stts"));
            }

            JSONArray overSummeryArray = jsonObject.optJSONArray("overDtList");
            if(overSummeryArray != null){
                ArrayList<Over> tempOverSummeries = new ArrayList<Over>();

                for(int l = 0; l < overSummeryArray.length(); l++){
                    Over over = parseOver(language, overSummeryArray.getJSONObject(l));
                    if(over != null) {
                        tempOverSummeries.add(over);
                    }
                }
                if(tempOverSummeries.size() > 0) {
                    match.addOvers(tempOverSummeries);
                }
            }

            JSONObject crntIngsObject = jsonObject.optJSONObject("crntIngs");
            if (crntIngsObject != null) {
                String ingsKey = crntIngsObject.getString("ingskey");
                // The match's innings are looked up by ingsKey. An existing one has runs, wickets
                // and overs overwritten, an unknown key appends a new innings with no team name,
                // and with no innings at all a one-entry list is set.
                HashMap<String, Innings> map = match.getScoresHashmap();
                if (map.size() > 0) {
                    if (map.containsKey(ingsKey)) {
                        Innings innings = map.get(ingsKey);
                        innings.setTeamRun(crntIngsObject.optInt("runs"));
                        innings.setTeamWicket(crntIngsObject.optInt("wickets"));
                        innings.setTeamOver((float) crntIngsObject.optDouble("overs"));

                    } else { // new innings is added
                        ArrayList<Innings> mMtScoreList = match.getScores();
                        Innings innings = new Innings();
                        innings.setInningId(ingsKey);
                        innings.setTeamRun(crntIngsObject.optInt("runs"));
                        innings.setTeamWicket(crntIngsObject.optInt("wickets"));
                        innings.setTeamOver((float) crntIngsObject.optDouble("overs"));
                        mMtScoreList.add(innings);
                        match.setScores(mMtScoreList);
                    }
                } else {
                    ArrayList<Innings> scoreList = new ArrayList<>();
                    Innings innings = new Innings();
                    innings.setInningId(ingsKey);
                    innings.setTeamRun(crntIngsObject.optInt("runs"));
                    innings.setTeamWicket(crntIngsObject.optInt("wickets"));
                    innings.setTeamOver((float) crntIngsObject.optDouble("overs"));
                    scoreList.add(innings);
                    match.setScores(scoreList);
                }
            }
        } catch (Exception ex) {
            ShareHelper.printStackTrace(language, ex);
        }
    }

    /**
     * Requires matchID; only a non-empty id equal to the match's id applies the three status
     * fields, and missing numeric fields set 0.
     */
    public static void parseUpdateMatchStatus(Match match, JSONObject jsonObject) {
        try {
            String matchId = jsonObject.getString("matchID");
            if (!TextUtils.isEmpty(matchId) && match.getId().equals(matchId)) {
                match.setMatchStatusOverview(jsonObject.optInt("sttsOverview"));
                match.setStatusMsg(jsonObject.optString("sttsMsg", ""));
                match.setStatus(jsonObject.optInt("stts"));
            }
        } catch (Exception ex) {
            ShareHelper.printStackTrace(TAG, ex);
        }
    }

    /**
     * Orders the first two teams so the first batting team comes first, by testing whether
     * firstBattingTeamKey starts with the first team's id. With ids a and b and key b, team b is
     * placed first. Extra teams are dropped, and fewer than two throw IndexOutOfBoundsException.
     */
    public static ArrayList<SportsTeam> processTeamList(ArrayList<SportsTeam> teams, String firstBattingTeamKey) {
        ArrayList<SportsTeam> sortedTeams = new ArrayList<>(2);
        SportsTeam team1 = teams.get(0);
        SportsTeam team2 = teams.get(1);

        if (firstBattingTeamKey.startsWith(team1.getId())) {
            sortedTeams.add(0, team1);
            sortedTeams.add(1, team2);
        } else {
            sortedTeams.add(0, team2);
            sortedTeams.add(1, team1);
        }
        return sortedTeams;
    }
   
}
