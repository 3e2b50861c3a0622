/*
 * Holds two public static int values, 1 and 2, which any code can reassign.
 */
package com.lantazo.model;

import java.io.Serializable;

public class ConstantsHolder implements Serializable {
    public static int VALUE_ONE = 1;
    public static int VALUE_TWO = 2;
}
