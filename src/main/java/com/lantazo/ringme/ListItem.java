package com.lantazo.ringme;

/**
 * Lets one list mix row kinds told apart by getType.
 */
public interface ListItem {
    ItemType getType();
}
