/*
 * A serializable scorecard row that reports which view type renders it.
 */
package com.lantazo.ring.sports.model;

import java.io.Serializable;

public interface ScoreItem extends Serializable {
  public int getItemType();
}
