/*
 * Holds one call rate and formats it for display. A rate of zero becomes "Free"; any other rate
 * becomes value, currency name and unit, so 2.5 with the defaults gives "2.5 Gold Coin / min".
 */
package com.lantazo.ring.ui.callrate;

public class CallRate{
	private int rateId;
	private double callRate;
	private String currencyName="Gold Coin";
	private String unit="min";
	/**
	 * Uses fixed currency and unit text and ignores the fields. For example, 1.5f gives "1.5 Gold
	 * Coin / min" and 0 gives "Free".
	 */
	public static String getFormatedCallRateFromCallCharge(float callCharge) {
		if(callCharge == 0){
			return "Free";	
		}
		else{
		return callCharge + " Gold Coin / min";
		}
	}
	public double getCallRate() {
		return callRate;
	}
	public String  getFormatedCallChargeRate(){
		if(callRate == 0){
			return "Free";	
		}
		else{
		return callRate + " " + currencyName + " / " + unit;
		}
		
	}
	public int getId() {
		return rateId;
	}

	public void setCallRate(double callRate) {
		this.callRate = callRate;
	}

	public void setCurrencyName(String currencyName) {
		this.currencyName = currencyName;
	}

	public void setId(int id) {
		this.rateId = id;
	}
}
