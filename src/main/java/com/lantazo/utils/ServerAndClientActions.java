package com.lantazo.utils;

/**
 * Short key names of the channel replies: AS is the success flag and SEQN the "part/total"
 * sequence string. Each one reads the same map entry as the {@link ApiKeys} field it is set from.
 */
public class ServerAndClientActions {

	public static String AS = ApiKeys.success;
	public static String SEQN = ApiKeys.sequence;
}
