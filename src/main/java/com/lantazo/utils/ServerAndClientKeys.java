package com.lantazo.utils;

/**
 * Key names of the live-streaming replies, under the names the live screens read. Each one reads
 * the same map entry as the {@link ApiKeys} field it is set from.
 */
public class ServerAndClientKeys {

	public static String SUCCESS = ApiKeys.success;
	public static String INFORMATION = ApiKeys.information;
	public static String IS_STATUS = ApiKeys.isStatus;
	public static String USER_ID = ApiKeys.userId;
	public static String MY_COIN = ApiKeys.myCoin;
	public static String GIFT_COIN = ApiKeys.giftCoin;
	public static String TOTAL_COIN = ApiKeys.totalCoin;
	public static String GOLD_COIN = ApiKeys.goldCoin;
	public static String PROFILE_NAME = ApiKeys.name;
	public static String PROFILE_IMAGE = ApiKeys.profileImage;
}
