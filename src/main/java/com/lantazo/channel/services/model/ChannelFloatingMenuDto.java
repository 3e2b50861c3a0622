/*
 * Groups a category's name and id with an image list, an interval, a horizontal sort value, an
 * update time and a current position starting at 0.
 */
package com.lantazo.channel.services.model;

import java.util.ArrayList;

public class ChannelFloatingMenuDto {

    private int currentPosition = 0;

    private String catName;
    private int catId;
    private ArrayList<String> imageList;
    private int interval;
    private int horizontalSortValue;
    private long imageChangerUpdateTime;
}
