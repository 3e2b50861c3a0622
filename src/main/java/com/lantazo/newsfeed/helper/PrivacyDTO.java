/*
 * Turns a privacy code into a display name and icon resource. Code 1 means only me, 15 means
 * friends, and anything else means public. Setting the id always refreshes the name and icon.
 * Strings come from the App context, so it must be available.
 */
package com.lantazo.newsfeed.helper;

import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

import java.io.Serializable;

public class PrivacyDTO implements Serializable{

	private int privacyId;
	private String privacyName;
	private int privacyImageResourceId;
	
	/**
	 * The default is public, code 25.
	 */
	public PrivacyDTO(){
		this.privacyId = 25;
		this.privacyName = App.getContext().getString(R.string.feed_privacy_public_str);
		privacyImageResourceId = R.drawable.write_status_icon_public;
	}
	
	
	/**
	 * A code of 0 is treated as public, 25. Any other code is kept as is, and unknown codes still
	 * show the public name and icon.
	 */
	public PrivacyDTO(int privecyId){
		if(privecyId == 0){
			setPrivecyId(25);
		}else{
			setPrivecyId(privecyId);
		}
	}
	
	
	// 1: only me, 15: friends, anything else: public
	private void updatePrivacyFields(){
		if(privacyId == 1){
			privacyName = App.getContext().getString(R.string.feed_privacy_only_me_str);
			privacyImageResourceId = R.drawable.write_status_icon_only_me;			
		} else if(privacyId == 15){
			privacyName = App.getContext().getString(R.string.feed_privacy_friends_str);
			privacyImageResourceId = R.drawable.write_status_icon_friends;
		} else {
			privacyName = App.getContext().getString(R.string.feed_privacy_public_str);
			privacyImageResourceId = R.drawable.write_status_icon_public;
		}
	}
	
	public int getPrivacyImageResourceId() {
		return privacyImageResourceId;
	}
	
	public int getPrivecyId() {
		return privacyId;
	}
	
	public String getPrivecyName() {
		return privacyName;
	}
	
	/**
	 * Resolves the name and icon again from the new code.
	 */
	public void setPrivecyId(int privecyId) {
		this.privacyId = privecyId;
		updatePrivacyFields();
	}

}
