package com.lantazo.ring.sports.scorecard;

import java.io.Serializable;

public class TossDecision implements Serializable{
    private String win="";    // A Win OR B Win
    private String decision=""; //First Bat Or First Bowl
    private String battingChoice="bat";
    private String teamA="a";       //A Team Key
    private String teamB="b";       //B Team Key

    /**
     * Returns the key of the team batting first. The winner bats when the decision equals "bat",
     * otherwise the other team bats. Win "b" with "bowl" gives "a". A win matching neither key
     * gives "".
     */
    public String getBattingTeamKey(){
        if (win.equals(teamA)){
            return decision.equals(battingChoice)?teamA:teamB;
        }else if (win.equals(teamB)){
            return decision.equals(battingChoice)?teamB:teamA;
        }
        return "";
    }

    public void setDecision(String decision) {
        this.decision = decision;
    }

    public void setWin(String win) {
        this.win = win;
    }
}
