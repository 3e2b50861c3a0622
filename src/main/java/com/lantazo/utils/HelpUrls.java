/*
 * Supplies help and policy page addresses as non-final static string literals, plus a base-URL
 * accessor.
 */
package com.lantazo.utils;

public class HelpUrls {

	/**
	 * Delegates on every call to ServerUrls.getImageServerBaseUrl, so the result follows that
	 * method instead of a stored value.
	 */
	public static String FETCH_BASEURL() {
		return ServerUrls.getImageServerBaseUrl();
	}

	public static String infoMobileUrl = "http://app.example/info-mobile.html";
	public static String privacyPageUrl = "https://media.app.example/index.php?c=pages&appid=8&pagename=privacy";
	public static String faqUrl = "https://media.app.example/index.php?c=faq&appid=8";

	public static String walletPrivacyUrl = "https://media.app.example/index.php?c=pages&appid=8&pagename=walletprivacy";
	public static String coinExchangeUrl = "https://media.app.example/index.php?c=pages&appid=8&pagename=coinexchange";
	public static String highlightsUrl = "https://media.app.example/index.php?c=pages&appid=8&pagename=highlights";
	public static String troubleshootUrl = "https://media.app.example/index.php?c=pages&appid=+8&pagename=troubleshoot#";
	public static String liveBroadcastInfoUrl = "https://media.app.example/index.php?c=pages&appid=8&pagename=livebroadcastinfo";
}
