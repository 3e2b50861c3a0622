/*
 * Builds server URLs for studio assets and for the frame and audio list endpoints. Image paths go
 * into a d2 folder chosen from the display density, so each screen class fetches its own asset
 * size. List URLs carry a cnty parameter taken from the user profile's mobile dialing code, passed
 * through ShareHelper.urlEncode.
 */
package app.studio.url;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ServerUrls;

import app.friends.UserHelper;

public class StudioUrls {

	/**
	 * Public, mutable prefixes shared by getADDImageUrl and getExtendedUrl.
	 */
	public static String mdpiDir = "d2/mdpi/";
	public static String hdpiDir = "d2/hdpi/";
	public static String xhdpiDir = "d2/xhdpi/";
	public static String xxhdpiDir = "d2/xxhdpi/";
	public static String xxxhdpiDir = "d2/xxxhdpi/";
	public static String pngExtension = ".png";
	public static String gifExtension = ".gif";

	/**
	 * Maps density to a folder the same way getExtendedUrl does, but prefixes the ringstudio root.
	 * For example, 1.5 picks hdpi, 2.625 matches no range and gets xhdpi, and 3.5 picks xxhdpi.
	 */
	public static String getADDImageUrl(String imageFileName) {
		float screenDensity = App.getContext().getResources().getDisplayMetrics().density;
		String fileLocationToBitmap = "";
		ShareHelper.errorLog("Resolution:", screenDensity + "");
		String rootDir = ServerUrls.getStickerMarketResourceUrl() + "/ringStore/StoreImageHandler/ringstudio/";
		String imageFileLocation = "";
		// The exact match means a density such as 0.75 falls through to the xhdpi default.
		if (screenDensity == 1.0f) {
			imageFileLocation = mdpiDir + imageFileName;
		} else if (screenDensity > 1.0f && screenDensity <= 1.5) {
			imageFileLocation = hdpiDir + imageFileName;
		} else if (screenDensity > 1.5 && screenDensity <= 2.0f) {
			imageFileLocation = xhdpiDir + imageFileName;
		} else if (screenDensity >= 3.0 && screenDensity < 4.0) {
			imageFileLocation = xxhdpiDir + imageFileName;
		} else if (screenDensity >= 4.0f) {
			imageFileLocation = xxxhdpiDir + imageFileName;
		} else {
			imageFileLocation = xhdpiDir + imageFileName;
		}
		fileLocationToBitmap = rootDir + imageFileLocation;
		return fileLocationToBitmap;
	}

	/**
	 * The name and extension are appended unencoded, so callers escape spaces themselves.
	 */
	public static String getAudioDownloadUrl(String audioFileName, String fileExtention) {
		String downloadUrl = ServerUrls.getStickerMarketResourceUrl() + "ringStore/StoreImageHandler/audio/" + audioFileName + fileExtention;
		return downloadUrl;
	}

	public static String getAudioListUrl() {
		return ServerUrls.getStickerMarketApiUrl() + "/dubsmash/GetList?cnty=" + ShareHelper.urlEncode("AUDIOLIST", UserHelper.getInstance(App.getContext()).getUserProfile().getMobileDialingCode());
	}

	// Picks the density-specific folder; densities not matched fall back to xhdpi.
	public static String getExtendedUrl(String fileName, String extention) {
		// Returns only the relative folder plus file name; getFrameImageUrl adds the server root.
		// For example, density 4.0 with ("abc", ".gif") gives "d2/xxxhdpi/abc.gif".
		float xdense = App.getContext().getResources().getDisplayMetrics().density;
		String fileLocation = "";
		ShareHelper.errorLog("Resolution:", xdense + "");
		if (xdense == 1.0f) {
			fileLocation = mdpiDir + fileName + extention;
		} else if (xdense > 1.0f && xdense <= 1.5) {
			fileLocation = hdpiDir + fileName + extention;
		} else if (xdense > 1.5 && xdense <= 2.0f) {
			fileLocation = xhdpiDir + fileName + extention;
		} else if (xdense >= 3.0 && xdense < 4.0) {
			fileLocation = xxhdpiDir + fileName + extention;
		} else if (xdense >= 4.0f) {
			fileLocation = xxxhdpiDir + fileName + extention;
		} else {
			fileLocation = xhdpiDir + fileName + extention;
		}
		return fileLocation;
	}

	/**
	 * The frame folder is joined directly to getStickerMarketResourceUrl(), with no slash added
	 * here.
	 */
	public static String getFrameImageUrl(String extendedName, String fileExtention) {
		return ServerUrls.getStickerMarketResourceUrl() + "ringStore/StoreImageHandler/frame/" + getExtendedUrl(extendedName, fileExtention);
	}

	public static String getFrameListUrl() {
		return ServerUrls.getStickerMarketApiUrl() + "frame/GetList?cnty=" + ShareHelper.urlEncode("FramListUrl", UserHelper.getInstance(App.getContext()).getUserProfile().getMobileDialingCode());
	}
}
