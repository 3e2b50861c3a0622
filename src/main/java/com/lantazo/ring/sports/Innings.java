/*
 * Serializable holder for one innings: batting team name, runs, wickets, overs and its scoreboard
 * rows, all filled through setters. Match indexes its innings by getInningId, so that id is the
 * lookup key.
 */
package com.lantazo.ring.sports;

import com.lantazo.ring.sports.model.ScoreItem;

import java.io.Serializable;
import java.util.ArrayList;

public class Innings implements Serializable {
    private String teamName;
    private int teamRun;
    private int teamWicket;
    private String inningId;
    /**
     * Overs are held as a float and set as a whole through setTeamOver.
     */
    private float teamOver;

    /**
     * Null until setScoreBoardItems is called, and the getter returns the stored list itself.
     */
    private ArrayList<ScoreItem> scoreBoardItems;

    public String getInningId() {
        return inningId;
    }

    public ArrayList<ScoreItem> getScoreBoardItems() {
        return scoreBoardItems;
    }

    public String getTeamName() {
        return teamName;
    }

    public float getTeamOver() {
        return teamOver;
    }

    public int getTeamRun() {
        return teamRun;
    }

    public int getTeamWicket() {
        return teamWicket;
    }

    public void setInningId(String inningId) {
        this.inningId = inningId;
    }

    public void setScoreBoardItems(ArrayList<ScoreItem> scoreBoardItems) {
        this.scoreBoardItems = scoreBoardItems;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setTeamOver(float overNumber) {
        this.teamOver = overNumber;
    }

    public void setTeamRun(int teamRun) {
        this.teamRun = teamRun;
    }

    public void setTeamFlag(String teamFlagUrl) {

    }

    public void setTeamWicket(int teamWicket) {
        this.teamWicket = teamWicket;
    }
}
