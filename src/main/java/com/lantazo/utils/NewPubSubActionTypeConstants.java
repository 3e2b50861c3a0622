package com.lantazo.utils;

/**
 * Key names of the community, cash-out and referral requests. It is the same key table as
 * {@link ApiKeys}; the names below are the ones only these requests spell.
 */
public class NewPubSubActionTypeConstants extends ApiKeys {

	public static String START = "st";
	public static String APP_ID = "appId";
	public static String REF_USER_TABLE_ID = "refUtId";
	public static String REF_APP_ID = "refAppId";
	public static String REFER_TYPE = referralType;
	public static String MEMBER_TYPE = memberType;
	public static String OFFER_TYPE = offerType;
	public static String REQUEST_TYPE = "reqTyp";
	public static String CASHOUT_ID = "cashoutId";
	public static String METHOD_ID = "paymentMethodId";
	public static String AMOUNT = "amnt";
	public static String MOBILE_NUMBER = mobile;
	public static String DIALING_CODE = mobileDeviceCode;
}
