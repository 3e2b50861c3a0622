/*
 * Serializable holder of a single tag key; toString returns that key, which is the text list
 * widgets display.
 */
package com.lantazo.ring.ui.adapters;

import java.io.Serializable;

public class TagSuggestion implements Serializable {
private String key;

public String getKey() {
	return key;
}
public void setKey(String key) {
	this.key = key;
}
public String toString(){
	  return key;
}
public void setWeight(long l) {
	
}
}
