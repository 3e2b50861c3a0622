/*
 * The row kinds a ListItem can report.
 */
package com.lantazo.ringme;

public enum ItemType {
    CONTACT_ITEM, HEADER, LOADING;

}
