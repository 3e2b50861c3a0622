/*
 * Holds one bowler's scorecard row. setBallCount stores the raw ball count and also derives the
 * over text from it, while economy, maiden, wickets and runs are stored exactly as set.
 * getItemType always returns a fixed 4, which differs from Batsman's default of 2.
 */
package com.lantazo.ring.sports.scorecard;

import com.lantazo.ring.sports.model.ScoreItem;

public class Bowler implements ScoreItem {

    private String name;       //Name
    private String shortName;  //Short Name
    /**
     * Display text such as "3.4", not a number.
     */
    private String overCount;  //Over Count
    private int ballCount;
    private int maiden;
    private int wickets;       //Wickets
    private int runs;          //Give Run
    private double economy;    //Economy
    private String key;        //Unique Key to Map player Score
    private boolean bowling;   //Bowling Or Not

    /**
     * Splits balls into whole overs and leftover balls at six per over: 14 balls gives 14/6 = 2
     * and 14%6 = 2, so "2.2"; 6 balls gives "1.0".
     */
    private String toOverString(int ballCount) {
        int onlyBall = ballCount % 6;
        int onlyOver = ballCount / 6;
        return onlyOver + "." + onlyBall;
    }

    public double getEconomy() {
        return economy;
    }

    public int getMaiden() {
        return maiden;
    }

    public String getName() {
        return name;
    }

    public String getOverCount() {
        return overCount;
    }

    public int getRuns() {
        return runs;
    }

    public int getWickets() {
        return wickets;
    }

    public boolean isBowling() {
        return bowling;
    }

    /**
     * Keeps overCount in step with ballCount; a later direct setOverCount call replaces the
     * derived text without changing ballCount.
     */
    public void setBallCount(int ballCount) {
        this.ballCount = ballCount;
        setOverCount(toOverString(ballCount));
    }

    public void setBowling(boolean bowling) {
        this.bowling = bowling;
    }

    public void setEconomy(double economy) {
        this.economy = economy;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMaiden(int maiden) {
        this.maiden = maiden;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOverCount(String overCount) {
        this.overCount = overCount;
    }

    public void setRuns(int runs) {
        this.runs = runs;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setWickets(int wickets) {
        this.wickets = wickets;
    }

    @Override
    public String toString() {
        return "BowlerDTO{" +
                "name='" + name + '\'' +
                ", shortName='" + shortName + '\'' +
                ", overCount='" + overCount + '\'' +
                ", ballCount=" + ballCount +
                ", maiden=" + maiden +
                ", wickets=" + wickets +
                ", runs=" + runs +
                ", economy=" + economy +
                ", key='" + key + '\'' +
                '}';
    }

    @Override
    public int getItemType() {
        return 4;
    }
}
