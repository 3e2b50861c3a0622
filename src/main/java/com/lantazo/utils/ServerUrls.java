package com.lantazo.utils;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.HttpParser;
import com.lantazo.ringagent.R;

import org.json.JSONObject;

/**
 * Server urls fetched from the auth server and cached in the preferences.
 */
public class ServerUrls {
	
	private static boolean resetPrefsIfVersionChanged(String tag) {
		// Clear the cached server urls when the app version changed
		try {
			int prevVersionCode = PrefsManager.getInt("pref_Prev_Ver_code", -1);
			PackageInfo packageInfo = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
			
			int versionCode = packageInfo.versionCode;
			
			if (versionCode == prevVersionCode) {
				return false;
			}
			
			PrefsManager.removePref("pref_Base_Url");
			PrefsManager.removePref("pref_Image_Base_Url");
			PrefsManager.removePref("pref_Image_Resource_Base_Url");
			PrefsManager.removePref("pref_Sticker_Market_Api_Url");
			PrefsManager.removePref("pref_Sticker_Market_Resource_Url");
			PrefsManager.removePref("pref_Vod_Base_Url");
			PrefsManager.removePref("pref_Vod_Resource_Base_Url");
			PrefsManager.removePref("pref_RingID_Official_Utid");
			PrefsManager.removePref("pref_web_url");
			PrefsManager.removePref("pref_payment_gateway_url");
			PrefsManager.removePref("pref_glbl_payment_url");
			PrefsManager.removePref("pref_team_flags");
			PrefsManager.removePref("pref_displayable_digits");
			PrefsManager.removePref("pref_Constant_Version");
			PrefsManager.removePref("pref_ad_server_base_url");
			PrefsManager.removePref("pref_product_share_url_prefix");
			PrefsManager.removePref("pref_product_share_url_postfix");
			PrefsManager.removePref("pref_category_image_url_prefix");
			PrefsManager.removePref("pref_product_image_url_prefix");
			PrefsManager.removePref("pref_mg_email_id_postfix");
			PrefsManager.putInt("pref_Prev_Ver_code", versionCode);
			
			return true;
		} catch (Exception e) {
			ShareHelper.printStackTrace(tag, e);
			
			PrefsManager.removePref("pref_Base_Url");
			PrefsManager.removePref("pref_Image_Base_Url");
			PrefsManager.removePref("pref_Image_Resource_Base_Url");
			PrefsManager.removePref("pref_Sticker_Market_Api_Url");
			PrefsManager.removePref("pref_Sticker_Market_Resource_Url");
			PrefsManager.removePref("pref_Vod_Base_Url");
			PrefsManager.removePref("pref_Vod_Resource_Base_Url");
			PrefsManager.removePref("pref_RingID_Official_Utid");
			PrefsManager.removePref("pref_web_url");
			PrefsManager.removePref("pref_payment_gateway_url");
			PrefsManager.removePref("pref_glbl_payment_url");
			PrefsManager.removePref("pref_team_flags");
			PrefsManager.removePref("pref_displayable_digits");
			PrefsManager.removePref("pref_Constant_Version");
			PrefsManager.removePref("pref_ad_server_base_url");
			PrefsManager.removePref("pref_product_share_url_prefix");
			PrefsManager.removePref("pref_product_share_url_postfix");
			PrefsManager.removePref("pref_category_image_url_prefix");
			PrefsManager.removePref("pref_product_image_url_prefix");
			PrefsManager.removePref("pref_mg_email_id_postfix");
			
			return true;
		}
	}

