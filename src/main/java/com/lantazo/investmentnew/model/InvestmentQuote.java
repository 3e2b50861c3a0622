/*
 * Carries a quote for one investment: its name, currency ISO code, initial price, today's rate,
 * and whether a request is pending along with the message to show for it. Callers fill it through
 * the setters and read it back through the getters.
 */
package com.lantazo.investmentnew.model;

public class InvestmentQuote {

	public String getCurnIso() {
		return curnIso;
	}

	public double getInitialPrice() {
		// A NaN initial price is overwritten with 0.0 in the field itself, so this read and every
		// later read return 0.0 until a new price is set.
		if (Double.isNaN(initialPrice)) {
			initialPrice = 0.0;
		}
		return initialPrice;
	}

	public String getInvestmentName() {
		return investmentName;
	}

	public String getPendingOrderMsg() {
		return pendingOrderMsg;
	}

	public double getRateToday() {
		return rateToday;
	}

	public boolean isHasPendingRequest() {
		return hasPendingRequest;
	}

	public void setCanExchange(boolean c) {
	}

	public void setCnvrtMsg(String s) {
	}

	public void setCurnIso(String curnIso) {
		this.curnIso = curnIso;
	}

	public void setHasPendingRequest(boolean h) {
		hasPendingRequest = h;
	}

	public void setInitialPrice(double initialPrice) {
		this.initialPrice = initialPrice;
	}

	public void setInvestmentName(String investmentName) {
		this.investmentName = investmentName;
	}

	public void setPendingOrderMsg(String pendingOrderMsg) {
		this.pendingOrderMsg = pendingOrderMsg;
	}

	public void setRateToday(double rateToday) {
		this.rateToday = rateToday;
	}

	public void setWebUrl(String s) {
	}

	private boolean hasPendingRequest = false;

	private double initialPrice = 0.0;
	private String investmentName = "", pendingOrderMsg = "";
	private double rateToday;
	private String curnIso;
}
