package com.lantazo.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.friends.UserHelper;
import com.lantazo.ring.ShareHelper;
import com.lantazo.wallet.WalletUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthResponseParser {

	
	public static class AuthDetails implements Serializable{
		public String countryCode;
		public String dialingCode;
		public String mobileNumber;
		public String userName;
		public String email;
		public String profileImage;
		public String token;
		public String ringId;
		public String fullName;
		public String userPassword;
		public boolean isEnabled = false;
		public int statusCode = 0;
		public int actionType;
		public int verifiedMark;
		public int responseCode = 0;
		public boolean isDownloadMandatory = false;
		public String downloadMandatoryMessage = "";
		public String errorMessage = "";
		
		public String getMobileWithDialingCode(){
			return (!TextUtils.isEmpty(dialingCode) && !TextUtils.isEmpty(mobileNumber)) ? (dialingCode+mobileNumber):null;
		}
		
		public void resetDownloadMandatoryVars(){
			isDownloadMandatory = false;
			downloadMandatoryMessage = "";
		}
	}
	
	public static class DownloadDetails{
		/** To handle download version mandatory **/
		public boolean isMandatory = false;
		public String mandatoryMessage = "";
	}
		
	public static class RecoverOption implements Serializable{
		public String optionOne;
		public String optionTwo;
		public String optionThree;
		public String mainOption;
		public int optionCount;
		
		public static RecoverOption getRecoverOption(JSONObject jsonObject){
			RecoverOption recoverOption = new RecoverOption();
			recoverOption.optionCount = 0;
			try {
				recoverOption.mainOption = jsonObject.getString("5");
				if(jsonObject.has("1"))
				{
					recoverOption.optionOne = jsonObject.getString("1");
					++recoverOption.optionCount;
				}
				if(jsonObject.has("2"))
				{
					recoverOption.optionTwo = jsonObject.getString("2");
					++recoverOption. optionCount;
				}
			} catch (Exception e) {
				recoverOption = null;
			} 
			
			return recoverOption;
		}
	}
	
	private static void parseCommonAuthDetails(AuthDetails authDetails, JSONObject jObj) throws JSONException {
		if(authDetails!=null) {
			if(jObj.has(ApiKeys.downloadMandatory))
				authDetails.isDownloadMandatory = jObj.getBoolean(ApiKeys.downloadMandatory);
			else authDetails.isDownloadMandatory = false;
			
			if(jObj.has(ApiKeys.versionMessage))
				authDetails.downloadMandatoryMessage = jObj.getString(ApiKeys.versionMessage);
		}
	}
	
	public static void parseAndGetDownloadMandatoryDetails(DownloadDetails downloadDetails, JSONObject jObj) throws JSONException{
		if(downloadDetails!=null) {
			if(jObj.has(ApiKeys.downloadMandatory))
				downloadDetails.isMandatory = jObj.getBoolean(ApiKeys.downloadMandatory);
			else downloadDetails.isMandatory = false;
			
			if(jObj.has(ApiKeys.versionMessage))
				downloadDetails.mandatoryMessage = jObj.getString(ApiKeys.versionMessage);
		}
	}
	
	public static boolean parseAuthDetails(Context context, String result, AuthDetails authDetails, boolean shouldSavePortInPrefs) throws JSONException{
		JSONObject jObj = new JSONObject(result);
		
		parseCommonAuthDetails(authDetails, jObj);
		boolean isSuccess = jObj.getBoolean("success");
		if(isSuccess) {
			if (authDetails != null) {
				authDetails.ringId = jObj.getString("ringID");
				authDetails.verifiedMark = jObj.optInt("vm");
				authDetails.actionType = jObj.getInt("actionType");
			}
			if(shouldSavePortInPrefs) {
				if(jObj.has("ringID")) PrefsManager.putLong("pref_u_r_id", Long.parseLong(jObj.getString("ringID")));
				PrefsManager.putString("authServerIP", jObj.getString("authServerIP"));
				PrefsManager.putInt("comPort", jObj.getInt("comPort"));
			}
		} else {
			if(jObj.has("mg")) authDetails.errorMessage = jObj.getString("mg");
			authDetails.responseCode = jObj.getInt("rc");
		}
		return isSuccess;
	}
	public static boolean parseAuthSignInPortDetails(Context context, String result, AuthDetails authDetails, boolean shouldSavePortInPrefs)throws Exception {
		
		JSONObject jObj = new JSONObject(result);
		
		parseCommonAuthDetails(authDetails, jObj);
		boolean isSuccess = jObj.getBoolean("success");
		if(isSuccess) {
			if (authDetails != null && jObj.has("ringID")) {
				authDetails.ringId = jObj.getString("ringID");
    		}
			if(shouldSavePortInPrefs) {
				if(jObj.has("ringID")) PrefsManager.putLong("pref_u_r_id", Long.parseLong(jObj.getString("ringID")));
				PrefsManager.putString("authServerIP", jObj.getString("authServerIP"));
				PrefsManager.putInt("comPort", jObj.getInt("comPort"));
			}
		} else {
			authDetails.responseCode = jObj.getInt("rc");
			if(authDetails.responseCode == 404) {
				/* 404 error is due to constants version mismatch , need to fetch again */
				ServerUrls.resetBaseRAC();//Reset constants version so that we can fetch the same on our next attempt
				throw new Exception("Constant version mismatch. Need to fetch BaseRAC");
			} else if(jObj.has("mg")) 
				authDetails.errorMessage = jObj.getString("mg");
		}
		return isSuccess;
	}
	
	public static interface SocialMediaResultListener
	{
		public void onSocialMediaResult(boolean isSuccess, AuthDetails authDetails);
	}
	
	public static void referralWorkAfterSignUp(String tag, Activity activity) {
		String uIdReferredWithThis = PrefsManager.getString("pref_lst_sgnp_uId_rfr", null);
		if (uIdReferredWithThis != null) {
			String currentUserId = UserHelper.getInstance(activity.getApplicationContext()).getUserIdentity();
			
			if (uIdReferredWithThis.equals(currentUserId)) {
				// Show the sign up bonus if its data is saved, otherwise ask for a referrer
				String bonusData = PrefsManager.getString("pref_lst_sgnp_bns_data", "");
				
				if (!"".equals(bonusData) && !TextUtils.isEmpty(bonusData)) {
					PrefsManager.removePref("pref_lst_sgnp_bns_data");
					try {
						WalletUtils.showNewUserBonusReceivedDialog(tag, activity, bonusData);
						return;
					} catch (Exception e) {
						ShareHelper.printStackTrace(tag, e);
					}
				}

				WalletUtils.showAddReferrerDialog(activity);
			}

			PrefsManager.removePref("pref_lst_sgnp_uId_rfr");
		}
	}
	
	public static void showHttpParamsLog(String tag, String url, HashMap<String, String> jsonBody){
		if(ShareHelper.isDebugOn()){
			String logText = "url = " +url + "\n";
			for(Map.Entry<String, String> temp : jsonBody.entrySet()){
				logText += temp.getKey() + " = " + temp.getValue() +"\n"; 
			}
			ShareHelper.debugLog(tag, logText);
		}
	}
}
