/*
 * Live-streaming user with celebrity fields: home city, a uId string and vote state. It overrides
 * the profile type with a fixed default of 6 and the vote count with its own total. The image URL
 * is built by putting the image server base URL in front of the inherited profile image path.
 */
package com.lantazo.newsfeed.celebrity;

import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.utils.ServerUrls;

public class CelebrityUserDTO extends LiveStreamingUserDTO {
	private int profileType = 6;
	private String homeCity = "";
	private boolean voteByMe;
	private long totalVote;
	private String uId = "";

	public String getHomeCity() {
		return homeCity;
	}

	@Override
	public int getItemType() {
		return super.getItemType();
	}

	public String getProfileImagePath() {
		return ServerUrls.getImageServerBaseUrl() + super.getProfileImgUrl();
	}

	@Override
	public int getProfileType() {
		return profileType;
	}

	public String getUId() {
		return uId;
	}

	@Override
	public long getVoteCount() {
		return totalVote;
	}

	public boolean isVoteByMe() {
		return voteByMe;
	}

	public void setHomeCity(String homeCity) {
		this.homeCity = homeCity;
	}

	public void setTotalVote(long totalVote) {
		this.totalVote = totalVote;
	}

	public void setUId(String uId) {
		this.uId = uId;
	}

	/**
	 * Copies only the vote flag and total from another instance; other fields stay as they were.
	 */
	public void updateDTO(CelebrityUserDTO other) {
		voteByMe = other.isVoteByMe();
		totalVote = other.getVoteCount();
	}

	public void voteByMe(int isVote) {
		// 1 marks the user as voted; any other value clears the flag.
		this.voteByMe = isVote == 1;
	}
}
