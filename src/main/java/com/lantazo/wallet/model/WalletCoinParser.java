/*
 * Converts server JSON into wallet model objects: coin bundles, product bundles, payment methods,
 * coin conversion bundles, conversion settings and an ads reward rule. The methods share no state
 * besides the log tag and can be called in any order. Fields are read with opt* accessors, so a
 * missing key gives 0, false, "" or, for optDouble, NaN instead of an error. Errors inside each
 * method's try block are logged, not thrown. The list parsers then return the entries added before
 * the failure, possibly none, and parseAdsRule returns null.
 */
package com.lantazo.wallet.model;

import com.lantazo.ringagent.R;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.walletcash.ProductBundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletCoinParser {

	private static String logTag = "WalletCoinParser";

	// Price before the discount (in percent) was applied
	private double computePreviousPrice(double price, int discount) {
		double prevPrice = 0.00d;

		prevPrice = (price * 100) / (100 - discount);
		return prevPrice;

	}

	/**
	 * A missing "coinBundle" array returns an empty list, and a failure at element i returns the
	 * first i bundles.
	 */
	public ArrayList<CoinBundle> parseCoinBundles(JSONObject jsonObject, int coinDiscount) {
		ArrayList<CoinBundle> coinBundleList = new ArrayList<CoinBundle>();
		try {
			JSONArray coinBundleArray = jsonObject.getJSONArray("coinBundle");
			ShareHelper.debugLog(logTag, "parseCoinBundles size " + coinBundleArray.length());
			for (int i = 0; i < coinBundleArray.length(); i++) {
				CoinBundle tmp = new CoinBundle();

				// The cast throws ClassCastException for an element that is not an object, which
				// ends the loop through the catch below.
				JSONObject coinObj = (JSONObject) coinBundleArray.get(i);
				ShareHelper.debugLog(logTag, "parseGiftProductList == [" + i + "] id = " + coinObj.optInt("productId"));

				tmp.setFreeCoinQuantity(coinObj.optInt(ApiKeys.freeCoinQuantity));
				tmp.setCoinName(coinObj.optString(ApiKeys.coinName));
				tmp.setExchangeRate(coinObj.optDouble(ApiKeys.exchangeRate));
				tmp.setPaymentMethodType(coinObj.optInt(ApiKeys.paymentMethodTypeId));
				tmp.setNetworkId(coinObj.optInt(ApiKeys.networkId));
				// A missing price becomes NaN through optDouble, and any previous price computed
				// from it is then NaN too.
				tmp.setCoinBundlePrice(coinObj.optDouble("bundlePrice"));
				tmp.setBundleTypeName(coinObj.optString(ApiKeys.bundleTypeName));
				tmp.setExternalProductId(coinObj.optString(ApiKeys.externalProductId));
				tmp.setBundleTypeId(coinObj.optInt(ApiKeys.bundleTypeId));
				tmp.setCurrencyISOCode(coinObj.optString(ApiKeys.currencyIsoCode));
				tmp.setCoinBundleId(coinObj.optInt(ApiKeys.coinBundleId));
				tmp.setActive(coinObj.optBoolean("active"));
				tmp.setApplicableForFirstTime(coinObj.optBoolean(ApiKeys.isApplicableForFirstTime));
				tmp.setPaymentMethodName(coinObj.optString(ApiKeys.paymentMethodTypeName));
				tmp.setCoinID(coinObj.optInt(ApiKeys.coinId));
				tmp.setQuantity(coinObj.optInt("coinQuantity"));
				tmp.setCustomMsg(coinObj.optString(ApiKeys.customMessage));
				// Zero means no discount, so no previous price is set. Otherwise the same discount
				// applies to every bundle in the list.
				if (coinDiscount != 0) {
					tmp.setPreviousPrice(computePreviousPrice(tmp.getCoinBundlePrice(), coinDiscount));
				}
				coinBundleList.add(tmp);
			}

			ShareHelper.debugLog(logTag, "coinBundleList size = " + coinBundleList.size());

		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return coinBundleList;
	}

	public ArrayList<ProductBundle> parseProductBundles(JSONObject jsonObject) {
		ArrayList<ProductBundle> productBundleList = new ArrayList<ProductBundle>();
		try {
			JSONArray productBundleArray = jsonObject.getJSONArray("productBundles");
			ShareHelper.debugLog(logTag, "parseProductBundleList size " + productBundleArray.length());
			for (int i = 0; i < productBundleArray.length(); i++) {
				ProductBundle tmp = new ProductBundle();

				JSONObject productObj = (JSONObject) productBundleArray.get(i);
				ShareHelper.debugLog(logTag, "parseProductBundleList == [" + i + "] id = " + productObj.optInt("productId"));

				tmp.setProductId(productObj.optLong("productId"));
				tmp.setProductName(productObj.optString("productName"));
				// Price and coin quantity are read as longs, so a fractional JSON value is
				// truncated; for example, 9.99 becomes 9.
				tmp.setProductPrice(productObj.optLong("productPrice"));
				tmp.setProductPriceCoinQuantity(productObj.optLong("productPriceCoinQuantity"));
				tmp.setCurrencyISOCode(productObj.optString("currencyISOCode"));

				productBundleList.add(tmp);
			}

			ShareHelper.debugLog(logTag, "productBundleList size = " + productBundleList.size());

		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return productBundleList;
	}

	public ArrayList<PaymentGateway> parsePaymentMethodList(JSONObject jsonObject) {
		ArrayList<PaymentGateway> paymentMethodList = new ArrayList<PaymentGateway>();
		try {
			JSONArray paymentMethodArray = jsonObject.getJSONArray("paymentMethods");
			ShareHelper.debugLog(logTag, "parsePaymentMethodList json size " + paymentMethodArray.length());
			for (int i = 0; i < paymentMethodArray.length(); i++) {
				PaymentGateway tmp = new PaymentGateway();

				JSONObject paymentObj = (JSONObject) paymentMethodArray.get(i);

				tmp.setGatewayName(paymentObj.optString("name"));
				tmp.setGatewayType(paymentObj.optInt("id"));
				tmp.setGroupId(paymentObj.optInt(ApiKeys.groupId));
				tmp.setShortDesc(paymentObj.optString(ApiKeys.shortDesc));
				tmp.setEmailMandatory(paymentObj.optBoolean(ApiKeys.isEmailMandatory));

				tmp.setSortOrder(paymentObj.optInt(ApiKeys.sortOrder));
				// Read with optInt, so a fractional percentage such as 7.5 is stored as 7.
				tmp.setDiscountAmount(paymentObj.optInt("discountPercentage"));
				
				paymentMethodList.add(tmp);
			}

			ShareHelper.debugLog(logTag, "parsePaymentMethodList size = " + paymentMethodList.size());

		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return paymentMethodList;
	}

	/**
	 * Works like the other list parsers: it reads the array under
	 * ApiKeys.coinConversionBundleList, and an error keeps only the entries parsed before it.
	 */
	public ArrayList<CoinConversion> parseCoinConversionBundleList(JSONObject jobj) {
		ArrayList<CoinConversion> conversionList = new ArrayList<CoinConversion>();
		try {
			JSONArray coinConversionArray = jobj.getJSONArray(ApiKeys.coinConversionBundleList);
			ShareHelper.debugLog(logTag, "parseCoinConversionBundleList json size " + coinConversionArray.length());

			for (int i = 0; i < coinConversionArray.length(); i++) {
				CoinConversion tmp = new CoinConversion();
				JSONObject jsonObject = (JSONObject) coinConversionArray.get(i);
				tmp.setConversionBundleId(jsonObject.optInt(ApiKeys.identifier));
				tmp.setCoinId(jsonObject.optInt(ApiKeys.coinId));
				tmp.setGiftCoin(jsonObject.optLong(ApiKeys.giftCoin));
				tmp.setConversionRate(jsonObject.optInt(ApiKeys.conversionRate));
				tmp.setActive(jsonObject.optBoolean(ApiKeys.active));
				conversionList.add(tmp);
			}

			ShareHelper.debugLog(logTag, "parseCoinConversionBundleList size = " + conversionList.size());

		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return conversionList;
	}

	public RingBitConversionDto parseRingBitConvsnInfo(JSONObject jObj) {
		// This log call is outside the try block, so a null jObj throws NullPointerException to
		// the caller instead of returning a DTO.
		ShareHelper.debugLog(logTag, "parseRingBitConvsnInfo " + jObj.toString());
		RingBitConversionDto infoDto = new RingBitConversionDto();
		try {
			// Missing numeric keys become NaN and a missing flag becomes false. The opt* reads do
			// not throw.
			infoDto.setMaxAmount(jObj.optDouble("maxCn"));
			infoDto.setMinAmount(jObj.optDouble("minCn"));
			infoDto.setConversionCharge(jObj.optDouble("cnvrsnChrg"));
			infoDto.setConversionRate(jObj.optDouble("exchRt"));
			infoDto.setConversionOn(jObj.optBoolean("cnvrsnOn"));
			infoDto.setConversionDescription(jObj.optString("cnvrtnDsc"));

		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return infoDto;
	}

	/**
	 * Scans the rules list and returns the first rule whose item id is 6, with its icon and button
	 * drawable set; the other rules are built and discarded. It returns null when there is no such
	 * rule, when the list is missing, or when a parse error comes before such a rule. For example,
	 * rules with item ids 1, 3 and 6 (reward type 2, coin quantity 50) return the third rule with
	 * quantity 50.
	 */
	public RuleDto parseAdsRule(JSONObject jObj) {
		try {
			JSONArray rulesArray = jObj.getJSONArray(ApiKeys.rulesList);
			for (int i = 0; i < rulesArray.length(); i++) {
				JSONObject subObj = (JSONObject) rulesArray.get(i);

				// Item id 1 is skipped before any of its fields are read.
				if (subObj.optInt(ApiKeys.ruleItemId) != 1) {
					RuleDto rule = new RuleDto();
					rule.setRewardType(subObj.optInt(ApiKeys.rewardType));
					rule.setRuleItemId(subObj.optInt(ApiKeys.ruleItemId));
					// Reward type 1 reads the cash quantity and type 2 the coin quantity; any
					// other type leaves the quantity unset.
					if (rule.getRewardType() == 1) {
						rule.setQuantity(subObj.optInt(ApiKeys.cashQuantity));
					} else if (rule.getRewardType() == 2) {
						rule.setQuantity(subObj.optInt(ApiKeys.coinQuantity));
					}
					rule.setRuleName(subObj.optString(ApiKeys.ruleName));
					rule.setRuleDescription(subObj.optString(ApiKeys.description2));
					rule.setRuleCurr(subObj.optString(ApiKeys.currency));
					rule.setRuleType(subObj.optInt(ApiKeys.ruleType));
					if (rule.getRuleItemId() == 6) {
						rule.setDrawable(R.drawable.ad_video_icon);
						rule.setColor(R.drawable.view_ads_btn_selector);
						return rule;
					}
				}
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return null;
	}

}
