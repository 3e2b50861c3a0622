package com.lantazo.investmentnew.listener;

import com.lantazo.investment.model.Investment;

public interface InvestmentListener {

	void onBuyClick();

	void onCashBalanceClick();

	void onGoldCoinClick();

	void onInvestmentInfoClick();

	void onOldInvestmentClick();

	/**
	 * Takes the Investment type from com.lantazo.investment, not an investmentnew model class.
	 */
	void onOwnInvestmentClick(Investment ownInvestment);

	void onPendingInvestmentClick();

	void onReferAdd(String referenceNumber, long refId);

	void onSummeryClick();

	void sendMyInvestmentRequest();
}
