/*
 * Plain holder for a country's name, short code, country code and flag image, each set and read
 * through its own accessor pair; every field starts null until its setter is called.
 */
package com.lantazo.newsfeed.celebrity;

public class CountryInfo {

	private String countryName;
	private String countryShortCode;
	private String countryCode;
	private String countryFlagImage;

	public String getCountryCode() {
		return countryCode;
	}

	public String getCountryFlagImage() {
		return countryFlagImage;
	}

	public String getCountryName() {
		return countryName;
	}

	public String getCountryShortCode() {
		return countryShortCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setCountryFlagImage(String countryFlagImage) {
		this.countryFlagImage = countryFlagImage;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public void setCountryShortCode(String countryShortCode) {
		this.countryShortCode = countryShortCode;
	}
}
