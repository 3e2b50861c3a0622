/*
 * Lists the three ad modes: without ads, single ads, or multiple ads.
 */
package com.lantazo.newsfeed.menu;

public enum AdType{
	WITHOUT_ADS, SINGLE_ADS, MULTIPLE_ADS;
}
