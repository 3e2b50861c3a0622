/*
 * Serializable holder for a team's name, short name, flag, captain, keeper and players. The
 * constructor sets every string except id to an empty string and creates an empty player list.
 * Setting the flag also builds a full image URL from ServerUrls, which the slider adapter uses to
 * load the team's flag image.
 */
package com.lantazo.ring.sports;

import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ServerUrls;

import java.io.Serializable;
import java.util.ArrayList;

public class SportsTeam implements Serializable {
    private String id;
    private String name;
    private String shortName;
    private String flag;

    private String flagWithPrefix;
    private String captain;
    private String keeper;
    private ArrayList<Player> players;

    public SportsTeam() {
        name = "";
        shortName = "";
        flag = "";
        flagWithPrefix = "";
        captain = "";
        keeper = "";
        players = new ArrayList<Player>();
    }

    public String getCaptain() {
        return captain;
    }

    public String getFlag() {
        return flag;
    }

    public String getFlagWithPrefix() {
        return flagWithPrefix;
    }

    public String getId() {
        return id;
    }

    public String getKeeper() {
        return keeper;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Player> getPlayers() {
        return players;
    }

    public String getShortName() {
        return shortName;
    }

    public void setCaptain(String captain) {
        this.captain = captain;
    }

    /**
     * The stored URL is the image server base URL, then the team flags path, then the flag value,
     * joined with no separator added here.
     */
    public void setFlag(String flag) {
        this.flag = flag;
        String imageURl = ServerUrls.getImageServerBaseUrl() + ServerUrls.getTeamFlagsUrl() + flag;
        this.setFlagWithPrefix(imageURl);
    }

    /**
     * Calling this after setFlag overrides the URL that setFlag built.
     */
    public void setFlagWithPrefix(String flagWithPrefix) {
        this.flagWithPrefix = flagWithPrefix;
        ShareHelper.errorLog("TEAM", "flagWithPrefix " + flagWithPrefix);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKeeper(String keeper) {
        this.keeper = keeper;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlayers(ArrayList<Player> players) {
        this.players = players;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