	public static boolean isAppUpdated(String tag) {
		boolean appUpdated = true;
		try {
			
			int prevVersionCode = PrefsManager.getInt("pref_Prev_Ver_code", -1);
			PackageInfo packageInfo = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
			
			int versionCode = packageInfo.versionCode;
			if (versionCode == prevVersionCode) {
				appUpdated = PrefsManager.getBoolean("pref_App_Updated", true);
			} else {
				PrefsManager.putBoolean("pref_App_Updated", true);
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(tag, e);
		}
		
		return appUpdated;
	}
	
	public static void resetAppUpdateInfo(String tag) {
		PrefsManager.putBoolean("pref_App_Updated", false);
	}
	
	public static boolean isDontHaltCommunication() {
		return PrefsManager.getBoolean("prefDontHaltCommunication", true);
	}

	public static void setDontHaltCommunication(boolean dontHaltCommunication) {
		PrefsManager.putBoolean("prefDontHaltCommunication", dontHaltCommunication);
	}
	
	private static String buildConstantsUrl() {
		// The system property "constants.url" points the app at another server, e.g. a local stand-in.
		return System.getProperty("constants.url", "https://auth.company.example/cnstnts") + "?pf=2&v=256&apt=8&pkg=" + App.getContext().getPackageName();
	}
	
	// Fetch All Servers URL from Auth and Save to SharedPreference
	public static String fetchServerUrlWorksSuccess(String tag) {
		boolean mg = resetPrefsIfVersionChanged(tag);
		String mfgName = "";
		
		if (mg || !PrefsManager.hasPref("pref_Constant_Version")) {
			try {
				String url = buildConstantsUrl();
				
				String result = HttpParser.sendHTTPPostRequestToServer(url);
				
				JSONObject jObj = new JSONObject(result);
				boolean isSuccess = jObj.getBoolean(ApiKeys.success);

				if (isSuccess) {
					String baseUrl = jObj.getString("ac");
					String imageBaseUrl = jObj.getString("ims");
					String imageServerResourceBaseUrl = jObj.getString("imsres");
					
					String stm = jObj.getString("stmapi");
					String smrb = jObj.getString("stmres");
					
					String vodBaseUrl = jObj.getString("vodapi");
					String vodResourceBaseUrl = jObj.getString("vodres");
					String web = jObj.getString("web");
					
					String appUpdateUrl = jObj.optString("udtUrl", "");
					String productShareUrlPrefix = jObj.optString("productShareUrlPrefix", "");
					String productShareUrlPostfix = jObj.optString("productShareUrlPostfix", "");
					String categoryImageUrlPrefix = jObj.optString("categoryImageUrlPrefix", "");
					String productImageUrlPrefix = jObj.optString("productImageUrlPrefix", "");
					String mgEmailIdPostfix = jObj.optString("mgEmailIdPostfix", "");

					if (!TextUtils.isEmpty(appUpdateUrl)) {
						setAppUpdateUrl(appUpdateUrl);
					}
					
					String paymentUrl = jObj.getString("pmntUrl");
					String teamFlagsUrl = jObj.getString("teamFlags");
					long officialId = jObj.getLong("utId");
					
					int displayableDigits = jObj.getInt("dd");
					
					int constantVersion = jObj.getInt("cv");
					
					String adServerUrl = jObj.optString("adsc", "http://ads.company.example/");
					
					ShareHelper.infoLog("baseUrl " + baseUrl + " imageServer " + imageBaseUrl + " imageResource " + imageServerResourceBaseUrl + " stickerMarketApiUrl " + stm + " stickerMarketResourceUrl " + smrb + " vodServer " + vodBaseUrl + " vodResource " + vodResourceBaseUrl + " webUrl " + web + " displayableDigit " + displayableDigits + " constantVersion " + constantVersion + " globalPaymentUrl = " + paymentUrl);

					if (baseUrl.length() > 0 && imageBaseUrl.length() > 0) {
						PrefsManager.putString("pref_Base_Url", baseUrl);
						PrefsManager.putString("pref_Image_Base_Url", imageBaseUrl);
						PrefsManager.putString("pref_Image_Resource_Base_Url", imageServerResourceBaseUrl);
						PrefsManager.putString("pref_Sticker_Market_Api_Url", stm);
						PrefsManager.putString("pref_Sticker_Market_Resource_Url", smrb);
						PrefsManager.putString("pref_Vod_Base_Url", vodBaseUrl);
						PrefsManager.putString("pref_Vod_Resource_Base_Url", vodResourceBaseUrl);
						PrefsManager.putLong("pref_RingID_Official_Utid", officialId);
						PrefsManager.putString("pref_web_url", web);
						PrefsManager.putString("pref_glbl_payment_url", paymentUrl);
						PrefsManager.putString("pref_team_flags", teamFlagsUrl);
						PrefsManager.putInt("pref_displayable_digits", displayableDigits);
						PrefsManager.putInt("pref_Constant_Version", constantVersion);
						PrefsManager.putString("pref_ad_server_base_url", adServerUrl);
						PrefsManager.putString("pref_product_share_url_prefix", productShareUrlPrefix);
						PrefsManager.putString("pref_product_share_url_postfix", productShareUrlPostfix);
						PrefsManager.putString("pref_category_image_url_prefix", categoryImageUrlPrefix);
						PrefsManager.putString("pref_product_image_url_prefix", productImageUrlPrefix);
						PrefsManager.putString("pref_mg_email_id_postfix", mgEmailIdPostfix);
					}
				} else {
					if(jObj.has("mg")) {
						mfgName = jObj.getString("mg");
					}
				}
			} catch (Exception e) {
				ShareHelper.printStackTrace(tag, e);
				
				mfgName = App.getContext().getString(R.string.serverCommunicationFailed);
			}
		}
		
		return mfgName;
	}
	
	public static String getImageServerUploadBaseUrl() {
		return PrefsManager.getString("pref_Image_Base_Url", "");
	}
	
	public static String getStickerMarketResourceUrl() {
		return PrefsManager.getString("pref_Sticker_Market_Resource_Url", "");
	}
	
	public static String getVodServerBaseUrl() {
		return PrefsManager.getString("pref_Vod_Base_Url", "");
	}
	
	public static String getVodResServerBaseUrl() {
		return PrefsManager.getString("pref_Vod_Resource_Base_Url", "");
	}
	
	public static String getImageServerBaseUrl() {
		return PrefsManager.getString("pref_Image_Resource_Base_Url", "");
	}
	
	public static String getAudioServerBaseUrl() {
		return PrefsManager.getString("pref_Vod_Resource_Base_Url", "");
	}

	public static String getVideoServerBaseUrl() {
		return PrefsManager.getString("pref_Vod_Resource_Base_Url", "");
	}
	
	public static String getPaymentGatewayUrl() {
		return PrefsManager.getString("pref_glbl_payment_url", "");
	}
	
	public static String getWebUrl() {
		return PrefsManager.getString("pref_web_url", "");
	}
	
	public static String getBaseUrl() {
		return PrefsManager.getString("pref_Base_Url", "");
	}
	
	public static String getStickerMarketApiUrl() {
		return PrefsManager.getString("pref_Sticker_Market_Api_Url", "");
	}

	public static String getTeamFlagsUrl() {
		return PrefsManager.getString("pref_team_flags", "");
	}

	public static int getDisplayableDigits() {
		return PrefsManager.getInt("pref_displayable_digits", 8);
	}

	public static int getConstantVersion() {
		return PrefsManager.getInt("pref_Constant_Version", 0);
	}
	public static String getProductShareUrlPrefix(){
		return PrefsManager.getString("pref_product_share_url_prefix", "https://store.company.example/");
	}
	public static String getProductShareUrlPostfix(){
		return PrefsManager.getString("pref_product_share_url_postfix", ".html");
	}
	public static String getCategoryImageUrlPrefix(){
		return PrefsManager.getString("pref_category_image_url_prefix", "https://store.company.example/");
	}
	public static String getProductImageUrlPrefix(){
		return PrefsManager.getString("pref_product_image_url_prefix", "https://store.company.example/pub/media/catalog/product");
	}

	public static String getMgEmailIdPostfix() {
		return PrefsManager.getString("pref_mg_email_id_postfix", "@company.example");
	}
	
	/**
	 *************builders for upload url ************************
	 */

	public static String getProfileImageUploadURL(){
		return getImageServerUploadBaseUrl()+"ringmarket/ImageUploadHandler";
	}
	
	public static String getCoverImageUploadURL(){
		return getImageServerUploadBaseUrl()+"ringmarket/CoverImageUploadHandler";
	}
	
	public static String getAlbumUploadUrl(){
		return getImageServerUploadBaseUrl()+"ringmarket/AlbumImageUploadHandler";
	}
	
	public static String getAudioUploadUrl(){
		return getVodServerBaseUrl()+"stream/Mp3UploadHandler";
	}
	
	public static String getCommentImageURL(){
		return getImageServerUploadBaseUrl()+"ringmarket/CommentImageHandler";
	}
	
	public static String getCommentVideoURL(){
		return getImageServerUploadBaseUrl()+"ringmarket/CommentMp4Handler";
	}
	
	public static String getCommentAudioURL(){
		return getImageServerUploadBaseUrl()+"ringmarket/CommentMp3Handler";
	}
	
	public static String getCropImageUploadUrl(){
		return getImageServerUploadBaseUrl()+"ipvringmarket/CropImageHandler";
	}
	
	public static String getCloneImageUploadUrl(){
		return getImageServerUploadBaseUrl()+"ipvringmarket/ContentCloneHandler";
	}
	
	public static String getMediaThumbImageUploadURL(){
		return getVodServerBaseUrl()+"stream/ThumbImageHandler";
	}
	
	public static String getVideoUploadUrl(){
		return getVodServerBaseUrl()+"stream/Mp4UploadHandler";
	}
	
	/**
	 *************Pref related to the <b>official account</b> ************************
	 */
	public static String getRingIdOfficialUid(){
		return PrefsManager.getString("pref_RingID_Official_Uid", "");
	}
	
	public static long getRingIdOfficialUtid(){
		return PrefsManager.getLong("pref_RingID_Official_Utid", 0L);
	}
	
	public static String getRingIdOfficialName(){
		return PrefsManager.getString("pref_RingID_Official_Name", "Example Official");
		
	}
	public static Boolean getRingIdOfficialInfoFetched(){
		return PrefsManager.getBoolean("pref_RingID_Official_Info_Fetched", false);
		
	}
	public static String getRingIdOfficialImage(){
		if (PrefsManager.getString("pref_RingID_Official_Image", "").length() == 0) {
			return "";
		} else {
			return getImageServerBaseUrl() + PrefsManager.getString("pref_RingID_Official_Image", "") ;
		}
	}
	
	public static void saveRingIdOfficialInfo(String uid, String name, String imgUrl){
		PrefsManager.putString("pref_RingID_Official_Uid", uid);
		PrefsManager.putString("pref_RingID_Official_Name", name);
		PrefsManager.putString("pref_RingID_Official_Image", imgUrl);
		PrefsManager.putBoolean("pref_RingID_Official_Info_Fetched", true);
	}
	
	/**
	 *************Pref related to <b>Offline-Im</b> ************************
	 */
	public static String getOfflineImIp() {
		return PrefsManager.getString("offline_im_ip", "");
	}

	public static int getOfflineImPort() {
		return PrefsManager.getInt("offline_im_port", 0);
	}

	/**
	 *************Pref related to <b>SessionId</b> ************************
	 */
	public static String getSessionId() {
		return PrefsManager.getString("sessionid", "");
	}
	
	/**
	 *************Pref related to <b>server ips and ports</b> ************************
	 */
	public static String getAuthServerIp() {
		return PrefsManager.getString("authServerIP", "");
	}
	
	public static int getComPort() {
		return PrefsManager.getInt("comPort", 0);
	}
	
	public static String getMarketServerIP(){
		return PrefsManager.getString("marketServerIP", "");
	}
	
	public static int getMarketComPort(){
		return PrefsManager.getInt("marketComPort", 0);
	}
	
	public static int getMarketRegPort(){
		return PrefsManager.getInt("marketRegPort", 0);
	}
	
	public static String getJobServerIP(){
		return PrefsManager.getString("jobServerIP", "");
	}
	
	public static int getJobComPort(){
		return PrefsManager.getInt("jobComPort", 0);
	}
	
	public static int getJobRegPort(){
		return PrefsManager.getInt("jobRegPort", 0);
	}
	
	public static String getLiveChannelServerIP(){
		return PrefsManager.getString("liveChannelServerIP", "");
	}
	
	public static int getLiveChannelComPort(){
		return PrefsManager.getInt("liveChannelComPort", 0);
	}
	
	public static int getLiveChannelRegPort(){
		return PrefsManager.getInt("liveChannelRegPort", 0);
	}
	
	public static boolean isLoggedin(){
		return PrefsManager.getBoolean("pref_is_loggedin", false);
	}
	
	public static boolean isSessionExpire(){
		return PrefsManager.getBoolean("issessionexpire", true);
	}
	
	public static final void setAppUpdateUrl(String url){
		PrefsManager.putString("pref_app_update_url", url);
	}

	
	public static void resetBaseRAC() {
		PrefsManager.removePref("pref_Constant_Version");
	}
}
