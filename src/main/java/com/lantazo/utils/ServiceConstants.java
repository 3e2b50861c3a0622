package com.lantazo.utils;

/**
 * Key names of the special-event replies. Each one reads the same map entry as the
 * {@link ApiKeys} field it is set from.
 */
public class ServiceConstants {

	public static String TAG_SUCCESS = ApiKeys.success;
	public static String TAG_SEQUENCENUMBER = ApiKeys.sequence;
	public static String TAG_FULL_NAME = ApiKeys.firstName;
	public static String TAG_PROFILE_IMAGE = ApiKeys.profileImage;
	public static String TAG_UNIVERSITY = ApiKeys.uniqueUserId;
	public static String specialRoom = ApiKeys.specialRoom;
}
