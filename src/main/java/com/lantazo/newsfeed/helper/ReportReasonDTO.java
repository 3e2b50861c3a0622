/*
 * Serializable pair of a report reason id and its text, with equality based on the id alone.
 */
package com.lantazo.newsfeed.helper;

import java.io.Serializable;

public class ReportReasonDTO implements Serializable{

	private int id;
	private String reason = "";

	/**
	 * Copies only the reason text; the id stays as it was.
	 */
	public void copy(ReportReasonDTO newDTO){
		this.reason = newDTO.reason;
	}
	
	/**
	 * Two objects are equal when their ids match, whatever their reason text.
	 */
	@Override
	public boolean equals(Object right) {
		ReportReasonDTO newDTO = (ReportReasonDTO)right;
		return id == newDTO.id;
	}

	public int getId() {
		return id;
	}

	public String getReason() {
		return reason;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
	
	
}
