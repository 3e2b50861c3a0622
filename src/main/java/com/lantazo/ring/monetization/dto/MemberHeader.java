/*
 * Carries a member's membership state read from a JSON payload: type, status code and text, caller
 * id and name, referrer, offer type and creation time. It also carries the matching Monetization
 * entry and a selected product. parseMemberHeaderDTO fills the scalar fields and, when present,
 * the product. The fragment later overwrites the monetization entry, selected product, status
 * fields and referrer as further responses arrive. Being Serializable lets it travel through a
 * fragment's argument Bundle.
 */
package com.lantazo.ring.monetization.dto;

import com.lantazo.utils.ApiKeys;
import com.lantazo.wallet.model.PaymentGateway;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Api parser dto response class for upgrad membership
 * 
 */
public class MemberHeader implements Serializable {

	public MemberHeader() {
		new ArrayList<PaymentGateway>();
	}

	/**
	 * The monetization entry whose type matches memberType. The parser never sets it; it is
	 * assigned from outside after the monetization list is parsed.
	 */
	private Monetization monetizationDTO;
	private long creationTime, callerID, referBy;
	private int memberType, status, offerType;
	private String statusText, callerName;

	public long getCallerID() {
		return callerID;
	}

	public String getCallerName() {
		return callerName;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public int getMemberType() {
		return memberType;
	}

	public Monetization getMonetizationDTO() {
		return monetizationDTO;
	}

	public int getOfferType() {
		return offerType;
	}

	public long getReferBy() {
		return referBy;
	}

	public ProductInfo getSelectedProductInfo() {
		return selectedProductInfo;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setCallerID(long callerID) {
		this.callerID = callerID;
	}

	public void setCallerName(String callerName) {
		this.callerName = callerName;
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public void setMemberType(int memberType) {
		this.memberType = memberType;
	}

	public void setMonetizationDTO(Monetization monetizationDTO) {
		this.monetizationDTO = monetizationDTO;
	}

	public void setOfferType(int offerType) {
		this.offerType = offerType;
	}

	public void setPaymentMethodList(ArrayList<PaymentGateway> paymentMethodList) {
	}

	public void setReferBy(long referBy) {
		this.referBy = referBy;
	}

	public void setSelectedProductInfo(ProductInfo selectedProductInfo) {
		this.selectedProductInfo = selectedProductInfo;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	/**
	 * Parse json object to dto class object
	 * 
	 * @param object
	 *            json object
	 * @return {@link MemberHeader}
	 */
	public static MemberHeader parseMemberHeaderDTO(JSONObject object) {

		MemberHeader memberHeaderDTO = new MemberHeader();

		// Every scalar field is read with an opt call, so a missing key gives 0, 0L or an empty
		// string instead of throwing. A null object throws on its first read, and the catch then
		// returns a header with every field at its default.
		try {
			memberHeaderDTO.setMemberType(object.optInt("mmbrTyp"));
			memberHeaderDTO.setStatus(object.optInt("mmbrSts"));
			memberHeaderDTO.setCallerID(object.optLong("callerID"));
			memberHeaderDTO.setOfferType(object.optInt(ApiKeys.offerType));
			memberHeaderDTO.setStatusText(object.optString("stsMsg"));
			memberHeaderDTO.setCallerName(object.optString("clrnm"));
			memberHeaderDTO.setReferBy(object.optLong("refrdBy"));
			memberHeaderDTO.setCreationTime(object.optLong(ApiKeys.TIMESTAMP));
			// If "prdct" exists but is not a JSON object, getJSONObject throws and the catch
			// swallows it. The header is then returned with the fields above already set but no
			// selected product.
			if (object.has("prdct")) {
				ProductInfo productInfo = new ProductInfo();
				JSONObject productObject = object.getJSONObject("prdct");
				if (productObject != null) {
					productInfo.setProductId(productObject.optInt(ApiKeys.productId));
					// org.json's optDouble yields NaN, not 0, when the price key is absent.
					productInfo.setProductPrice(productObject.optDouble(ApiKeys.price));
					memberHeaderDTO.setSelectedProductInfo(productInfo);
				}
				productObject = null;
			}

		} catch (Exception e) {
		}

		return memberHeaderDTO;
	}

	/**
	 * Product of the chosen offer. It stays null unless the payload has a "prdct" object or a
	 * caller assigns one.
	 */
	private ProductInfo selectedProductInfo;

}
