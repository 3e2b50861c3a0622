/*
 * Holds runs, whole overs and wickets as a Serializable value with plain getters and setters;
 * overs is an int, so it cannot hold a part-over.
 */
package com.lantazo.ring.sports.scorecard;

import java.io.Serializable;

public class BowlingFigures implements Serializable {
  private   int runs;
  private int overs;
  private int wicket;

    public int getOvers() {
        return overs;
    }

    public int getRuns() {
        return runs;
    }

    public int getWicket() {
        return wicket;
    }

    public void setOvers(int overs) {
        this.overs = overs;
    }

    public void setRuns(int runs) {
        this.runs = runs;
    }

    public void setWicket(int wicket) {
        this.wicket = wicket;
    }
}
