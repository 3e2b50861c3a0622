/*
 * Null-safe emptiness checks for ArrayList: a null list counts as empty, so isNotEmpty is always
 * the exact negation of isEmpty.
 */
package com.lantazo.utils;

import java.util.ArrayList;

public class ArrayListUtils {

	public static boolean isEmpty(ArrayList list) {
        return list == null || list.isEmpty();
    }
	
	public static boolean isNotEmpty(ArrayList list) {
        return list != null && !list.isEmpty();
    }
}
