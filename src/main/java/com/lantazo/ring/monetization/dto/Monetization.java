/*
 * Describes one monetization entry, a numbered type with a weight, together with its offers and
 * benefits, and parses lists of such entries from a JSON response. parseMonetaizationDTO reads the
 * array under a caller-chosen key. It keeps entries whose type lies in 1..15 and is not already in
 * the caller's map, and records each accepted entry in both that map and the returned list. The
 * offer and benefit getters sort their lists by weight on every call, and entries themselves
 * compare by weight.
 */
package com.lantazo.ring.monetization.dto;

import com.lantazo.utils.ApiKeys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dto class for Monetization
 * 
 */
public class Monetization implements Comparable<Monetization>, Serializable {

	private int weight;
	private ArrayList<Benefit> benefitsList;
	private ArrayList<Offer> offerList;

	/**
	 * Both lists start empty rather than null, so the sorting getters work even when a response
	 * carries no offers or benefits.
	 */
	public Monetization() {
		benefitsList = new ArrayList<Benefit>();
		offerList = new ArrayList<Offer>();
	}

	/**
	 * Parse monetization response
	 * 
	 * @param monetizationObject
	 *            json response of monetizations.
	 * @param monetizationMap
	 *            parsed monetizations by type; types already present are
	 *            skipped
	 * @param key
	 *            key of the main list
	 * @return Arraylist of type {@link Monetization}
	 */

	public static ArrayList<Monetization> parseMonetaizationDTO(JSONObject monetizationObject,
			HashMap<Integer, Monetization> monetizationMap, String key) {
		// Returns an empty list when the object is null, the key is missing or not an array, or
		// the array is empty.
		ArrayList<Monetization> monetizationList = new ArrayList<Monetization>();
		if (monetizationObject != null) {
			JSONArray monetizationArray = monetizationObject.optJSONArray(key);
			if (monetizationArray != null) {
				try {
					if (monetizationArray.length() > 0) {
						for (int i = 0; i < monetizationArray.length(); i++) {
							JSONObject monetObj = monetizationArray.getJSONObject(i);
							int mmbrTyp = monetObj.optInt("type");
							// The type must be in 1..15 and not yet in the map. The map is written
							// on acceptance further down, so within one array the first entry of a
							// type wins. Example with an empty map and types [3, 0, 20, 3, 5]: 0
							// and 20 are out of range, the second 3 is already mapped, and the
							// result is [3, 5].
							if (mmbrTyp > 0 && mmbrTyp <= 15 && !monetizationMap.containsKey(mmbrTyp)) {
								Monetization monetizationDTO = new Monetization();
								monetizationDTO.setName(monetObj.optString("nm"));
								monetizationDTO.setImage(monetObj.optString("img"));
								// A missing "wgt" gives weight 0, which sorts before any positive
								// weight.
								monetizationDTO.setWeight(monetObj.optInt("wgt"));
								monetizationDTO.setWebUrl(monetObj.optString("webUrl"));
								monetizationDTO.setType(mmbrTyp);
								monetizationDTO.setTargetId(monetObj.optLong("trgtId"));

								if (key == "mmbrLst") {

									// The catch sits outside the offer loop, so a malformed offer
									// at index j drops that offer and every later one. Offers
									// 0..j-1 are still stored. For example, three offers with the
									// second malformed leave a one-item list.
									JSONArray offersArray = monetObj.optJSONArray("ofrLst");
									if (offersArray != null && offersArray.length() > 0) {
										ArrayList<Offer> offers = new ArrayList<Offer>();
										try {
											for (int j = 0; j < offersArray.length(); j++) {
												JSONObject offerObjecty = offersArray.getJSONObject(j);
												Offer offer = new Offer();
												offer.setName(offerObjecty.optString("nm"));
												offer.setDescription(offerObjecty.optString(ApiKeys.description));
												offer.setWeight(offerObjecty.optInt("wgt"));
												offer.setType(offerObjecty.optInt("type"));
												// Each offer is stamped with its parent entry's
												// type, so it can be related back to the entry once
												// handled on its own.
												offer.setMonetizationType(mmbrTyp);

												if (offerObjecty.has("prdct")) {
													ProductInfo productInfo = new ProductInfo();
													JSONObject productObject = offerObjecty.getJSONObject("prdct");
													if (productObject != null) {
														productInfo.setProductId(productObject.optInt(ApiKeys.productId));
														productInfo.setProductPrice(productObject.optDouble(ApiKeys.price));
														offer.setProductInfo(productInfo);
													}
													productObject = null;
												}

												offers.add(offer);
											}
										} catch (Exception e2) {
										}
										monetizationDTO.setOfferList(offers);
									}

									// Benefits follow the same partial-parse rule as offers. When
									// either array is missing or empty, the entry keeps the empty
									// list from its constructor.
									JSONArray benefitArray = monetObj.optJSONArray("bnfts");
									if (benefitArray != null && benefitArray.length() > 0) {
										ArrayList<Benefit> benefits = new ArrayList<Benefit>();
										try {
											for (int j = 0; j < benefitArray.length(); j++) {
												JSONObject benefitObjecty = benefitArray.getJSONObject(j);
												Benefit benefit = new Benefit();
												benefit.setDescription(benefitObjecty.optString(ApiKeys.description));
												benefit.setTitle(benefitObjecty.optString("ttl"));
												benefit.setImageUrl(benefitObjecty.optString("img"));
												benefit.setWeight(benefitObjecty.optInt("wgt"));
												benefits.add(benefit);
											}
										} catch (Exception e2) {
										}
										monetizationDTO.setBenefitsList(benefits);
									}
								}

								// Registering the type here makes later duplicates skip, both
								// within this array and in later calls that share the same map.
								monetizationMap.put(mmbrTyp, monetizationDTO);
								monetizationList.add(monetizationDTO);
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
		return monetizationList;
	}

	public ArrayList<Benefit> getBenefitsList() {
		// Sorts the stored list in place by ascending weight on every call and returns that same
		// list, so callers see and can change the entry's own data.
		Collections.sort(benefitsList);
		return benefitsList;
	}

	public ArrayList<Offer> getOfferList() {
		// Same in-place ascending-weight sort as the benefits getter.
		Collections.sort(offerList);
		return offerList;
	}

	public int getWeight() {
		return weight;
	}

	public void setBenefitsList(ArrayList<Benefit> benefitsList) {
		this.benefitsList = benefitsList;
	}

	public void setOfferList(ArrayList<Offer> offerList) {
		this.offerList = offerList;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	@Override
	public int compareTo(Monetization another) {
		return Integer.valueOf(weight).compareTo(another.getWeight());
	}

	public void setName(String name) {
	}

	public void setImage(String image) {
	}

	public void setWebUrl(String weburl) {
	}

	public void setType(int type) {
	}

	public void setTargetId(long targetId) {
	}

}
