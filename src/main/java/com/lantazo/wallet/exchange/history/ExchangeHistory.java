/*
 * Holds one exchange history entry on top of SaleInfo, keeping the numeric status code alongside
 * the SaleInvoiceStatus derived from it, plus buyer and seller ids and the update time.
 */
package com.lantazo.wallet.exchange.history;

import com.lantazo.wallet.exchange.sale.SaleInfo;

import java.io.Serializable;

public class ExchangeHistory extends SaleInfo implements Serializable {
	/**
	 * These codes equal the values of the matching SaleInvoiceStatus constants, and setStatus
	 * compares against them; being public, static and non-final, changing one changes that mapping
	 * for every instance.
	 */
	public static int onSaleCode = 1;
	public static int purchaseRequestedCode = 2;
	public static int paymentCompletedCode = 3;
	public static int paymentReceivedCode = 4;
	public static int cancelledCode = 5;

	private long exchangeId;
	private long updateTime;
	private SaleInvoiceStatus saleInvoiceStatus;
	private String countryName;
	private String currencyName;
	private int status;
	private long buyerUtId;
	private long sellerUtId;

	public ExchangeHistory() {
	}

	public long getBuyerUtId() {
		return buyerUtId;
	}

	public String getCurrencyName() {
		return currencyName;
	}

	/**
	 * getId and setId read and write exchangeId.
	 */
	public long getId() {
		return exchangeId;
	}

	public SaleInvoiceStatus getSaleInvoiceStatus() {
		return saleInvoiceStatus;
	}

	public long getSellerUtId() {
		return sellerUtId;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setBuyerUtId(long buyerUtId) {
		this.buyerUtId = buyerUtId;
	}

	public void setId(long id) {
		this.exchangeId = id;
	}

	public void setSaleInvoiceStatus(SaleInvoiceStatus saleInvoiceStatus) {
		this.saleInvoiceStatus = saleInvoiceStatus;
	}

	public void setSellerUtId(long sellerUtId) {
		this.sellerUtId = sellerUtId;
	}

	public void setStatus(int status) {
		// An unknown code leaves saleInvoiceStatus as it was, yet the raw code is still stored
		// below; for example, setStatus(3) sets PAYMENT_COMPLETED and status 3, while setStatus(9)
		// keeps the previous enum but stores 9.
		if (status == onSaleCode) {
			setSaleInvoiceStatus(SaleInvoiceStatus.ON_SALE);
		} else if (status == purchaseRequestedCode) {
			setSaleInvoiceStatus(SaleInvoiceStatus.PURCHASE_REQUESTED);
		} else if (status == paymentCompletedCode) {
			setSaleInvoiceStatus(SaleInvoiceStatus.PAYMENT_COMPLETED);
		} else if (status == paymentReceivedCode) {
			setSaleInvoiceStatus(SaleInvoiceStatus.PAYMENT_RECEIVED);
		} else if (status == cancelledCode) {
			setSaleInvoiceStatus(SaleInvoiceStatus.CANCELLED);
		}
		this.status = status;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	@Override
	public String toString() {
		return "ExchangeHistoryDTO{" + "id=" + exchangeId + ", updateTime=" + updateTime + ", saleInvoiceStatus=" + saleInvoiceStatus + ", countryName='" + countryName + '\'' + ", currencyName='" + currencyName + '\'' + ", status=" + status + ", buyerUtId=" + buyerUtId + ", sellerUtId=" + sellerUtId + '}';
	}
}
