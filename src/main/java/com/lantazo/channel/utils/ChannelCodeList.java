/*
 * Holds a public, mutable static array of seventeen integer codes.
 */
package com.lantazo.channel.utils;

public class ChannelCodeList {
	
	public static int[] allowedCodes = { 
			2016, 2019, 2020, 2021, 2022, 2023, 2030, 2032, 2033, 2034, 2050, 2067, 2081, 2088, 2087,
			2077, 2090
			};
	
}
