package com.lantazo.ring.pages;

/**
 * "subscType" values of a follow reply (action 296) that mean the page is followed, the same
 * codes as PageInfo.SUBC_SUBSCRIBED and PageInfo.NONE_TYPE.
 */
public final class SubscriptionType {
	public static final int FOLLOWING = 0;
	public static final int SUBSCRIBED = 2;

	private SubscriptionType() {
	}
}
