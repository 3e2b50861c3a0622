/*
 * Holds one batsman's scorecard row as plain fields that callers fill through setters and read
 * back through getters. It reports an item type through ScoreItem's getItemType; the type defaults
 * to 2, but the int constructor can store any value. Strike rate is kept as given, not computed
 * from runs and balls. The only derived output is the comma-joined names taken from the stored
 * player list.
 */
package com.lantazo.ring.sports.scorecard;

import com.lantazo.ring.sports.Player;
import com.lantazo.ring.sports.model.ScoreItem;

import java.util.ArrayList;

public class Batsman implements ScoreItem {
    private String name;                                        //Name
    private String shortName;                                   //Short Name
    private int run;                                            //Total Run
    private int fourCount;                                      //Four Count
    private int sixCount;                                       //six Count
    private int ballPlayed;                                     //Ball Count
    private int dotsCount;                                      //Dots Count
    private double strikeRate;                                  //Strike Rate
    private String outStr;                                      //Dismissed string
    private String key;                                         //Unique Key to Map player score
    private boolean dismissed;                                  //Dismissed Or Not
    private boolean striker;
    /**
     * Starts empty, not null. setToBatsmanList can replace it with null, which
     * getToBatsmanListAsString treats like an empty list.
     */
    private ArrayList<Player> toBatsmanList= new ArrayList<>(); //List where toBatsman Where Added

    /**
     * Set to 2 here and again by the no-arg constructor; Batsman(int) replaces it, and getItemType
     * returns whatever is stored.
     */
    private int itemType=2;

    public Batsman() {
        itemType = 2;
    }

    public int getBallPlayed() {
        return ballPlayed;
    }

    public int getFourCount() {
        return fourCount;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getName() {
        return name;
    }

    public String getOutStr() {
        return outStr;
    }

    public int getRun() {
        return run;
    }

    public int getSixCount() {
        return sixCount;
    }

    public double getStrikeRate() {
        return strikeRate;
    }

    /**
     * Joins player names with commas and no trailing separator: names A and B give "A,B", one name
     * gives "A", and a null or empty list gives an empty string.
     */
    public String getToBatsmanListAsString(){
        String str="";
        if (toBatsmanList!=null && toBatsmanList.size()>0){
            for (int i=0;i<toBatsmanList.size();i++){
                // The comma is left out only after the last element.
                str+=toBatsmanList.get(i).getName()+(i==toBatsmanList.size()-1?"":",");
            }
        }
        return str;
    }

    public boolean isStriker() {
        return striker;
    }

    public void setBallPlayed(int ballPlayed) {
        this.ballPlayed = ballPlayed;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    public void setFourCount(int fourCount) {
        this.fourCount = fourCount;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOutStr(String outStr) {
        this.outStr = outStr;
    }

    public void setRun(int run) {
        this.run = run;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setSixCount(int sixCount) {
        this.sixCount = sixCount;
    }

    public void setStrikeRate(double strikeRate) {
        this.strikeRate = strikeRate;
    }

    public void setStriker(boolean striker) {
        this.striker = striker;
    }

    public void setToBatsmanList(ArrayList<Player> toBatsmanList) {
        this.toBatsmanList = toBatsmanList;
    }

    @Override
    public String toString() {
        return "BatsManDTO{" +
                "name='" + name + '\'' +
                ", shortName='" + shortName + '\'' +
                ", fourCount=" + fourCount +
                ", sixCount=" + sixCount +
                ", ballPlayed=" + ballPlayed +
                ", dotsCount=" + dotsCount +
                ", strikeRate=" + strikeRate +
                ", outStr='" + outStr + '\'' +
                ", key='" + key + '\'' +
                ", isDismissed=" + dismissed +
                '}';
    }

    public Batsman(int itemType) {
        this.itemType = itemType;
    }
}
