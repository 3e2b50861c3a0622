/*
 * Two agent kinds, each carrying a fixed integer code read through getValue.
 */
package com.lantazo.ring.nrbagent;

import java.io.Serializable;

public enum AgentType implements Serializable {
	COUNTRYWIDE(1),
	NRB(2);

	AgentType(int value){
		this.value = value;
	}

	private int value;

	public int getValue() {
		return value;
	}
}
